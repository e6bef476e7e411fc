/*
 * Corrects photobleaching in a time-lapse sequence by rescaling channel 0 at z=0 of each frame so
 * that intensity no longer decays over time. It does this either with an exponential fit or by
 * matching each frame's mean to the first frame's mean. execute checks the input, caps the number
 * of fitting frames to the sequence length, and dispatches on the chosen method. Both paths first
 * collect one mean intensity per time point with getMeanIntensity and can chart those means with
 * plotGraph. They then build a new DOUBLE sequence frame by frame, display it and store it in the
 * block output.
 */
package plugins.lagache.debleach;

import Jama.Matrix;

import icy.gui.frame.IcyFrame;
import icy.gui.frame.progress.AnnounceFrame;
import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;
import icy.system.thread.ThreadUtil;
import icy.type.DataType;
import icy.type.collection.array.Array1DUtil;

import java.awt.Rectangle;
import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import plugins.adufour.blocks.lang.Block;
import plugins.adufour.blocks.util.VarList;
import plugins.adufour.ezplug.EzPlug;
import plugins.adufour.ezplug.EzVar;
import plugins.adufour.ezplug.EzVarBoolean;
import plugins.adufour.ezplug.EzVarEnum;
import plugins.adufour.ezplug.EzVarInteger;
import plugins.adufour.ezplug.EzVarListener;
import plugins.adufour.ezplug.EzVarSequence;
import plugins.adufour.vars.lang.VarSequence;

public class Debleach extends EzPlug implements Block
{
    private EzVarSequence input = new EzVarSequence("Input Sequence");
    /**
     * With an empty default list the value can be null; execute then uses the full time length,
     * and it caps any larger value to that length.
     */
    private EzVarInteger nb_frames = new EzVarInteger("Number of frames used to fit bleaching constants (input sequence time length by default)", new Integer[0], true);
    /**
     * Filled at the end of either debleach path and exposed to block workflows through
     * declareOutput.
     */
    private VarSequence output = new VarSequence("Debleached sequence", null);

    EzVarEnum<MethodType> method = new EzVarEnum<MethodType>("Method:", MethodType.values());
    EzVarBoolean graph = new EzVarBoolean("plot Intensity graph", false);

    @Override
    protected void initialize()
    {
        // Replaces the field's initial variable, so from here on the field refers to this
        // instance, labelled Input.
        super.addEzComponent(input = new EzVarSequence("Input"));
        super.addEzComponent(nb_frames);
        super.addEzComponent(method);

        getUI().setParametersIOVisible(false);

        method.addVarChangeListener(new EzVarListener<MethodType>()
        {
            public void variableChanged(EzVar<MethodType> source, MethodType newValue)
            {
                updateDefaultParams();
            }
        });
        super.addEzComponent(graph);
    }

    /**
     * Each case only breaks, so switching methods leaves nb_frames and graph as they are.
     */
    private void updateDefaultParams()
    {
        switch (method.getValue())
        {
            case FIT:
                break;
            case FIT2:
                break;
            default:
                break;
        }
    }

    @Override
    protected void execute()
    {
        if (input.getValue() == null)
        {
            new AnnounceFrame("Please first select a sequence");
            return;
        }

        // A single-frame sequence is rejected before either method runs, so the first and last
        // means are always two different time points.
        if (input.getValue().getSizeT() < 2)
        {
            new AnnounceFrame("Please select a sequence with at least 2 frames");
            return;
        }
        if (input.getValue() != null)
        {
            int nb = 10;
            // Example with 50 frames: a value of 20 gives nb=20, a value of 80 gives nb=50, and
            // null gives nb=50. Values of 1 or less pass through unchanged, and only the FIT
            // branch rejects them.
            if (nb_frames.getValue() != null)
            {
                if (nb_frames.getValue() < input.getValue().getSizeT())
                {
                    nb = nb_frames.getValue();
                }
                else
                {
                    nb = input.getValue().getSizeT();
                }
            }
            else
            {
                nb = input.getValue().getSizeT();
            }

            switch (method.getValue())
            {
                case FIT:
                    // The fit needs at least two distinct time points to solve for both constants.
                    if (nb < 2)
                    {
                        new AnnounceFrame("Please choose at least 2 frames for bleach fitting");
                        return;
                    }
                    debleachFromFit(input.getValue(), nb);
                    break;
                case FIT2:
                    // This path needs no fit; nb only reaches plotGraph.
                    debleachOldSchool(input.getValue(), nb);
                    break;
                default:
                    break;
            }
            return;
        }
        new AnnounceFrame("Please first open a sequence");
    }

    /**
     * The decay rate b comes from BleachConstant over the last nb means. It is then undone on
     * every frame by multiplying by exp(-b*t), so frame 0 is left unchanged.
     */
    private void debleachFromFit(Sequence seqIn, int nb)
    {
        ArrayList<Double> measurementList = new ArrayList<Double>();
        Sequence seqOut = new Sequence();

        measurementList.clear();
        for (int t = 0; t < seqIn.getSizeT(); t++)
        {
            double meanIntensity = getMeanIntensity(seqIn, t);
            measurementList.add(meanIntensity);
        }

        double[] bleach = BleachConstant(nb, measurementList);
        if (graph.getValue())
        {
            plotGraph(measurementList, bleach, nb);
        }

        for (int t = 0; t < seqIn.getSizeT(); t++)
        {
            // A fresh single-channel image per frame, so its zero-filled buffer is overwritten
            // pixel by pixel below.
            IcyBufferedImage image = new IcyBufferedImage(seqIn.getWidth(), seqIn.getHeight(), 1, DataType.DOUBLE);
            double[] _out = Array1DUtil.arrayToDoubleArray(image.getDataXY(0), image.isSignedDataType());

            IcyBufferedImage imageIn = seqIn.getImage(t, 0);
            double[] _in = Array1DUtil.arrayToDoubleArray(imageIn.getDataXY(0), imageIn.isSignedDataType());
            for (int x = 0; x < _in.length; x++)
            {
                // Example: with b=-0.05 and t=10 the factor is exp(0.5), about 1.649. With a
                // decaying fit (b<0), later frames are brightened more.
                _out[x] = _in[x] * Math.exp(-bleach[1] * t);
            }

            // The doubles are copied back into the image's own buffer; without this the new image
            // would stay zero.
            image.setDataXY(0, Array1DUtil.doubleArrayToArray(_out, image.getDataXY(0)));
            seqOut.setImage(t, 0, image);
        }

        seqOut.setName("Debleached sequence");
        addSequence(seqOut);
        output.setValue(seqOut);
    }

    /**
     * Scales every frame by mean(frame 0)/mean(frame t), so each output frame has the first
     * frame's mean. Example: means 200 and 160 give a factor of 1.25.
     */
    private void debleachOldSchool(Sequence seqIn, int nb)
    {
        ArrayList<Double> measurementList = new ArrayList<Double>();
        Sequence seqOut = new Sequence();

        measurementList.clear();
        for (int t = 0; t < seqIn.getSizeT(); t++)
        {
            double meanIntensity = getMeanIntensity(seqIn, t);
            measurementList.add(meanIntensity);
        }
        // All zeros; the FIT2 branch of plotGraph never reads it.
        double[] bleach = new double[2];
        if (graph.getValue())
        {
            plotGraph(measurementList, bleach, nb);
        }
        for (int t = 0; t < seqIn.getSizeT(); t++)
        {
            // Output is DOUBLE, so scaled values are neither truncated nor clipped.
            IcyBufferedImage image = new IcyBufferedImage(seqIn.getWidth(), seqIn.getHeight(), 1, DataType.DOUBLE);
            double[] _out = Array1DUtil.arrayToDoubleArray(image.getDataXY(0), image.isSignedDataType());
            IcyBufferedImage imageIn = seqIn.getImage(t, 0);
            double[] _in = Array1DUtil.arrayToDoubleArray(imageIn.getDataXY(0), imageIn.isSignedDataType());

            for (int x = 0; x < _in.length; x++)
            {
                _out[x] = _in[x] * measurementList.get(0) / measurementList.get(t);
            }
            image.setDataXY(0, Array1DUtil.doubleArrayToArray(_out, image.getDataXY(0)));
            seqOut.setImage(t, 0, image);
        }
        seqOut.setName("Debleached sequence");
        addSequence(seqOut);
        output.setValue(seqOut);
    }

    @Override
    public void clean()
    {
    }

    /**
     * Returns {a, b} for y=a*exp(b*x) by fitting ln y = ln a + b*x linearly over the last m means.
     * m must be between 2 and the list size: a larger m indexes before the list start, and m=1
     * makes H'H singular so the inverse fails.
     */
    private double[] BleachConstant(int m, ArrayList<Double> measurementList)
    {
        // y=a*exp(b*x) with a:initial intensity and b: donwward bleaching
        // slope,fitted
        // correspond to the last m frames time points in measurementList
        // (y)
        int n = measurementList.size();

        Matrix measures = new Matrix(1, m);
        Matrix x = new Matrix(1, m);
        for (int j = 0; j < m; j++)
        {
            // x holds absolute frame indices, so b is a rate per frame from frame 0. Example: n=5,
            // m=3 fits frames 2, 3 and 4.
            measures.set(0, j, measurementList.get(n - m + j));
            x.set(0, j, n - m + j);
        }
        // linear fit
        Matrix H = new Matrix(m, 2);
        Matrix unit = new Matrix(m, 1, 1.0);

        int c1[] = new int[1];
        c1[0] = 0;
        int c2[] = new int[1];
        c2[0] = 1;
        // Column 0 of ones carries the intercept ln a, and column 1 carries x and so the slope b.
        H.setMatrix(0, m - 1, c1, unit);
        H.setMatrix(0, m - 1, c2, x.transpose());

        // b b=ln(y)
        Matrix bb = new Matrix(1, m);

        for (int j = 0; j < m; j++)
        {
            // A mean of zero gives -Infinity and a negative mean gives NaN, and these flow into
            // both constants.
            bb.set(0, j, Math.log(measures.get(0, j)));
        }

        Matrix Y = bb.transpose();
        // moindre carre idem Matlab avec H*delta=Y
        // moindre carre Matlab: delta=(H'*H)^(-1)*H'*Y
        Matrix teta = H.transpose().times(H);
        teta = teta.inverse();
        teta = teta.times(H.transpose());
        teta = teta.times(Y);

        // The intercept was fitted in log space, so exp restores the initial intensity.
        double a = Math.exp(teta.get(0, 0));
        double b = teta.get(1, 0);

        double[] bleach = new double[2];
        bleach[0] = a;
        bleach[1] = b;
        return bleach;
    }

    private void plotGraph(ArrayList<Double> measurementList, double[] bleach, int m)
    {
        // measurementList: mean intensity per time point; the fit y=a*exp(b*x)
        // covers the last m time points in measurementList
        final XYSeriesCollection xyDataset = new XYSeriesCollection();
        // Legend on, tooltips and URLs off; the chart follows later additions to the dataset, so
        // series can be filled after this point.
        final JFreeChart chart = ChartFactory.createXYLineChart("mean intensity per pixel over t", "t", "mean i", xyDataset, PlotOrientation.VERTICAL, true, false, false);

        // Mean Intensity

        final XYSeries seriesXY = new XYSeries("Mean intensity");
        xyDataset.addSeries(seriesXY);

        // bleach corrected Intensity
        final XYSeries seriesXYCorrected = new XYSeries("Corrected intensity");
        xyDataset.addSeries(seriesXYCorrected);

        final int n = measurementList.size();
        final double a = bleach[0];
        final double b = bleach[1];
        switch (method.getValue())
        {
            case FIT:
                final XYSeries seriesXYBleachFit = new XYSeries("bleach fit");
                xyDataset.addSeries(seriesXYBleachFit);
                for (int j = 0; j < m; j++)
                {
                    // The fitted curve is drawn only over the frames used for fitting, at the same
                    // absolute indices.
                    seriesXYBleachFit.add(n - m + j, a * Math.exp(b * (n - m + j)));
                }
                for (int t = 0; t < measurementList.size(); t++)
                {
                    // Mirrors the per-pixel correction in debleachFromFit, so this line shows the
                    // mean of the output frames.
                    seriesXYCorrected.add(t, measurementList.get(t).doubleValue() * Math.exp(-b * t));
                }
                for (int t = 0; t < measurementList.size(); t++)
                {
                    seriesXY.add(t, measurementList.get(t));
                }
                break;
            case FIT2:
                for (int t = 0; t < measurementList.size(); t++)
                {
                    // After scaling, every frame's mean equals the first mean, so the corrected
                    // line is flat.
                    seriesXYCorrected.add(t, measurementList.get(0));
                }
                for (int t = 0; t < measurementList.size(); t++)
                {
                    seriesXY.add(t, measurementList.get(t));
                }
                break;

            default:
                break;
        }

        // The frame is a Swing component, so it is built later on the event dispatch thread rather
        // than on the calling thread.
        ThreadUtil.invokeLater(new Runnable()
        {
            public void run()
            {
                IcyFrame graphFrame = new IcyFrame("graph", true, true, true, true);
                graphFrame.setContentPane(
                new ChartPanel(chart, 500, 200, 500, 200, 500, 500, false, false, true, true, true, true));
                graphFrame.setVisible(true);
                graphFrame.pack();

                graphFrame.addToMainDesktopPane();
                graphFrame.center();
            }
        });
    }

    /**
     * Averages channel 0 of plane z=0 at time t over the whole image bounds. Every pixel is
     * counted, so the divisor is width times height; empty bounds give 0/0, which is NaN.
     */
    double getMeanIntensity(Sequence sequence, int t)
    {
        double sum = 0.0;
        double nbIteration = 0.0;

        IcyBufferedImage image = sequence.getImage(t, 0);
        final Rectangle bounds = sequence.getBounds();

        for (int y = (int) bounds.getMinY(); y < bounds.getMaxY(); y++)
        {
            for (int x = (int) bounds.getMinX(); x < bounds.getMaxX(); x++)
            {
                if (bounds.contains(x, y))
                {
                    sum += image.getData(x, y, 0);
                    nbIteration++;
                }
            }
        }
        return sum / nbIteration;
    }

    /**
     * Exposes input, frame count and method as block inputs; graph stays at its field value.
     */
    public void declareInput(VarList inputMap)
    {
        inputMap.add(input.getVariable());
        inputMap.add(nb_frames.getVariable());
        inputMap.add(method.getVariable());
    }

    public void declareOutput(VarList outputMap)
    {
        outputMap.add(output);
    }

    /**
     * toString returns the constructor label, so the method list shows that text rather than the
     * constant name.
     */
    private enum MethodType
    {
        FIT("Exponential fit of bleaching"), FIT2("Constant mean intensity");

        private final String name;

        MethodType(String string)
        {
            name = string;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}

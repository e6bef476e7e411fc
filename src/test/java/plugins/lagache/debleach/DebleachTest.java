/*
 * Drives the Debleach plug-in through the stub classes the way Icy's form and a Blocks protocol
 * would, then checks the sequences it opens, its graph window and its block output. Each test
 * builds a sequence with sequence(), fills the form with run() in the order input, frame count,
 * method and plot, and reads pixels back as doubles with frame(). The inputs have frame means that
 * follow a known exponential, so the expected results can be worked out by hand: a fit that
 * matches the decay brings every frame back to frame 0's level. The tests share no state except
 * System.out, which one test swaps and then restores.
 */
package plugins.lagache.debleach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import icy.gui.frame.IcyFrame;
import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;
import icy.type.DataType;
import icy.type.collection.array.Array1DUtil;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

import plugins.adufour.blocks.util.VarList;
import plugins.adufour.ezplug.EzVar;
import plugins.adufour.vars.lang.Var;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DebleachTest
{
    /** One row of pixels a frame, one frame a time point. */
    private static Sequence sequence(DataType type, double[]... frames)
    {
        Sequence sequence = new Sequence();
        for (int t = 0; t < frames.length; t++)
        {
            IcyBufferedImage image = new IcyBufferedImage(frames[t].length, 1, 1, type);
            // doubleArrayToArray writes into the array the image already holds, so USHORT frames
            // are cast to short and DOUBLE frames are copied unchanged.
            image.setDataXY(0, Array1DUtil.doubleArrayToArray(frames[t], image.getDataXY(0)));
            sequence.setImage(t, 0, image);
        }
        return sequence;
    }

    /** Fills in the form as a user would, then presses Run. */
    private static Debleach run(Sequence input, Integer frames, String method, boolean plot)
    {
        Debleach plugin = new Debleach();
        plugin.createUI();
        // The indices follow the order in which the plug-in adds its fields: sequence, frame
        // count, method, plot. A null frame count leaves that field empty.
        List<EzVar<?>> form = plugin.getUI().getParameters();
        ((EzVar) form.get(0)).setValue(input);
        ((EzVar) form.get(1)).setValue(frames);
        EzVar choice = form.get(2);
        // The enum type is taken from the field's default value, so the test needs only the
        // constant's name. Enum.valueOf throws IllegalArgumentException on an unknown name.
        choice.setValue(Enum.valueOf(((Enum) choice.getValue()).getDeclaringClass(), method));
        ((EzVar) form.get(3)).setValue(plot);
        plugin.run();
        return plugin;
    }

    private static double[] frame(Sequence sequence, int t)
    {
        IcyBufferedImage image = sequence.getImage(t, 0);
        // USHORT is not signed here, so short pixels come back in the range 0 to 65535.
        return Array1DUtil.arrayToDoubleArray(image.getDataXY(0), image.isSignedDataType());
    }

    private static Sequence halving()
    {
        // The frame means are 100, 50, 25 and 12.5: each frame halves the one before, an exact
        // exponential decay.
        return sequence(DataType.DOUBLE, new double[] { 80, 120 }, new double[] { 40, 60 }, new double[] { 20, 30 }, new double[] { 10, 15 });
    }

    @Test
    public void exponentialFitRestoresTheFirstFramesLevel()
    {
        Sequence out = run(halving(), null, "FIT", false).getSequences().get(0);
        assertEquals("Debleached sequence", out.getName());
        assertTrue(out.getImage(3, 0).getDataXY(0) instanceof double[]);
        for (int t = 0; t < 4; t++)
        {
            // Halving fits exactly, so each frame t is multiplied by 2^t and ends up equal to
            // frame 0.
            assertArrayEquals(new double[] { 80, 120 }, frame(out, t), 1e-9);
        }
    }

    @Test
    public void fitWindowTakesTheLastFramesAndIsCappedAtTheLength()
    {
        // ln of the means: 3, then 1, 0.5, 0 on a slope of -0.5; over all four frames the slope is -0.95.
        Sequence input = sequence(DataType.DOUBLE, new double[] { Math.exp(3) }, new double[] { Math.exp(1) }, new double[] { Math.exp(0.5) }, new double[] { 1 });
        Sequence last = run(input, 3, "FIT", false).getSequences().get(0);
        assertEquals(Math.exp(3), frame(last, 0)[0], 1e-9);
        // With a window of 3, only frames 1 to 3 are fitted, giving a slope of -0.5. Frame 3's
        // mean of 1 is multiplied by exp(0.5 * 3), and frame 0 is left as it is.
        assertEquals(Math.exp(1.5), frame(last, 3)[0], 1e-9);
        Sequence whole = run(input, 10, "FIT", false).getSequences().get(0);
        // A window of 10 is longer than the 4 frames, so all of them are fitted, and frame 3 is
        // multiplied by exp(0.95 * 3).
        assertEquals(Math.exp(0.95 * 3), frame(whole, 3)[0], 1e-9);
    }

    @Test
    public void constantMeanGivesEveryFrameTheFirstMeanUnclipped()
    {
        Sequence input = sequence(DataType.USHORT, new double[] { 60000, 20000 }, new double[] { 30000, 10000 }, new double[] { 30000, 1 });
        Sequence out = run(input, null, "FIT2", false).getSequences().get(0);
        // Frame 1 has mean 20000 against 40000 for frame 0, so it is doubled exactly, hence the
        // zero tolerance.
        assertArrayEquals(new double[] { 60000, 20000 }, frame(out, 1), 0);
        // The mean 15000.5 is scaled up to 40000: past the 16-bit range and not whole.
        assertArrayEquals(new double[] { 30000 * 40000 / 15000.5, 40000 / 15000.5 }, frame(out, 2), 1e-9);
    }

    @Test
    public void graphShowsTheMeanCorrectedAndFittedIntensities() throws Exception
    {
        // Rows are the series in order: frame means, then corrected means, then, for FIT only, the
        // fitted curve, which for halving equals the means.
        double[][] expected = { { 100, 50, 25, 12.5 }, { 100, 100, 100, 100 }, { 100, 50, 25, 12.5 } };
        for (String method : new String[] { "FIT", "FIT2" })
        {
            run(halving(), null, method, true);
            // Waits until the tasks already queued on the Swing event thread, such as the one that
            // opens the graph, have run.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                }
            });
            IcyFrame window = null;
            for (Frame frame : Frame.getFrames())
            {
                if (frame.isVisible() && frame.getTitle().equals("graph"))
                {
                    window = (IcyFrame) frame;
                }
            }
            XYSeriesCollection data = (XYSeriesCollection) ((ChartPanel) window.getContentPane()).getChart().getXYPlot().getDataset();
            // Disposing makes the window invisible, so the search in the next method's pass cannot
            // pick it up.
            window.dispose();
            // FIT2 draws no fitted curve, so it has one series fewer.
            assertEquals(method.equals("FIT") ? 3 : 2, data.getSeriesCount());
            for (int s = 0; s < data.getSeriesCount(); s++)
            {
                for (int t = 0; t < 4; t++)
                {
                    assertEquals(expected[s][t], data.getYValue(s, t), 1e-9);
                }
            }
        }
    }

    @Test
    public void blockTakesItsInputsAndGivesTheDebleachedSequence()
    {
        for (String method : new String[] { "FIT", "FIT2" })
        {
            Debleach block = new Debleach();
            VarList inputs = new VarList();
            block.declareInput(inputs);
            // The block declares the sequence, frame count and method, with no plot input.
            assertEquals(3, inputs.size());
            ((Var) inputs.get(0)).setValue(halving());
            ((Var) inputs.get(1)).setValue(2);
            Var choice = inputs.get(2);
            choice.setValue(Enum.valueOf(((Enum) choice.getValue()).getDeclaringClass(), method));
            block.run();
            VarList outputs = new VarList();
            block.declareOutput(outputs);
            // Frame 3 has mean 12.5 against 100, so both methods multiply it by 8. With a window
            // of 2, FIT fits frames 2 and 3, which still halve.
            assertArrayEquals(new double[] { 80, 120 }, frame((Sequence) outputs.get(0).getValue(), 3), 1e-9);
        }
    }

    @Test
    public void inputChecksGiveAMessageAndNoOutput()
    {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stub AnnounceFrame prints each message, so capturing standard output lets the test
        // count the messages.
        System.setOut(new PrintStream(printed, true));
        try
        {
            Sequence single = sequence(DataType.DOUBLE, new double[] { 1 });
            // No sequence, a single frame, and a fit window of one frame: each of these runs is
            // refused.
            Debleach[] runs = { run(null, null, "FIT", false), run(single, null, "FIT2", false), run(halving(), 1, "FIT", false) };
            for (Debleach plugin : runs)
            {
                VarList outputs = new VarList();
                plugin.declareOutput(outputs);
                assertTrue(plugin.getSequences().isEmpty());
                assertNull(outputs.get(0).getValue());
            }
        }
        finally
        {
            System.setOut(console);
        }
        // One message line per refused run; split drops the trailing empty string after the last
        // newline.
        assertEquals(3, printed.toString().split("\n").length);
    }
}

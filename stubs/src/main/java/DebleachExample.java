// Plays Icy's part: opens image files as one time-lapse, fills in the plug-in's form as a user would, runs it.

import icy.image.IcyBufferedImage;
import icy.sequence.Sequence;
import icy.type.DataType;
import icy.type.collection.array.Array1DUtil;

import java.awt.image.Raster;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import plugins.adufour.ezplug.EzVar;
import plugins.lagache.debleach.Debleach;

/**
 * Arguments: METHOD (FIT or FIT2), FRAMES (a number, or - to leave the field empty), PLOT (true
 * or false), then one image file per time point.
 */
public class DebleachExample
{
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void main(String[] args) throws Exception
    {
        Sequence sequence = null;
        for (int t = 0; t < args.length - 3; t++)
        {
            Raster raster = ImageIO.read(new File(args[t + 3])).getRaster();
            IcyBufferedImage image = new IcyBufferedImage(raster.getWidth(), raster.getHeight(), 1, DataType.DOUBLE);
            image.setDataXY(0, raster.getSamples(0, 0, raster.getWidth(), raster.getHeight(), 0, (double[]) null));
            if (sequence == null)
            {
                sequence = new Sequence();
            }
            sequence.setImage(t, 0, image);
        }

        Debleach plugin = new Debleach();
        plugin.createUI();
        List<EzVar<?>> form = plugin.getUI().getParameters();
        ((EzVar) form.get(0)).setValue(sequence);
        if (!args[1].equals("-"))
        {
            ((EzVar) form.get(1)).setValue(Integer.valueOf(args[1]));
        }
        EzVar method = form.get(2);
        method.setValue(Enum.valueOf(((Enum) method.getValue()).getDeclaringClass(), args[0]));
        ((EzVar) form.get(3)).setValue(Boolean.valueOf(args[2]));
        plugin.run();

        for (Sequence opened : plugin.getSequences())
        {
            System.out.println(opened.getName());
            for (int t = 0; t < opened.getSizeT(); t++)
            {
                IcyBufferedImage image = opened.getImage(t, 0);
                double sum = 0;
                for (double value : Array1DUtil.arrayToDoubleArray(image.getDataXY(0), image.isSignedDataType()))
                {
                    sum += value;
                }
                System.out.println("t=" + t + " mean=" + sum / (image.getWidth() * image.getHeight()));
            }
        }
    }
}

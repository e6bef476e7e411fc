// Stands in for Icy's Sequence: images by time point and z-slice.
package icy.sequence;

import icy.image.IcyBufferedImage;

import java.awt.Rectangle;
import java.util.ArrayList;

public class Sequence
{
    private final ArrayList<ArrayList<IcyBufferedImage>> images = new ArrayList<ArrayList<IcyBufferedImage>>();
    private String name = "";

    public void setImage(int t, int z, IcyBufferedImage image)
    {
        while (images.size() <= t)
        {
            images.add(new ArrayList<IcyBufferedImage>());
        }
        ArrayList<IcyBufferedImage> slices = images.get(t);
        while (slices.size() <= z)
        {
            slices.add(null);
        }
        slices.set(z, image);
    }

    public IcyBufferedImage getImage(int t, int z)
    {
        // A time point or slice that is not there throws IndexOutOfBoundsException in this stub,
        // unlike Icy's Sequence, which gives null.
        return images.get(t).get(z);
    }

    public int getSizeT()
    {
        return images.size();
    }

    public int getWidth()
    {
        return getImage(0, 0).getWidth();
    }

    public int getHeight()
    {
        return getImage(0, 0).getHeight();
    }

    public Rectangle getBounds()
    {
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}

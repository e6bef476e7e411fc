// Stands in for Icy's IcyBufferedImage: one pixel array per channel, short[] for USHORT, double[] for DOUBLE.
package icy.image;

import icy.type.DataType;

public class IcyBufferedImage
{
    private final int width;
    private final int height;
    private final DataType type;
    private final Object[] data;

    public IcyBufferedImage(int width, int height, int numComponents, DataType type)
    {
        this.width = width;
        this.height = height;
        this.type = type;
        data = new Object[numComponents];
        for (int c = 0; c < numComponents; c++)
        {
            data[c] = (type == DataType.USHORT) ? new short[width * height] : new double[width * height];
        }
    }

    public Object getDataXY(int c)
    {
        return data[c];
    }

    public void setDataXY(int c, Object values)
    {
        data[c] = values;
    }

    public boolean isSignedDataType()
    {
        return type.isSigned();
    }

    public double getData(int x, int y, int c)
    {
        int i = y * width + x;
        if (data[c] instanceof short[])
        {
            return ((short[]) data[c])[i] & 0xFFFF;
        }
        return ((double[]) data[c])[i];
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}

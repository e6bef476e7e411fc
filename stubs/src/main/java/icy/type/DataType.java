// Stands in for Icy's DataType: the two pixel types that the plug-in makes.
package icy.type;

public enum DataType
{
    USHORT(false), DOUBLE(true);

    private final boolean signed;

    DataType(boolean signed)
    {
        this.signed = signed;
    }

    public boolean isSigned()
    {
        return signed;
    }
}

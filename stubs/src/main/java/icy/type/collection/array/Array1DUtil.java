// Stands in for Icy's Array1DUtil: conversion of short[] and double[] pixel arrays to and from double[].
package icy.type.collection.array;

public class Array1DUtil
{
    public static double[] arrayToDoubleArray(Object array, boolean signed)
    {
        if (array instanceof double[])
        {
            return ((double[]) array).clone();
        }
        short[] in = (short[]) array;
        double[] out = new double[in.length];
        for (int i = 0; i < in.length; i++)
        {
            out[i] = signed ? in[i] : in[i] & 0xFFFF;
        }
        return out;
    }

    public static Object doubleArrayToArray(double[] in, Object out)
    {
        if (out instanceof double[])
        {
            System.arraycopy(in, 0, out, 0, in.length);
            return out;
        }
        short[] values = (short[]) out;
        for (int i = 0; i < in.length; i++)
        {
            values[i] = (short) in[i];
        }
        return values;
    }
}

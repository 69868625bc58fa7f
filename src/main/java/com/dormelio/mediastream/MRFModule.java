package com.dormelio.mediastream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to represent a <code>MRFile</code> Module packet. A Module owns
 * the Feeds whose module index names it.
 */
public class MRFModule extends MRFPacket
{
    // instance variables ----------------------------------------------------

    /** Index of this Module. */
    private short moduleIdx;

    /** Name of this Module. */
    private String moduleName;

    // constructors ----------------------------------------------------------

    /**
     * Create a new Module packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Module.
     *
     * @throws  IOException If the Module data cannot be read.
     */
    public MRFModule(byte[] packetData)
            throws IOException
    {
        // premise
        super(MRFPacket.MRF_MODULE);

        // Fields are read in the same order toByteArray writes them.
        DataInputStream istr = new DataInputStream(new ByteArrayInputStream(packetData));
        moduleIdx = istr.readShort();
        moduleName = istr.readUTF();
    }

    // accessor methods ------------------------------------------------------

    /**
     * Get the Module index.
     *
     * @return  The Module index.
     */
    public short getModuleIdx()
    {
        return (moduleIdx);
    }

    /**
     * Get the Module name.
     *
     * @return  The Module name.
     */
    public String getModuleName()
    {
        return (moduleName);
    }

    /**
     * Get a <code>byte</code> array that represents the contents of this
     * Module.
     *
     * @return  The <code>byte</code> array.
     *
     * @throws  IOException If the Module cannot be written.
     */
    public byte[] toByteArray()
            throws IOException
    {
        ByteArrayOutputStream bostr = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bostr);
        ostr.writeShort(moduleIdx);
        ostr.writeUTF(moduleName);
        return (bostr.toByteArray());
    }

    /**
     * Get a <code>String</code> representation of this Module.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        return ("MRFModule: " + moduleName + ", idx: " + moduleIdx);
    }
}

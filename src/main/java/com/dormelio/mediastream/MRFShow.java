package com.dormelio.mediastream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to represent a <code>MRFile</code> Show packet. It shows or hides
 * the Feed with its feed index.
 */
public class MRFShow extends MRFPacket
{
    // instance variables ----------------------------------------------------

    /** Index of the Feed shown or hidden. */
    private short feedIdx;

    /** Visibility given to the Feed. */
    private boolean visible;

    // constructors ----------------------------------------------------------

    /**
     * Create a new Show packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Show.
     *
     * @throws  IOException If the Show data cannot be read.
     */
    public MRFShow(byte[] packetData)
            throws IOException
    {
        // premise
        super(MRFPacket.MRF_SHOW);

        // Fields are read in the same order toByteArray writes them.
        DataInputStream istr = new DataInputStream(new ByteArrayInputStream(packetData));
        feedIdx = istr.readShort();
        visible = istr.readBoolean();
    }

    // accessor methods ------------------------------------------------------

    /**
     * Get the index of the Feed shown or hidden.
     *
     * @return  The Feed index.
     */
    public short getFeedIdx()
    {
        return (feedIdx);
    }

    /**
     * Get the visibility given to the Feed.
     *
     * @return  <code>true</code> if the Feed is shown.
     */
    public boolean isVisible()
    {
        return (visible);
    }

    /**
     * Get a <code>byte</code> array that represents the contents of this
     * Show.
     *
     * @return  The <code>byte</code> array.
     *
     * @throws  IOException If the Show cannot be written.
     */
    public byte[] toByteArray()
            throws IOException
    {
        ByteArrayOutputStream bostr = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bostr);
        ostr.writeShort(feedIdx);
        ostr.writeBoolean(visible);
        return (bostr.toByteArray());
    }

    /**
     * Get a <code>String</code> representation of this Show.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        return ("MRFShow: feed: " + feedIdx + ", visible: " + visible);
    }
}

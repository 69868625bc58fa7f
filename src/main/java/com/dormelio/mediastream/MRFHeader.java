package com.dormelio.mediastream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to represent a <code>MRFile</code> Header packet. The Header
 * names the recording and gives the date of its session and the size of
 * its image output.
 * <p>
 * Its time is the session's date, not a media time, so the Header is not a
 * <code>TimedPacket</code>.
 */
public class MRFHeader extends MRFPacket
{
    // instance variables ----------------------------------------------------

    /** Session date of this recording. */
    private long time;

    /** Image width of this recording. */
    private int width;

    /** Image height of this recording. */
    private int height;

    /** Name of this recording. */
    private String recordingName;

    // constructors ----------------------------------------------------------

    /**
     * Create a new Header packet.
     *
     * @param   recordingName   Name of the recording.
     * @param   time            Session date of the recording.
     * @param   width           Image width.
     * @param   height          Image height.
     */
    public MRFHeader(String recordingName, long time, int width, int height)
    {
        // premise
        super(MRFPacket.MRF_HEADER);

        // initialize the instance
        this.recordingName = recordingName;
        this.time = time;
        this.width = width;
        this.height = height;
    }

    /**
     * Create a new Header packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Header.
     *
     * @throws  IOException If the Header data cannot be read.
     */
    public MRFHeader(byte[] packetData)
            throws IOException
    {
        // premise
        super(MRFPacket.MRF_HEADER);

        // Fields are read in the same order toByteArray writes them.
        DataInputStream istr = new DataInputStream(new ByteArrayInputStream(packetData));
        time = istr.readLong();
        width = istr.readInt();
        height = istr.readInt();
        recordingName = istr.readUTF();
    }

    // accessor methods ------------------------------------------------------

    /**
     * Set the recording name.
     *
     * @param   recordingName   The recording name.
     */
    public void setRecordingName(String recordingName)
    {
        this.recordingName = recordingName;
    }

    /**
     * Set the session date.
     *
     * @param   time    The session date.
     */
    public void setTime(long time)
    {
        this.time = time;
    }

    /**
     * Get a <code>byte</code> array that represents the contents of this
     * Header.
     *
     * @return  The <code>byte</code> array.
     *
     * @throws  IOException If the Header cannot be written.
     */
    public byte[] toByteArray()
            throws IOException
    {
        ByteArrayOutputStream bostr = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bostr);
        ostr.writeLong(time);
        ostr.writeInt(width);
        ostr.writeInt(height);
        ostr.writeUTF(recordingName);
        return (bostr.toByteArray());
    }

    /**
     * Get a <code>String</code> representation of this Header.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("MRFHeader: ").append(recordingName);
        buf.append(", time: ").append(time);
        buf.append(", width: ").append(width);
        buf.append(", height: ").append(height);
        return (buf.toString());
    }
}

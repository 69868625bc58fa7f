package com.dormelio.mediastream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to represent a <code>MRFile</code> Session Name packet. It renames
 * the recording: <code>MRFile</code> gives its name and time to the Header,
 * so its time is a session date and it is not a <code>TimedPacket</code>.
 */
public class MRFSessionName extends MRFPacket
{
    // instance variables ----------------------------------------------------

    /** Session date. */
    private long time;

    /** Session name. */
    private String sessionName;

    // constructors ----------------------------------------------------------

    /**
     * Create a new Session Name packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Session Name.
     *
     * @throws  IOException If the Session Name data cannot be read.
     */
    public MRFSessionName(byte[] packetData)
            throws IOException
    {
        // premise
        super(MRFPacket.MRF_SESSION_NAME);

        // Fields are read in the same order toByteArray writes them.
        DataInputStream istr = new DataInputStream(new ByteArrayInputStream(packetData));
        time = istr.readLong();
        sessionName = istr.readUTF();
    }

    // accessor methods ------------------------------------------------------

    /**
     * Get the session name.
     *
     * @return  The session name.
     */
    public String getSessionName()
    {
        return (sessionName);
    }

    /**
     * Get the session date.
     *
     * @return  The session date.
     */
    public long getTime()
    {
        return (time);
    }

    /**
     * Get a <code>byte</code> array that represents the contents of this
     * Session Name.
     *
     * @return  The <code>byte</code> array.
     *
     * @throws  IOException If the Session Name cannot be written.
     */
    public byte[] toByteArray()
            throws IOException
    {
        ByteArrayOutputStream bostr = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bostr);
        ostr.writeLong(time);
        ostr.writeUTF(sessionName);
        return (bostr.toByteArray());
    }

    /**
     * Get a <code>String</code> representation of this Session Name.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        return ("MRFSessionName: " + sessionName + ", time: " + time);
    }
}

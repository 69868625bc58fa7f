package com.dormelio.mediastream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to represent a <code>MRFile</code> Client packet. A Client is a
 * session participant; a later packet for the same address tells when it
 * went online or offline.
 */
public class MRFClient extends MRFPacket implements TimedPacket
{
    // instance variables ----------------------------------------------------

    /** Media time of this packet. */
    private long time;

    /** Address of this Client. */
    private short clientAddress;

    /** Online state of this Client. */
    private boolean online;

    /** Name of this Client. */
    private String clientName;

    // constructors ----------------------------------------------------------

    /**
     * Create a new Client packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Client.
     *
     * @throws  IOException If the Client data cannot be read.
     */
    public MRFClient(byte[] packetData)
            throws IOException
    {
        // premise
        super(MRFPacket.MRF_CLIENT);

        // Fields are read in the same order toByteArray writes them.
        DataInputStream istr = new DataInputStream(new ByteArrayInputStream(packetData));
        time = istr.readLong();
        clientAddress = istr.readShort();
        online = istr.readBoolean();
        clientName = istr.readUTF();
    }

    // accessor methods ------------------------------------------------------

    /**
     * Get the Client address.
     *
     * @return  The Client address.
     */
    public short getClientAddress()
    {
        return (clientAddress);
    }

    /**
     * Get the Client name.
     *
     * @return  The Client name.
     */
    public String getClientName()
    {
        return (clientName);
    }

    /**
     * Get the media time of this packet.
     *
     * @return  The time in milliseconds.
     */
    public long getTime()
    {
        return (time);
    }

    /**
     * Get the online state of this Client.
     *
     * @return  <code>true</code> if the Client is online.
     */
    public boolean isOnline()
    {
        return (online);
    }

    /**
     * Set the online state of this Client.
     *
     * @param   online  The online state.
     */
    public void setOnline(boolean online)
    {
        this.online = online;
    }

    /**
     * Set the media time of this packet.
     *
     * @param   time    The time in milliseconds.
     */
    public void setTime(long time)
    {
        this.time = time;
    }

    /**
     * Get a <code>byte</code> array that represents the contents of this
     * Client.
     *
     * @return  The <code>byte</code> array.
     *
     * @throws  IOException If the Client cannot be written.
     */
    public byte[] toByteArray()
            throws IOException
    {
        ByteArrayOutputStream bostr = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bostr);
        ostr.writeLong(time);
        ostr.writeShort(clientAddress);
        ostr.writeBoolean(online);
        ostr.writeUTF(clientName);
        return (bostr.toByteArray());
    }

    /**
     * Get a <code>String</code> representation of this Client.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("MRFClient: ").append(clientName);
        buf.append(", address: ").append(clientAddress);
        buf.append(", online: ").append(online);
        return (buf.toString());
    }
}

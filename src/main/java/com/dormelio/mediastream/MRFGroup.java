package com.dormelio.mediastream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to represent a <code>MRFile</code> Group packet. A Group packet
 * names a group of the session and the group it came from.
 */
public class MRFGroup extends MRFPacket implements TimedPacket
{
    // instance variables ----------------------------------------------------

    /** Media time of this packet. */
    private long time;

    /** Id of this Group. */
    private short groupId;

    /** Id of the previous Group. */
    private short prevGroupId;

    /** Name of this Group. */
    private String groupName;

    /** Name of the previous Group. */
    private String prevGroupName;

    // constructors ----------------------------------------------------------

    /**
     * Create a new Group packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Group.
     *
     * @throws  IOException If the Group data cannot be read.
     */
    public MRFGroup(byte[] packetData)
            throws IOException
    {
        // premise
        super(MRFPacket.MRF_GROUP);

        // Fields are read in the same order toByteArray writes them.
        DataInputStream istr = new DataInputStream(new ByteArrayInputStream(packetData));
        time = istr.readLong();
        groupId = istr.readShort();
        prevGroupId = istr.readShort();
        groupName = istr.readUTF();
        prevGroupName = istr.readUTF();
    }

    // accessor methods ------------------------------------------------------

    /**
     * Get the Group id.
     *
     * @return  The Group id.
     */
    public short getGroupId()
    {
        return (groupId);
    }

    /**
     * Get the Group name.
     *
     * @return  The Group name.
     */
    public String getGroupName()
    {
        return (groupName);
    }

    /**
     * Get the previous Group id.
     *
     * @return  The previous Group id.
     */
    public short getPrevGroupId()
    {
        return (prevGroupId);
    }

    /**
     * Get the previous Group name.
     *
     * @return  The previous Group name.
     */
    public String getPrevGroupName()
    {
        return (prevGroupName);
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
     * Set the Group id.
     *
     * @param   groupId The Group id.
     */
    public void setGroupId(short groupId)
    {
        this.groupId = groupId;
    }

    /**
     * Set the Group name.
     *
     * @param   groupName   The Group name.
     */
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * Set the previous Group id.
     *
     * @param   prevGroupId The previous Group id.
     */
    public void setPrevGroupId(short prevGroupId)
    {
        this.prevGroupId = prevGroupId;
    }

    /**
     * Set the previous Group name.
     *
     * @param   prevGroupName   The previous Group name.
     */
    public void setPrevGroupName(String prevGroupName)
    {
        this.prevGroupName = prevGroupName;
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
     * Group.
     *
     * @return  The <code>byte</code> array.
     *
     * @throws  IOException If the Group cannot be written.
     */
    public byte[] toByteArray()
            throws IOException
    {
        ByteArrayOutputStream bostr = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bostr);
        ostr.writeLong(time);
        ostr.writeShort(groupId);
        ostr.writeShort(prevGroupId);
        ostr.writeUTF(groupName);
        ostr.writeUTF(prevGroupName);
        return (bostr.toByteArray());
    }

    /**
     * Get a <code>String</code> representation of this Group.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("MRFGroup: ").append(groupName);
        buf.append(", id: ").append(groupId);
        buf.append(", previous: ").append(prevGroupName);
        buf.append(" (").append(prevGroupId).append(")");
        return (buf.toString());
    }
}

package com.dormelio.mediastream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to represent a <code>MRFile</code> Feed packet. The Feed packet
 * identifies an information stream (feed) within an <code>MRFile</code>.
 * Each Feed is contained within a Module and provides convenient indexing
 * into the <code>MRFile</code> for packets that relate to this Feed.
 * Thus, an <code>MRFile</code> Feed represents a single stream of
 * information such as an audio stream, a video stream, etc.
 * <p>
 * Each Feed carries a visibility flag that a consumer of the
 * <code>MRFile</code> may use to ignore (or visually hide) the Feed.
 */
public class MRFFeed extends MRFPacket implements FeedPacket
{
    // constants -------------------------------------------------------------
    public static final String APP_SHARE = "App Share";
    public static final String AUDIO = "Audio";
    public static final String CAPTION = "Caption";
    public static final String CHAT = "Chat";
    public static final String VIDEO = "Video";
    public static final String WHITEBOARD = "Whiteboard";

    // class variables -------------------------------------------------------
    /** Feed sequence counter, cleared by <code>reset()</code>. */
    private static short FEED_SEQUENCE = 0;

    // instance variables ----------------------------------------------------

    /** Index of this Feed. */
    private short feedIdx;

    /** Name of this Feed. */
    private String feedName;

    /** Type of this Feed. */
    private byte feedType;

    /** Index of the Module that owns this Feed. */
    private short moduleIdx;

    /** Visibility of this Feed. */
    private boolean visible = true;

    // constructors ----------------------------------------------------------

    /**
     * Create a new Feed packet.
     *
     * @param   feedName    Name of this Feed.
     * @param   feedIdx     Index for a Feed.
     * @param   moduleIdx   Index of the Module that owns this Feed.
     * @param   feedType    Type of this Feed.
     */
    public MRFFeed(String feedName, short feedIdx, short moduleIdx,
                   byte feedType)
    {
        // premise
        super(MRFPacket.MRF_FEED);

        // initialize the instance
        this.feedName = feedName;
        // Visibility is not a constructor argument. It starts true and changes only through
        // setVisible.
        this.moduleIdx = moduleIdx;
        this.feedIdx = feedIdx;
        this.feedType = feedType;
    }

    /**
     * Create a new Feed packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Feed.
     *
     * @throws  IOException If the Feed data cannot be read.
     */
    public MRFFeed(byte[] packetData)
            throws IOException
    {
        // premise
        super(MRFPacket.MRF_FEED);

        // input the internal buffer like so
        ByteArrayInputStream bistr = new ByteArrayInputStream(packetData);
        // Fields are read in the same order toByteArray writes them: module index, feed index,
        // type byte, then the name. Changing one side without the other breaks every recorded Feed
        // packet.
        DataInputStream istr = new DataInputStream(bistr);
        moduleIdx = istr.readShort();
        feedIdx = istr.readShort();
        feedType = istr.readByte();
        // readUTF expects a two-byte length followed by modified UTF-8 bytes. If the data ends
        // early, EOFException is thrown out of this constructor.
        feedName = istr.readUTF();
    }

    // accessor methods ------------------------------------------------------

    /**
     * Get the Feed index.
     *
     * @return  The Feed index.
     */
    public short getFeedIdx()
    {
        return (feedIdx);
    }

    /**
     * Get the Feed owner Module index.
     *
     * @return  The Module index.
     */
    public short getModuleIdx()
    {
        return (moduleIdx);
    }

    /**
     * Get the Feed name.
     *
     * @return  The Feed name.
     */
    public String getFeedName()
    {
        return (feedName);
    }

    /**
     * Get the Feed type.
     *
     * @return  The Feed type.
     */
    public byte getFeedType()
    {
        return (feedType);
    }

    /**
     * Gets the visibility of this Feed packet.
     *
     * @return  the visible
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Clears the counter shared by every MRFFeed instance, not the counter of one recording.
     */
    public static void reset()
    {
        FEED_SEQUENCE = 0;
    }

    /**
     * Set the Feed index.
     *
     * @param   feedIdx The Feed index.
     */
    public void setFeedIdx(short feedIdx)
    {
        this.feedIdx = feedIdx;
    }

    /**
     * Set the Feed name.
     *
     * @param   feedName    The Feed name.
     */
    public void setFeedName(String feedName)
    {
        this.feedName = feedName;
    }

    /**
     * Set the Feed type.
     *
     * @param   feedType    The Feed type.
     */
    public void setFeedType(byte feedType)
    {
        this.feedType = feedType;
    }

    /**
     * Set the Feed owner Module index.
     *
     * @param   moduleIdx   The owner Module index.
     */
    public void setModuleIdx(short moduleIdx)
    {
        this.moduleIdx = moduleIdx;
    }

    /**
     * Sets the visibility of this Feed packet.
     *
     * @param   visible    if <code>true</code> then this Feed packet data
     *                      is interesting, otherwise, the Feed packet data
     *                      should be <b>hidden/ignored</b>.
     */
    public void setVisible(boolean visible)
    {
        // MRFile.receiveShow calls this when a Show packet names this Feed's index. Visibility is
        // not part of the byte form, so a round trip through toByteArray does not keep it.
        this.visible = visible;
    }

    /**
     * Get a <code>byte</code> array that represents the contents of this
     * Feed.
     *
     * @return  The <code>byte</code> array.
     *
     * @throws  IOException If the Feed cannot be written.
     */
    public byte[] toByteArray()
            throws IOException
    {
        // place the data into a byte array so that it may
        // be easily returned
        ByteArrayOutputStream bostr = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bostr);
        // The byte form is 2 bytes of module index, 2 bytes of feed index, 1 type byte, then the
        // name as a two-byte length followed by its modified UTF-8 bytes. For the name "Audio"
        // that is 2 + 2 + 1 + 2 + 5 = 12 bytes.
        ostr.writeShort(moduleIdx);
        ostr.writeShort(feedIdx);
        ostr.writeByte(feedType);
        // writeUTF throws on a null name and on a name whose encoded form exceeds 65535 bytes.
        ostr.writeUTF(feedName);

        // thats the end of that story
        return (bostr.toByteArray());
    }

    /**
     * Get a <code>String</code> representation of this Feed.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        // build the string from the internal data
        StringBuffer buf = new StringBuffer();
        buf.append("MRFFeed: ").append(feedName);
        buf.append(", idx: ").append(feedIdx);
        buf.append(", module: ").append(moduleIdx);
        buf.append(", type: ").append(feedType);
        buf.append(", visible: ").append(visible);

        // return the string so formed
        return (buf.toString());
    }
}

package com.dormelio.mediastream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Class and definition of the MRF packet structure.
 */
public abstract class MRFPacket
{
    // class variables -------------------------------------------------------

    /** MRFPacket debugging. */
    public static final boolean PACKET_DEBUG = System.getProperty("packetdebug",
                                                                  "false").equals(
            "true");

    // packet types
    public static final byte MRF_UNKNOWN = 0;
    /**
     * Each value is the type byte written after a packet's length, and it also indexes
     * MRF_PACKET_TYPES. A new type therefore needs a matching name at the same position in that
     * table.
     */
    public static final byte MRF_HEADER = 1;
    public static final byte MRF_MODULE = 2;
    public static final byte MRF_FEED = 3;
    public static final byte MRF_AUDIO_CONTROL = 4;
    public static final byte MRF_AUDIO_DATA = 5;
    public static final byte MRF_IMAGE_DATA = 6;
    public static final byte MRF_TEXT_DATA = 7;
    public static final byte MRF_SHOW = 8;
    public static final byte MRF_CLIENT = 9;
    public static final byte MRF_IMAGE_CONTROL = 10;
    public static final byte MRF_GROUP = 11;
    public static final byte MRF_DUPLICATE_TILES = 12;
    public static final byte MRF_SESSION_NAME = 13;
    public static final byte MRF_INDEX_MARK = 14;
    public static final byte MRF_RECORDING_CONTROL = 15;
    public static final byte MRF_CONDITION_FEED = 16;
    public static final String[] MRF_PACKET_TYPES = {
            "MRF_UNKNOWN", "MRF_HEADER", "MRF_MODULE", "MRF_FEED",
            "MRF_AUDIO_CONTROL", "MRF_AUDIO_DATA", "MRF_IMAGE_DATA",
            "MRF_TEXT_DATA", "MRF_SHOW", "MRF_CLIENT", "MRF_IMAGE_CONTROL",
            "MRF_GROUP", "MRF_DUPLICATE_TILES", "MRF_SESSION_NAME",
            "MRF_INDEX_MARK", "MRF_RECORDING_CONTROL",
            "MRF_CONDITION_FEED",};

    // Feed types
    public static final byte IMAGE_FEED = 0;
    public static final byte AUDIO_FEED = 1;
    public static final byte TEXT_IO_FEED = 2;
    public static final byte TEXT_O_FEED = 3;
    public static final byte PARTICIPANT_FEED = 4;
    public static final String[] FEED_NAMES = {"Image", "Audio", "Text",
                                               "Participant",};

    // MRF version
    public static final int MRF_VERSION_MAJOR = 1;
    public static final int MRF_VERSION_MINOR = 1;
    public static final short NO_AUTHOR = -1;

    // instance variables ----------------------------------------------------

    /** Type of this packet. */
    private byte packetType;

    /** Length of this packet. */
    private int packetSize = 0;

    // constructors ----------------------------------------------------------

    /**
     * Create a new MRFPacket instance.
     *
     * @param   packetType  Type of this packet.
     *
     * @throws  RuntimeException    If the Packet Type is not recognized.
     */
    MRFPacket(byte packetType)
    {
        // we only know so many packet types so here goes
        // try to determine if this is possible
        if ((packetType < 0) || (packetType >= MRF_PACKET_TYPES.length)) {
            // illeagal - let the client know that this
            // is not coorrect
            throw (new RuntimeException("Packet Type out-of-range: " + packetType));
        }

        // if this point is reached then this is a known Packet
        this.packetType = packetType;
    }

    // accessor methods ------------------------------------------------------

    /**
     * Get the size of this packet.
     *
     * @return  The packet size.
     */
    public int getPacketSize()
    {
        return (packetSize);
    }

    /**
     * Get the type of this packet.
     *
     * @return  The packet type.
     */
    public byte getPacketType()
    {
        // we only know so many packet types so here goes
        // try to determine if this is possible
        if ((packetType < 0) || (packetType >= MRF_PACKET_TYPES.length)) {
            // illeagal - let the client know that this
            // is not coorrect
            throw (new RuntimeException("Packet Type out-of-range: " + packetType));
        }

        // if this point is reached then this is an ok Packet
        return (packetType);
    }

    /**
     * Get a byte array that represents the contents of this packet.
     *
     * @return  the byte array.
     *
     * @throws  IOException If data in packet cannot be read.
     */
    public abstract byte[] toByteArray()
            throws IOException;

    /**
     * Get the next packet from a recording.
     *
     * @param   recording   The recording packet is coming from.
     *
     * @return  The packet read from recording.
     *
     * @throws  IOException If packet could not be created.
     */
    public static MRFPacket readPacket(MRFile recording)
            throws IOException
    {
        int len = 0;
        byte type = 0;
        byte[] packetBytes = null;

        // use the parsed stream to determine the packet type and
        // all ensuing data
        synchronized (recording) {
            // The lock on the recording keeps the length, type and body of one packet together.
            // MRFile.getPacket already holds the same lock, so this nested lock is reentrant.
            try {
                DataInputStream istr = recording.getInputStream();
                // A recording with no file gives a null stream, which is treated like end of file.
                if (istr == null) {
                    return (null);
                } else {
                    recording.getFileOffset();
                    // Every packet starts with an unsigned two-byte body length, so a body holds
                    // at most 65535 bytes. At a clean end of file this read throws EOFException,
                    // and the method returns null.
                    len = istr.readUnsignedShort();
                    type = istr.readByte();
                    packetBytes = new byte[len];
                    int read = 0;
                    int offset = 0;
                    // A single read may return fewer bytes than asked for. This repeats until the
                    // body is full or the stream returns -1.
                    while ((read >= 0) && (offset < packetBytes.length)) {
                        read = istr.read(packetBytes, offset,
                                         packetBytes.length - offset);
                        if (read > 0) {
                            offset += read;
                        }
                    }
                    // A body cut short by the end of the file ends the recording like a clean end.
                    if (offset < packetBytes.length) {
                        return (null);
                    }
                }
            } catch (EOFException ex) {
                // end of file reached - just return
                return (null);
            }
            // The offset advances by the whole packet: 2 length bytes, 1 type byte and the body. A
            // 10-byte body moves it by 13.
            recording.incrementFileOffset(2 + 1 + len);
        }

        // report the packet offset and type when debugging
        if (PACKET_DEBUG) {
            try {
                // The offset printed here is already past this packet. An out-of-range type makes
                // the table lookup throw, and the catch prints the second message instead.
                System.out.println("MRFPacket.readPacket: " + recording.getFileOffset() + ", " + MRF_PACKET_TYPES[type]);
            } catch (Exception ex) {
                System.out.println("MRFPacket.readPacket - invalid type: " + recording.getFileOffset() + ", " + type);
            }
        }

        // create the correct type of packet
        MRFPacket result = null;
        // Unrecognised types become MRFUnknown, so their body is still consumed and the stream
        // stays aligned on the next packet.
        switch (type) {
            case MRF_HEADER:
                result = new MRFHeader(packetBytes);
                break;

            case MRF_AUDIO_CONTROL:
                result = new MRFAudioControl(packetBytes);
                break;

            case MRF_AUDIO_DATA:
                result = new MRFAudioData(packetBytes);
                break;

            case MRF_CLIENT:
                result = new MRFClient(packetBytes);
                break;

            case MRF_FEED:
                result = new MRFFeed(packetBytes);
                break;

            case MRF_IMAGE_CONTROL:
                result = new MRFImageControl(packetBytes);
                break;

            case MRF_IMAGE_DATA:
                result = new MRFImageData(packetBytes);
                break;

            case MRF_MODULE:
                result = new MRFModule(packetBytes);
                break;

            case MRF_SHOW:
                result = new MRFShow(packetBytes);
                break;

            case MRF_TEXT_DATA:
                result = new MRFTextData(packetBytes);
                break;

            case MRF_GROUP:
                result = new MRFGroup(packetBytes);
                break;

            case MRF_DUPLICATE_TILES:
                result = new MRFDuplicateTiles(packetBytes);
                break;

            case MRF_SESSION_NAME:
                result = new MRFSessionName(packetBytes);
                break;

            case MRF_INDEX_MARK:
                result = new MRFIndexMark(packetBytes);
                break;

            case MRF_RECORDING_CONTROL:
                result = new MRFRecordingControl(packetBytes);
                break;

            case MRF_CONDITION_FEED:
                result = new MRFConditionFeed(packetBytes);
                break;

            default:
                result = new MRFUnknown(type, packetBytes);
                break;
        }

        // remember the packet size
        result.packetSize = packetBytes.length;

        // report the packet read when debugging
        if (PACKET_DEBUG) {
            System.out.print("MRFPacket.readPacket: " + result.toString());
            if (result instanceof TimedPacket) {
                System.out.println(", time: " + ((TimedPacket) result).getTime());
            } else {
                System.out.println();
            }
        }

        // getPacketSize on the result gives the body length only, without the three prefix bytes.
        return (result);
    }

    /**
     * Decodes a time value expressed in milliseconds to a
     * <code>String</code> representing the time expressed in hours, minutes,
     * seconds and milliseconds. The <code>String</code> will be of the form
     * <code>mm:ss.mmm</code> or <code>hh:mm:ss.mmm</code> depending upon the
     * amount of time. If the time is less than one hour then the shorter
     * form will be used.
     *
     * @param   milliseconds    The time value to decode.
     *
     * @return  The serialized <code>String</code> representing the
     *          <code>milliseconds</code> time.
     */
    public static String decodeTime(long milliseconds)
    {
        // create a series of String that represent the three portions
        // of the serialization
        String hours = (milliseconds / 3600000) + "";
        // For 3723456 ms: hours 1, minutes 2 padded to "02", seconds 3 padded to "03", remainder
        // 456, giving "1:02:03.456". For 83456 ms the result is "01:23.456".
        String minutes = (milliseconds / 60000) % 60 + "";
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        String seconds = (milliseconds / 1000) % 60 + "";
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        // The milliseconds are padded to three digits, so 5 ms gives ".005".
        String millis = (milliseconds % 1000) + "";
        while (millis.length() < 3) {
            millis = "0" + millis;
        }

        // assembly - the hours portion is omitted when it is zero
        if (hours.equals("0")) {
            // Hours are dropped only when the whole value is under one hour.
            return (minutes + ":" + seconds + "." + millis);
        } else {
            return (hours + ":" + minutes + ":" + seconds + "." + millis);
        }
    }

    /**
     * Get a <code>String</code> representation of this MRFPacket.
     *
     * @return  The <code>String</code> representation.
     */
    public abstract String toString();

    static void writePacket(MRFPacket packet,
                            MRFile recording)
            throws IOException
    {
        if (PACKET_DEBUG) {
            try {
                System.out.println("MRFPacket.readPacket: " + recording.getFileOffset() + ", " + MRF_PACKET_TYPES[packet.getPacketType()]);
            } catch (Exception ex) {
                System.out.println("MRFPacket.readPacket - invalid type: " + recording.getFileOffset() + ", " + packet.getPacketType());
            }
        }
        synchronized (recording) {
            // The body is built before the stream is fetched, so a packet whose serialisation
            // throws writes nothing.
            byte[] bytes = packet.toByteArray();
            // With no output stream the packet is dropped without error.
            DataOutputStream ostr = recording.getOutputStream();
            if (ostr != null) {
                // The framing mirrors readPacket: a two-byte length, one type byte, then the body.
                ostr.writeShort(bytes.length);
                ostr.writeByte(packet.getPacketType());
                ostr.write(bytes);
            }
        }
    }

    void writePacket(MRFile recording)
            throws IOException
    {
        writePacket(this, recording);
    }
}

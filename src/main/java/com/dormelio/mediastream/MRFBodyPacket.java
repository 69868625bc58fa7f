package com.dormelio.mediastream;

/**
 * Base of the packets whose body nothing reads field by field. The body is
 * kept as it was read and given back by <code>toByteArray</code>, so that a
 * recording copied packet by packet comes out the same.
 */
abstract class MRFBodyPacket extends MRFPacket
{
    // instance variables ----------------------------------------------------

    /** Body of this packet, as it was read. */
    private byte[] packetData;

    // constructors ----------------------------------------------------------

    /**
     * Create a new packet that keeps its body.
     *
     * @param   packetType  Type of this packet.
     * @param   packetData  Body of this packet.
     */
    MRFBodyPacket(byte packetType, byte[] packetData)
    {
        // premise
        super(packetType);

        this.packetData = packetData;
    }

    // accessor methods ------------------------------------------------------

    /**
     * Get the body of this packet.
     *
     * @return  The <code>byte</code> array, as it was read.
     */
    public byte[] toByteArray()
    {
        return (packetData);
    }

    /**
     * Get a <code>String</code> representation of this packet: its name and
     * its body length.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        return (getClass().getSimpleName() + ": length: " + packetData.length);
    }
}

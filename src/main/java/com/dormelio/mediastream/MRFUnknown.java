package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> packet of a type that is not
 * recognised. Its body is consumed, so the stream stays aligned on the next
 * packet, and kept as it was read.
 */
public class MRFUnknown extends MRFBodyPacket
{
    /** Type byte this packet was read with. */
    private byte type;

    /**
     * Create a new Unknown packet from a <code>byte</code> array.
     *
     * @param   type        Type byte the packet was read with.
     * @param   packetData  Body of the packet.
     */
    public MRFUnknown(byte type, byte[] packetData)
    {
        // MRFPacket refuses types outside its table, so this packet is typed MRF_UNKNOWN.
        super(MRFPacket.MRF_UNKNOWN, packetData);

        this.type = type;
    }

    /**
     * Get a <code>String</code> representation of this packet.
     *
     * @return  The <code>String</code> representation.
     */
    public String toString()
    {
        return (super.toString() + ", type: " + type);
    }
}

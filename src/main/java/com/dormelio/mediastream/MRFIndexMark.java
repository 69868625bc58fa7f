package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Index Mark packet. Its body is kept
 * as it was read.
 */
public class MRFIndexMark extends MRFBodyPacket
{
    /**
     * Create a new Index Mark packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing an Index Mark packet.
     */
    public MRFIndexMark(byte[] packetData)
    {
        super(MRFPacket.MRF_INDEX_MARK, packetData);
    }
}

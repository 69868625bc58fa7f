package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Duplicate Tiles packet. Its body is kept
 * as it was read.
 */
public class MRFDuplicateTiles extends MRFBodyPacket
{
    /**
     * Create a new Duplicate Tiles packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Duplicate Tiles packet.
     */
    public MRFDuplicateTiles(byte[] packetData)
    {
        super(MRFPacket.MRF_DUPLICATE_TILES, packetData);
    }
}

package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Text Data packet. Its body is kept
 * as it was read.
 */
public class MRFTextData extends MRFBodyPacket
{
    /**
     * Create a new Text Data packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Text Data packet.
     */
    public MRFTextData(byte[] packetData)
    {
        super(MRFPacket.MRF_TEXT_DATA, packetData);
    }
}

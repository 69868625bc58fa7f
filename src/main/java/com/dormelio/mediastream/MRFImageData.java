package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Image Data packet. Its body is kept
 * as it was read.
 */
public class MRFImageData extends MRFBodyPacket
{
    /**
     * Create a new Image Data packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing an Image Data packet.
     */
    public MRFImageData(byte[] packetData)
    {
        super(MRFPacket.MRF_IMAGE_DATA, packetData);
    }
}

package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Image Control packet. Its body is kept
 * as it was read.
 */
public class MRFImageControl extends MRFBodyPacket
{
    /**
     * Create a new Image Control packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing an Image Control packet.
     */
    public MRFImageControl(byte[] packetData)
    {
        super(MRFPacket.MRF_IMAGE_CONTROL, packetData);
    }
}

package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Audio Data packet. Its body is kept
 * as it was read.
 */
public class MRFAudioData extends MRFBodyPacket
{
    /**
     * Create a new Audio Data packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing an Audio Data packet.
     */
    public MRFAudioData(byte[] packetData)
    {
        super(MRFPacket.MRF_AUDIO_DATA, packetData);
    }
}

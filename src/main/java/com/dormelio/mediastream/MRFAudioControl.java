package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Audio Control packet. Its body is kept
 * as it was read.
 */
public class MRFAudioControl extends MRFBodyPacket
{
    /**
     * Create a new Audio Control packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing an Audio Control packet.
     */
    public MRFAudioControl(byte[] packetData)
    {
        super(MRFPacket.MRF_AUDIO_CONTROL, packetData);
    }
}

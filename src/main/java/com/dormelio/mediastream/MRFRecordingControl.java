package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Recording Control packet. Its body is kept
 * as it was read.
 */
public class MRFRecordingControl extends MRFBodyPacket
{
    /**
     * Create a new Recording Control packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Recording Control packet.
     */
    public MRFRecordingControl(byte[] packetData)
    {
        super(MRFPacket.MRF_RECORDING_CONTROL, packetData);
    }
}

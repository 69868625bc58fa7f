package com.dormelio.mediastream;

/**
 * Class to represent a <code>MRFile</code> Condition Feed packet. Its body is kept
 * as it was read.
 */
public class MRFConditionFeed extends MRFBodyPacket
{
    /**
     * Create a new Condition Feed packet from a <code>byte</code> array.
     *
     * @param   packetData  Data representing a Condition Feed packet.
     */
    public MRFConditionFeed(byte[] packetData)
    {
        super(MRFPacket.MRF_CONDITION_FEED, packetData);
    }
}

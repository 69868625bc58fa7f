package com.dormelio.mediastream;

/**
 * Receives the <code>MRFPacket</code>s that an <code>MRFile</code>
 * consumes.
 *
 * @see     MRFile#addPacketListener(PacketListener)
 */
public interface PacketListener
{
    /**
     * Called once for each packet consumed from the <code>MRFile</code>.
     *
     * @param   packet  The packet just consumed.
     */
    void onMRFPacket(MRFPacket packet);
}

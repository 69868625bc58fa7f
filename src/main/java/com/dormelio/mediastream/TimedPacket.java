package com.dormelio.mediastream;

/**
 * A packet that carries a media time, in milliseconds.
 */
public interface TimedPacket
{
    /**
     * Get the media time of this packet.
     *
     * @return  The time in milliseconds.
     */
    long getTime();

    /**
     * Set the media time of this packet.
     *
     * @param   time    The time in milliseconds.
     */
    void setTime(long time);
}

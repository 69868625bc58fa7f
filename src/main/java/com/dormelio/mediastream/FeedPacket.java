package com.dormelio.mediastream;

/**
 * Marks a packet that describes a Feed.
 */
public interface FeedPacket
{
}

/*
 * A single-method contract for obtaining a Channel; each implementation decides how it is made.
 */
package com.melbedor.comet;

public interface IChannelAllocator {
    Channel allocate();
}

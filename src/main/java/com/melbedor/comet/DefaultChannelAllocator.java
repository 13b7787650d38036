/*
 * Creates a brand-new Channel on every allocate call.
 */
package com.melbedor.comet;

public class DefaultChannelAllocator implements IChannelAllocator {
    @Override
    public Channel allocate() {
        return new Channel();
    }
}

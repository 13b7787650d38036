package com.melbedor.comet;

/**
 * Where and how ICometClient subscribes: server host, port and command (the path, e.g. "stream"),
 * whether to use https, the callbacks, and the allocator that names the channel.
 */
public class ICometConf {

    public String host;
    public int port;
    public String command;
    public boolean ssl;
    public ICometCallback iCometCallback;
    public IChannelAllocator channelAllocator;
    public IConnectionCallback iConnectionCallback;

    public ICometConf(String host, int port, String command, ICometCallback iCometCallback,
                      IChannelAllocator channelAllocator, IConnectionCallback iConnectionCallback, boolean ssl) {
        this.host = host;
        this.port = port;
        this.command = command;
        this.iCometCallback = iCometCallback;
        this.channelAllocator = channelAllocator;
        this.iConnectionCallback = iConnectionCallback;
        this.ssl = ssl;
    }
}

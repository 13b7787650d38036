package com.melbedor.comet;

/**
 * A subscription: channel name, the token that authorises it and the sequence number of the next
 * message wanted. The client advances seq as messages arrive, so a reconnect resumes where the
 * stream stopped.
 */
public class Channel {

    public String cname;
    public String token;
    public int seq;

    public Channel() {
    }

    public Channel(String cname, String token, int seq) {
        this.cname = cname;
        this.token = token;
        this.seq = seq;
    }

    @Override
    public String toString() {
        return "Channel{cname=" + cname + ", seq=" + seq + "}";
    }
}

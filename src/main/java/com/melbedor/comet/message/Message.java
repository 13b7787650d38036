package com.melbedor.comet.message;

import com.google.gson.JsonElement;

/**
 * One frame of the comet stream (see ICometClient for the wire format).
 */
public class Message {

    /** Frame types. */
    public static final String TYPE_DATA = "data";
    public static final String TYPE_NOOP = "noop";
    public static final String TYPE_NEXT_SEQ = "next_seq";
    public static final String TYPE_UNAUTHORIZED = "401";
    /** Made by the client for a line that is not a frame; content holds the line. */
    public static final String TYPE_FORMAT_ERROR = "format_error";

    public String type;
    public String cname;
    public int seq;
    /**
     * For "data" frames, a Content (as a JSON object, or a string holding one); for errors, the
     * server's text.
     */
    public JsonElement content;

    public Message() {
    }

    public Message(String type, String cname, int seq, JsonElement content) {
        this.type = type;
        this.cname = cname;
        this.seq = seq;
        this.content = content;
    }

    @Override
    public String toString() {
        return "Message{type=" + type + ", cname=" + cname + ", seq=" + seq + ", content=" + content + "}";
    }

    /**
     * The business message of a "data" frame: id (unique, used to drop repeats), type (what the
     * app does with it) and body (type-specific JSON).
     */
    public static class Content {
        public String id;
        public int type;
        public JsonElement body;

        @Override
        public String toString() {
            return "Content{id=" + id + ", type=" + type + ", body=" + body + "}";
        }
    }
}

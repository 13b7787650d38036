package com.melbedor.comet;

/*
 * Wire format (HTTP streaming, icomet style) - what a server for this client serves.
 *
 * Request:  GET http[s]://<host>:<port>/<command>?cname=<channel>&seq=<seq>&token=<token>
 *           cname = the channel from the IChannelAllocator (the app uses "<prefix>_<userId>"),
 *           seq   = the sequence number of the next message wanted (0 at first),
 *           token = the push token. Parameters are URL-encoded.
 * Response: status 200 and a body that stays open, carrying one JSON object per line ('\n'):
 *   {"type":"data","cname":"c","seq":5,"content":{"id":"m1","type":1,"body":{...}}}
 *        a message. content is a Message.Content, as an object or as a string holding one (body
 *        likewise may be an object or a string holding JSON). The client then asks for seq 6.
 *   {"type":"noop","cname":"c","seq":5}      keep-alive; send one at least every 30 s (the client
 *        gives up on a stream that is silent for READ_TIMEOUT_MS and reconnects).
 *   {"type":"next_seq","cname":"c","seq":9}  the next seq to ask for.
 *   {"type":"401","cname":"c","content":"token error"}  the token is not valid (an HTTP 401
 *        status means the same): the client asks ICometCallback.onUnAuthorizedErrorMsgArrived()
 *        for a new token and subscribes again with it.
 *   any other type (e.g. "404", "429", "error"): passed to ICometCallback.onErrorMsgArrived.
 *   A line that is not such an object goes to ICometCallback.onMsgFormatError.
 * The server may close the stream at any time; the client subscribes again from the current seq.
 *
 * Client life cycle: prepare(conf); connect() opens the stream on the client's own thread and calls
 * IConnectionCallback.onSuccess(); frames are read once comet() has been called (JobWorker calls it
 * from onSuccess). When the stream ends or fails: onDisconnect(), then before each new attempt
 * onReconnect(times) - true allows it (after a 1 s, 2 s, ... up to 10 s pause), false gives up with
 * onFail(..). A successful reconnection calls onReconnectSuccess(times), then onSuccess(). A failed
 * first connection calls onFail(..) and then also asks onReconnect(1). stopComet() stops reading;
 * stopConnect() closes everything and calls onStop(). All callbacks run on the client's thread.
 */

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melbedor.comet.message.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ICometClient {

    public static final int CONNECT_TIMEOUT_MS = 15_000;
    public static final int READ_TIMEOUT_MS = 90_000;
    private static final long RECONNECT_STEP_MS = 1_000;
    private static final long RECONNECT_MAX_MS = 10_000;
    /** Token refreshes in a row that the server still refuses before the attempt counts as failed. */
    private static final int MAX_TOKEN_REFRESHES = 3;

    private final Gson mGson = new Gson();
    /** OkHttp, whose cancel() ends a blocked read at once from any thread (the JDK's disconnect() waits for it). */
    private final OkHttpClient mHttp = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build();
    private final Object mLock = new Object();

    private ICometConf mConf;
    private Channel mChannel;
    private Thread mThread;
    private volatile Call mCall;
    private volatile Response mResponse;
    private volatile boolean mStopped;
    private volatile boolean mCometWanted;

    /** A "401" frame or status; carries the message for onErrorMsgArrived. */
    private static class UnauthorizedException extends IOException {
        final Message message;

        UnauthorizedException(Message message) {
            super("unauthorized");
            this.message = message;
        }
    }

    public void prepare(ICometConf conf) {
        mConf = conf;
        mChannel = null;
    }

    /**
     * Opens the subscription on a new thread; does nothing while one is running.
     */
    public void connect() {
        if (mConf == null) {
            throw new IllegalStateException("prepare(ICometConf) first");
        }
        synchronized (mLock) {
            if (mThread != null && mThread.isAlive()) {
                return;
            }
            mStopped = false;
            mThread = new Thread(this::run, "ICometClient");
            mThread.setDaemon(true);
            mThread.start();
        }
    }

    /**
     * Starts (or keeps) reading frames from the open stream.
     */
    public void comet() {
        synchronized (mLock) {
            mCometWanted = true;
            mLock.notifyAll();
        }
    }

    /**
     * Stops reading frames and closes the stream; a later comet() subscribes again.
     */
    public void stopComet() {
        mCometWanted = false;
        closeConnection();
    }

    /**
     * Ends the client: closes the stream, cancels reconnection and calls onStop().
     */
    public void stopConnect() {
        Thread thread;
        synchronized (mLock) {
            if (mStopped) {
                return;
            }
            mStopped = true;
            mCometWanted = false;
            thread = mThread;
            mThread = null;
            mLock.notifyAll();
        }
        closeConnection();
        if (thread != null) {
            thread.interrupt();
        }
        IConnectionCallback callback = mConf != null ? mConf.iConnectionCallback : null;
        if (callback != null) {
            callback.onStop();
        }
    }

    private void run() {
        IConnectionCallback connCallback = mConf.iConnectionCallback;
        int attempts = 0;
        int tokenRefreshes = 0;
        while (!mStopped) {
            if (attempts > 0) {
                if (connCallback != null && !connCallback.onReconnect(attempts)) {
                    connCallback.onFail("reconnect refused after " + attempts + " attempt(s)");
                    return;
                }
                if (!pause(Math.min(attempts * RECONNECT_STEP_MS, RECONNECT_MAX_MS))) {
                    return;
                }
            }
            try {
                open();
            } catch (UnauthorizedException e) {
                if (refreshToken(e.message) && ++tokenRefreshes <= MAX_TOKEN_REFRESHES) {
                    continue;
                }
                tokenRefreshes = 0;
                if (attempts == 0 && connCallback != null) {
                    connCallback.onFail("unauthorized");
                }
                attempts++;
                continue;
            } catch (IOException | RuntimeException e) {
                if (mStopped) {
                    return;
                }
                if (attempts == 0 && connCallback != null) {
                    connCallback.onFail(String.valueOf(e.getMessage()));
                }
                attempts++;
                continue;
            }
            if (connCallback != null) {
                if (attempts > 0) {
                    connCallback.onReconnectSuccess(attempts);
                }
                connCallback.onSuccess();
            }
            attempts = 0;

            boolean unauthorized = false;
            try {
                if (waitForComet()) {
                    read();
                }
            } catch (UnauthorizedException e) {
                unauthorized = !mStopped && refreshToken(e.message) && ++tokenRefreshes <= MAX_TOKEN_REFRESHES;
            } catch (IOException | RuntimeException e) {
                // the stream ended or failed
            } finally {
                closeConnection();
            }
            if (mStopped) {
                return;
            }
            if (unauthorized) {
                // Same subscription with the new token, at once.
                continue;
            }
            tokenRefreshes = 0;
            if (!mCometWanted) {
                // stopComet: stay idle until comet() asks for frames again.
                if (!waitForComet()) {
                    return;
                }
                continue;
            }
            if (connCallback != null) {
                connCallback.onDisconnect();
            }
            attempts = 1;
        }
    }

    private void open() throws IOException {
        if (mChannel == null) {
            IChannelAllocator allocator = mConf.channelAllocator != null ? mConf.channelAllocator : new DefaultChannelAllocator();
            mChannel = allocator.allocate();
        }
        Call call = mHttp.newCall(new Request.Builder().url(buildUrl()).header("Accept", "application/json").build());
        mCall = call;
        Response response = call.execute();
        mResponse = response;
        int code = response.code();
        if (code == 401) {
            response.close();
            throw new UnauthorizedException(new Message(Message.TYPE_UNAUTHORIZED, mChannel.cname, mChannel.seq,
                    new JsonPrimitive("HTTP 401")));
        }
        if (code != 200) {
            response.close();
            throw new IOException("HTTP " + code);
        }
    }

    private String buildUrl() throws UnsupportedEncodingException {
        String host = mConf.host == null ? "" : mConf.host.replaceFirst("^https?://", "");
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        String command = mConf.command == null ? "" : mConf.command.replaceFirst("^/+", "");
        StringBuilder url = new StringBuilder(mConf.ssl ? "https://" : "http://").append(host);
        if (mConf.port > 0) {
            url.append(':').append(mConf.port);
        }
        url.append('/').append(command)
                .append("?cname=").append(encode(mChannel.cname))
                .append("&seq=").append(mChannel.seq)
                .append("&token=").append(encode(mChannel.token));
        return url.toString();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Reads frames until the stream ends (returns) or fails (throws).
     */
    private void read() throws IOException {
        Response response = mResponse;
        ResponseBody body = response == null ? null : response.body();
        if (body == null) {
            return;
        }
        String line;
        while (mCometWanted && !mStopped && (line = body.source().readUtf8Line()) != null) {
            if (!mCometWanted || mStopped) {
                return; // stopped while the line was awaited
            }
            dispatch(line);
        }
    }

    private void dispatch(String line) throws UnauthorizedException {
        String text = line.trim();
        if (text.isEmpty()) {
            return;
        }
        ICometCallback callback = mConf.iCometCallback;
        Message message;
        try {
            message = mGson.fromJson(text, Message.class);
        } catch (JsonParseException e) {
            message = null;
        }
        if (message == null || message.type == null) {
            if (callback != null) {
                callback.onMsgFormatError(new Message(Message.TYPE_FORMAT_ERROR, mChannel.cname, mChannel.seq,
                        new JsonPrimitive(text)));
            }
            return;
        }
        switch (message.type) {
            case Message.TYPE_DATA:
                mChannel.seq = message.seq + 1;
                Message.Content content = parseContent(message.content);
                if (callback != null) {
                    if (content == null) {
                        callback.onMsgFormatError(message);
                    } else {
                        callback.onDataMsgArrived(content);
                    }
                }
                break;
            case Message.TYPE_NEXT_SEQ:
                mChannel.seq = message.seq;
                if (callback != null) {
                    callback.onMsgArrived(message);
                }
                break;
            case Message.TYPE_NOOP:
                if (callback != null) {
                    callback.onMsgArrived(message);
                }
                break;
            case Message.TYPE_UNAUTHORIZED:
                throw new UnauthorizedException(message);
            default:
                if (callback != null) {
                    callback.onErrorMsgArrived(message);
                }
                break;
        }
    }

    private Message.Content parseContent(JsonElement element) {
        try {
            JsonElement json = unwrap(element);
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            Message.Content content = mGson.fromJson(json, Message.Content.class);
            content.body = unwrap(content.body);
            return content;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * JSON null becomes null; a string that holds a JSON object or array becomes that object or
     * array; anything else stays as it is.
     */
    private static JsonElement unwrap(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString().trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    return JsonParser.parseString(text);
                } catch (JsonParseException e) {
                    return element;
                }
            }
        }
        return element;
    }

    /**
     * Asks the callback for a new token; false (after telling onErrorMsgArrived) when there is none.
     */
    private boolean refreshToken(Message message) {
        ICometCallback callback = mConf.iCometCallback;
        String token = callback != null ? callback.onUnAuthorizedErrorMsgArrived() : null;
        if (token == null || token.isEmpty()) {
            if (callback != null) {
                callback.onErrorMsgArrived(message);
            }
            return false;
        }
        mChannel.token = token;
        return true;
    }

    /**
     * Blocks until comet() is called; false when the client is stopped instead.
     */
    private boolean waitForComet() {
        synchronized (mLock) {
            while (!mCometWanted && !mStopped) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return !mStopped;
        }
    }

    /**
     * Sleeps between attempts; false when the client is stopped meanwhile.
     */
    private boolean pause(long millis) {
        synchronized (mLock) {
            long end = System.currentTimeMillis() + millis;
            long left = millis;
            while (!mStopped && left > 0) {
                try {
                    mLock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
                left = end - System.currentTimeMillis();
            }
            return !mStopped;
        }
    }

    private void closeConnection() {
        Call call = mCall;
        Response response = mResponse;
        mCall = null;
        mResponse = null;
        if (call != null) {
            call.cancel();
        }
        if (response != null) {
            response.close();
        }
    }
}

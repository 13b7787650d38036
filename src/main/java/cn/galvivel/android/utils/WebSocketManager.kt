package cn.galvivel.android.utils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

open class WebSocketManager {

    private var mWebSocket: WebSocket? = null
    /**
     * A ping every 2 s means a missed pong fails the socket through onFailure. The 5 s timeouts
     * bound connecting and each read or write.
     */
    private val mOkHttpClient: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .connectTimeout(5, TimeUnit.SECONDS)
        .pingInterval(2, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * 建立连接 参数为WebSocket连接地址
     * @param url
     */
    open fun connect(url: String) {
        // Cancel drops any queued messages on the old socket at once. Only the newest socket is
        // kept, and its listener keeps receiving callbacks.
        mWebSocket?.cancel()

        val request = Request.Builder().url(url).build()

        mWebSocket = mOkHttpClient.newWebSocket(request, SocketListener())
    }

    /**
     * 发送消息 参数为发送的消息字符串
     * @param message
     */
    open fun sendMessage(message: String) {
        // Silently does nothing before connect. OkHttp's send returns false when the socket is
        // closing or its queue is full, and that result is ignored here.
        mWebSocket?.send(message)
    }

    /**
     * 发送消息 参数为发送的ByteString二进制消息
     * @param data
     */
    open fun sendMessage(data: ByteString) {
        mWebSocket?.send(data)
    }

    /**
     * 关闭连接 code为关闭返回码，正常关闭应该是1000
     * @param code
     * @param reason
     */
    open fun close(code: Int, reason: String?) {
        // OkHttp rejects invalid close codes and reasons over 123 UTF-8 bytes by throwing, as RFC
        // 6455 requires.
        mWebSocket?.close(code, reason)
    }

    companion object {
        /**
         * Created once, even under concurrent first access. Instances built directly have their
         * own client and socket.
         */
        val INSTANCE: WebSocketManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebSocketManager()
        }
    }

    /**
     * Callbacks run on OkHttp's threads, not the main thread.
     */
    private inner class SocketListener : WebSocketListener() {
        /**
         * Invoked when a web socket has been accepted by the remote peer and may begin transmitting messages.
         */

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            // Reading the body consumes it, so nothing else can read it afterwards.
            loge("onOpen response=${response.body()?.string()}")
        }

        /**
         * Invoked when both peers have indicated that no more messages will be transmitted and the connection has been successfully released.
         * No further calls to this listener will be made.
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            //onClosed接收服务器返回码和原因等
            loge("onClosed code=$code  reason=$reason")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            //onClosing接收服务器返回码和原因等
            loge("onClosing code=$code  reason=$reason")

        }

        /**
         * 连接失败
         * @param webSocket
         * @param t
         * @param response
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            //onFailure接收服务器返回的Response和异常对象t
            loge("onFailure 错误=${t.message}  响应=${response?.body()?.string()}")
        }

        /**
         * Invoked when a text (type 0x1) message has been received.
         * @param webSocket
         * @param text
         */
        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)

            //onMessage是接收服务端的数据的回调
            loge("onMessage text=$text")

        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            loge("onMessage bytes=$bytes")
        }

    }

}

/*
 * Streams events to a WebSocket server. The constructor starts connecting, and webSocket is set
 * only in onOpen; log and send use it. Before onOpen, and after close, onClosing or onFailure
 * clears it, events are dropped silently. Each event is serialized by Gson, wrapped in a LogEvent
 * with a fresh UUID and serialized again, so it travels as a JSON string inside the outer JSON.
 * Incoming text or binary frames are parsed as JSON, and only the handshake type is recognized.
 */
package com.calletro.plugin.xray.sinks

import android.util.Log
import com.calletro.util.APLogger
import com.calletro.xray.core.ISink
import com.calletro.xray.ui.utility.GsonHolder
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import app.event.Event
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject

class WebSocketSink(url: String) : WebSocketListener(), ISink, Closeable {
    /**
     * Wire values of the type field; findByValue and fromString return null for any string not
     * listed.
     */
    enum class MessageType(val value: String) {
        @SerializedName("event") event("event"),
        @SerializedName("handshake") handshake("handshake");

        companion object {
            fun findByValue(type: String) = values().firstOrNull { t -> t.value == type }
            @JvmStatic
            fun fromString(string: String) = findByValue(string)
        }
    }

    /**
     * event holds already serialized JSON, so it is escaped as a string field; type defaults to
     * event, the only value log sends.
     */
    data class LogEvent(
            @SerializedName("id") val id: String,
            @SerializedName("event") val event: String,
            @SerializedName("type") val type: MessageType = MessageType.event)

    companion object {
        private const val TAG = "WebSocketSink"

        @JvmField
        val gson: Gson = GsonHolder.gson
    }

    @JvmField
    var webSocket: WebSocket? = null

    init {
        connect(url)
    }

    /**
     * A read timeout of zero turns the read timeout off, so an idle socket is not dropped while
     * waiting for frames; each call builds a new client.
     */
    fun connect(url: String) {
        val client = OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build()

        val request = Request.Builder()
                .url(url)
                .build()

        client.newWebSocket(request, this)

        // Shut down the dispatcher's executor service.
        client.dispatcher().executorService().shutdown()
    }

    /**
     * Clearing the field before closing stops log from sending on a closing socket; 1000 is the
     * normal-closure code.
     */
    override fun close() {
        webSocket?.run {
            webSocket = null
            close(1000, "Close by client")
        }
    }

    /**
     * Answers the server's close with a normal close and stops any further sends.
     */
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        this@WebSocketSink.webSocket = null
        APLogger.debug(TAG, "Closing: $code $reason")
        webSocket.close(1000, null)
    }

    /**
     * A frame with no type or an unknown one gives null and falls into the error branch; malformed
     * JSON throws, and the onMessage callers catch it.
     */
    fun handleMessage(message: String) {
        val rawMessage = JSONObject(message)
        val typeName = rawMessage.optString("type")
        val type = MessageType.findByValue(typeName)
        if (type == MessageType.handshake) {
            Log.i(TAG, "Handshake received")
        } else {
            Log.e(TAG, "Unhandled message type $type")
        }
    }

    fun send(message: String) {
        webSocket?.run {
            if (!send(message)) {
                Log.e(TAG, "Send failed")
            }
        }
    }

    override fun log(event: Event) {
        // With no open socket, the event is dropped without an error.
        webSocket ?: return
        try {
            val json = gson.toJson(event)
            val id = UUID.randomUUID().toString()
            val logEvent = gson.toJson(LogEvent(id, json))
            send(logEvent)
        } catch (e:Exception){
            Log.e(TAG, "Failed to send event", e)
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        this.webSocket = null
        APLogger.error(TAG, "Error", t)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        this.webSocket = webSocket
        APLogger.debug(TAG, "WebSocket connected")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        Log.d(TAG, "onMessage string: $text")
        try {
            handleMessage(text)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse message", e)
        }
    }

    /**
     * Binary frames are decoded as UTF-8 and then handled the same way as text frames.
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        Log.d(TAG, "onMessage bytes $bytes")
        try {
            handleMessage(bytes.utf8())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse message", e)
        }
    }
}

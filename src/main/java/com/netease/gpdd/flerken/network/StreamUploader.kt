/*
 * Sends an InputStream to an HTTPS endpoint as a chunked POST and returns the server's status,
 * message, headers and body as a Response. upload sets up the connection first, then copies the
 * body in 16384-byte blocks, then reads the reply. The connection is disconnected in finally,
 * whether the call returns or throws. Read failures on the caller's stream surface as
 * InputReadError, kept apart from network IOExceptions.
 */
package com.netease.gpdd.flerken.network

import response.Response
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

object StreamUploader {

    /**
     * 上传数据到服务端
     *
     * @param url 服务端Url
     * @param headers 要发送的Http头信息
     * @param body 要发送的数据
     * @param connectTimeout 连接超时时间
     * @param readTimeout 读取超时时间
     * @return 服务端的通信结果
     * @throws SecurityException 请求该Url没有权限
     * @throws InputReadError 从 [body] 中读取数据失败
     * @throws IOException 网络相关的IO异常。服务端不一定会返回任何非空响应。
     */
    @Throws(InputReadError::class, IOException::class, SecurityException::class)
    fun upload(
        url: String,
        headers: Map<String, String>,
        body: InputStream,
        connectTimeout: Int,
        readTimeout: Int,
    ): Response {
        // Any other scheme fails with IllegalArgumentException before a connection is opened; the
        // HttpsURLConnection cast below depends on an https URL.
        require(url.startsWith("https://")) { "protocol not supported: $url" }

        val conn = URL(url).openConnection() as HttpsURLConnection
        try {
            with (conn) {
                requestMethod = "POST"
                this.connectTimeout = connectTimeout
                this.readTimeout = readTimeout
                setRequestProperty("Accept-Charset", "UTF-8")
                setRequestProperty("User-Agent", "Flerken SDK - Android")
                setRequestProperty("Connection", "Keep-Alive")
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Transfer-Encoding", "chunked")
                // Caller headers are applied after the defaults, so a caller key with the same
                // name replaces the default value.
                for ((key, value) in headers) {
                    setRequestProperty(key, value)
                }
                // Streaming mode sends each block as written instead of buffering the whole body
                // in memory first.
                setChunkedStreamingMode(16384)
                doInput = true
                doOutput = true
                useCaches = false
            }

            val outputStream = try {
                conn.outputStream!!
            } catch (e: NullPointerException) {
                // we are accessing system DNS API here
                throw IOException("System DNS lookup failure")
            }

            outputStream.use {
                val buf = ByteArray(16384)
                while (true) {
                    // Only failures of the caller's stream are wrapped; a failed write propagates
                    // as a plain IOException.
                    val readLen = try {
                        body.read(buf)
                    } catch (e: IOException) {
                        throw InputReadError("Unable to read the input stream", e)
                    }
                    when {
                        readLen <= -1 -> break
                        // A zero-length read writes nothing and reads again; end of stream ends
                        // the copy and closes the output.
                        readLen == 0 -> continue
                        readLen > 0 -> outputStream.write(buf, 0, readLen)
                    }
                }
            }

            // On an HTTP error status, HttpsURLConnection throws IOException here, so such replies
            // never become a Response.
            val respBody = conn.inputStream.readBytes()
            return Response(conn.responseCode, conn.responseMessage, conn.headerFields, respBody)
        } finally {
            conn.disconnect()
        }
    }
}

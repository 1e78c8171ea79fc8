/*
 * Builds uploaders that send a local image, optionally compressed first, to a storage bucket.
 * getUploader returns a BucketUploader. Its upload only queues send on ThreadPool's I/O executor.
 * send reads the whole file, streams it in 64 KB chunks while reporting progress, then turns the
 * HTTP answer into onSuccess or onFailure. The connection is closed in every case.
 */
package com.netease.android.cloudgame.network

import app.threadpool.ThreadPool
import com.netease.android.cloudgame.utils.ImageUtils
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Gives the uploader of a storage bucket ("cg-image"). An upload is a POST of the file's bytes to
 * "<api base>/upload/<bucket>" with the token in the "X-Upload-Token" header; the server answers
 * {"url": "<download url>"}.
 */
object HttpClients {

    /** With [compress] the image is first shrunk as ImageUtils.compressImage does. */
    @JvmStatic
    @JvmOverloads
    fun getUploader(bucket: String, compress: Boolean = false): ImageUploader = BucketUploader(bucket, compress)

    /**
     * Holds only the bucket name and the compress flag, so one instance can serve any number of
     * uploads.
     */
    private class BucketUploader(private val bucket: String, private val compress: Boolean) : ImageUploader {

        // Returns at once, so every callback method runs on the I/O thread.
        override fun upload(path: String, token: String, callback: ImageUploader.UploadCallback) {
            ThreadPool.instance.executeIo(Runnable { send(path, token, callback) })
        }

        private fun send(path: String, token: String, callback: ImageUploader.UploadCallback) {
            var conn: HttpURLConnection? = null
            try {
                // When compressImage yields null, the original file at path is uploaded.
                val file = (if (compress) ImageUtils.compressImage(path) else null) ?: File(path)
                val bytes = file.readBytes()
                conn = URL(ApiUrls.buildUrl("/upload/$bucket")).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = 5000
                conn.readTimeout = 30000
                conn.setRequestProperty("X-Upload-Token", token)
                conn.setRequestProperty("Content-Type", "application/octet-stream")
                // The body is streamed without being buffered, and exactly bytes.size bytes must
                // be written.
                conn.setFixedLengthStreamingMode(bytes.size)
                conn.outputStream.use { out ->
                    val chunk = 64 * 1024
                    var sent = 0
                    while (sent < bytes.size) {
                        val n = minOf(chunk, bytes.size - sent)
                        out.write(bytes, sent, n)
                        sent += n
                        // Example: a 153600-byte file goes as 65536, 65536 and 22528 bytes,
                        // reporting 42, 85 and 100. An empty file writes nothing and reports no
                        // progress.
                        callback.onProgress(path, sent * 100 / bytes.size)
                    }
                }
                val code = conn.responseCode
                if (code in 200..299) {
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    callback.onSuccess(path, JSONObject(body).optString("url"))
                } else {
                    // errorStream can be null, in which case the failure message is null.
                    val body = conn.errorStream?.bufferedReader()?.use { it.readText() }
                    callback.onFailure(path, code, body)
                }
            } catch (e: Exception) {
                // Read, connect and JSON-parse errors all end here with RESPONSE_FAILED and the
                // exception's message.
                callback.onFailure(path, SimpleHttp.ErrorCodes.RESPONSE_FAILED, e.message)
            } finally {
                conn?.disconnect()
            }
        }
    }
}

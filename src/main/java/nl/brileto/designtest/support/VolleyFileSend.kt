/*
 * Builds a multipart/form-data POST body in memory for Volley: each param becomes a text part, the
 * file follows as the part named file, and a closing boundary ends it. Progress is reported while
 * the file's bytes are copied into that buffer, when Volley asks for the body, not while sending.
 * The reply is decoded with the charset from the response headers and passed to the listener.
 */
package nl.brileto.designtest.support

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLConnection
import java.nio.charset.Charset
import java.util.UUID
import nl.brileto.designtest.UploadProgressListener

/**
 * Multipart upload of [file] (part "file") with [params] as form fields; answers with the response body.
 * The progress is reported while the file is written into the request body.
 */
class VolleyFileSend(
        url: String,
        errorListener: Response.ErrorListener,
        private val listener: Response.Listener<String>,
        private val file: File,
        private val fileLength: Long,
        private val mimeType: String?,
        private val params: Map<String, String>,
        private val filename: String,
        private val progressListener: UploadProgressListener
) : Request<String>(Request.Method.POST, url, errorListener) {

    /**
     * A random boundary per request, so it is very unlikely to occur inside the params or the
     * file.
     */
    private val boundary = "----" + UUID.randomUUID().toString()

    override fun getBodyContentType(): String = "multipart/form-data; boundary=$boundary"

    override fun getBody(): ByteArray {
        val out = ByteArrayOutputStream()
        fun write(text: String) = out.write(text.toByteArray(Charsets.UTF_8))

        params.forEach { (name, value) ->
            write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
        }

        // The given MIME type wins; otherwise one is guessed from the file name, with
        // application/octet-stream as the last resort.
        val type = mimeType ?: URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$filename\"\r\nContent-Type: $type\r\n\r\n")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var transferred = 0L
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                out.write(buffer, 0, read)
                transferred += read
                // Percent uses the given fileLength, not the bytes read so far in total: 4096 of
                // 8192 gives 50; a fileLength of 0 or less reports 100 on each chunk.
                progressListener.onProgress(transferred, if (fileLength > 0) (transferred * 100 / fileLength).toInt() else 100)
            }
        }
        write("\r\n--$boundary--\r\n")

        return out.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        val body = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: String) {
        listener.onResponse(response)
    }
}

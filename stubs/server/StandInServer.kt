// Stand-in for the app's backend (the server at R.string.server_url that RestClient, the links and the
// cache workers talk to). Answers from a content folder (users.json, authenticate.json, paths/<path>.json,
// files/<path> such as images) and from what each session posted. Standalone: main(port, content folder).
package nl.brileto.designtest.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class StandInServer(port: Int = 8080, val content: File = File("stubs/server/content")) {

    class Session(val token: String, val values: MutableMap<String, String>) {
        val deleted = mutableSetOf<String>()
        val uploads = mutableListOf<String>()
    }

    private class Part(val name: String, val file: Boolean, val type: String, val bytes: ByteArray)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val sessions = mutableMapOf<String, Session>()
    private val uploads = mutableMapOf<Int, Pair<String, ByteArray>>()

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/"

    fun start() = apply {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        var code = 200
        val answer = try {
            answer(ex)
        } catch (e: Exception) {
            code = 500
            JSONObject().put("message", e.toString())
        }
        val (type, bytes) = when (answer) {
            is Pair<*, *> -> answer.first as String to answer.second as ByteArray
            is String -> "text/plain; charset=utf-8" to answer.toByteArray()
            else -> "application/json; charset=utf-8" to answer.toString().toByteArray()
        }
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(ex: HttpExchange): Any {
        val uri = ex.requestURI // a "//v3/..." target parses with "v3" as the authority
        val path = "${uri.rawAuthority ?: ""}/${uri.rawPath ?: ""}".split('/')
                .filter { it !in setOf("", ".", "..") }.joinToString("/") { URLDecoder.decode(it, "UTF-8") }
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val parts = if ("multipart/" in type) multipart(body, type.substringAfter("boundary=").trim('"')) else emptyList()
        val p = form(uri.rawQuery ?: "") + fields(body, type, parts)
        val s = sessions[p["token"]]
        val base = "http://${ex.requestHeaders.getFirst("Host")}/"
        val posted = p.filterKeys { it !in SENT_ALWAYS }
        return when {
            path == "v3/view/authenticate" -> authenticate(p, s, base)
            path == "v3/view/resetpassword" -> login(users().optJSONObject("guest") ?: JSONObject(), base, path)
            path.startsWith("uploads/") -> uploads[path.substringAfter('/').toInt()] ?: fail("Onbekend bestand.")
            File(content, "files/$path").isFile -> (URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream") to File(content, "files/$path").readBytes()
            path == "v3/view/environments/search" -> answerOf("v3/view/environments", s, base)!!.also { a ->
                a.put("results", JSONArray(a.getJSONArray("results").items().filter { r ->
                    listOf("title", "subtitle").any { (r as JSONObject).optString(it).contains(p["q"] ?: "", true) }
                }))
            }
            s == null && path !in OPEN -> fail("Je bent niet ingelogd.")
            path == "v3/upload" -> upload(s!!, base, parts.firstOrNull { it.file } ?: Part("", true, type, body))
            path == "v3/offline" -> offline(s!!, base, JSONObject(String(body).ifBlank { "{}" }))
            path == "v3/offline/images" -> images(s!!, base)
            else -> {
                s?.values?.putAll(posted)
                val payment = path.startsWith("v3/payment/")
                val a = answerOf(path, s, base) ?: if (ex.requestMethod == "GET" && !payment) return fail("De pagina $path bestaat niet.")
                        else JSONObject().put("status", 1)
                if (ex.requestMethod == "DELETE" && a.optInt("status") == 1) s?.deleted?.add(path) // a refused delete keeps it
                if (ex.requestMethod != "GET" && posted.isNotEmpty()) {
                    a.put("result", JSONObject().apply { posted.forEach { (k, v) -> put(k, v.toBooleanStrictOrNull() ?: v) } })
                }
                // no payment is ever made here
                if (payment) a.put("paid", false).put("payment_status", "unpaid") else a
            }
        }
    }

    private fun authenticate(p: Map<String, String>, s: Session?, base: String): JSONObject {
        val users = users()
        val list = users.optJSONArray("users").items().map { it as JSONObject }
        val user = when (val type = p["logintype"]) {
            null -> return s?.let { payload(it, base) } ?: fail("Je sessie is verlopen, log opnieuw in.")
            "user" -> list.find { it.optString("username") == p["username"] && it.optString("password") == p["password"] }
                    ?: return fail("Onjuiste gebruikersnaam of wachtwoord.")
            "qr" -> list.find { it.optString("qr") == p["qr"] } ?: return fail("Deze QR-code is onbekend.")
            "citizen" -> postal(p["username"] ?: "").let { code ->
                if (users.optJSONArray("postal_codes").items().any { postal(it.toString()) == code }) JSONObject().put("name", code)
                else return fail("Deze postcode is onbekend.")
            }
            // a sign-in service: accepted as given
            "facebook" -> p["userid"]?.takeIf { it.isNotBlank() }?.let { JSONObject().put("name", "Facebook").put("facebook_id", it) }
                    ?: return fail("Inloggen met Facebook is mislukt.")
            "guest" -> users.optJSONObject("guest") ?: return fail("Inloggen als gast is niet mogelijk.")
            else -> return fail("Onbekend logintype $type.")
        }
        return login(user, base)
    }

    private fun login(user: JSONObject, base: String, page: String? = null): JSONObject {
        val values = user.keys().asSequence().filter { it != "password" }.associateWith { user.get(it).toString() }.toMutableMap()
        values["chat_token"] = UUID.randomUUID().toString()
        val s = Session(UUID.randomUUID().toString(), values)
        sessions[s.token] = s
        return payload(s, base, page)
    }

    private fun payload(s: Session, base: String, page: String? = null): JSONObject {
        val a = render("authenticate.json", s, base)
        page?.let { a.put("page", it) }
        for (k in listOf("page", "navigation")) (a.opt(k) as? String)?.let {
            a.put(k, answerOf(it, s, base)?.optJSONObject("page") ?: return fail("De pagina $it bestaat niet."))
        }
        return a.put("status", 1).put("session", JSONObject().put("token", s.token))
    }

    // The answer stored for a path, with the session's values filled in and hashes computed from the result
    private fun answerOf(path: String, s: Session?, base: String): JSONObject? {
        if (!File(content, "paths/$path.json").isFile) return null
        val a = render("paths/$path.json", s, base)
        a.optJSONObject("page")?.let { page ->
            for (k in listOf("groups", "bottom_widgets")) page.optJSONArray(k).items().forEach { g ->
                g as JSONObject
                val kept = g.optJSONArray("widgets").items().filterNot { w ->
                    s?.deleted?.any { "\"intern-widget-delete:$it\"" in w.toString().replace("\\/", "/") } == true
                }
                kept.forEach { w -> hash(w as JSONObject) }
                hash(g.put("widgets", JSONArray(kept)))
            }
            a.put("hash", sha(page.toString()))
            if (!page.has("hash")) page.put("hash", a.getString("hash"))
        }
        return if (a.has("status")) a else a.put("status", 1) // an answer in the content may refuse
    }

    private fun upload(s: Session, base: String, file: Part): JSONObject {
        val id = uploads.size + 1
        uploads[id] = file.type to file.bytes
        s.uploads += "${base}uploads/$id"
        return JSONObject().put("status", 1).put("upload", s.uploads.last()).put("image_id", id)
    }

    private fun paths() = File(content, "paths").walk().filter { it.isFile && it.extension == "json" }
            .map { it.relativeTo(File(content, "paths")).invariantSeparatorsPath.removeSuffix(".json") }

    // NDJSON of the pages whose hash differs from the one the app sent
    private fun offline(s: Session, base: String, known: JSONObject) = paths().mapNotNull { key ->
        answerOf(key, s, base)?.takeIf { it.has("page") && it.getString("hash") != known.optString(key) }
                ?.let { JSONObject().put("key", key).put("hash", it.getString("hash")).put("content", it).toString() }
    }.joinToString("\n")

    private fun images(s: Session, base: String): JSONArray {
        val found = s.uploads.toMutableSet()
        fun scan(v: Any?, key: String) {
            when (v) {
                is JSONObject -> v.keys().forEach { scan(v.get(it), it) }
                is JSONArray -> v.items().forEach { scan(it, key) }
                is String -> if ("image" in key && v.startsWith("http")) found += v
            }
        }
        paths().forEach { scan(answerOf(it, s, base)?.opt("page"), "") }
        return JSONArray(found)
    }

    private fun render(name: String, s: Session?, base: String) = JSONObject(File(content, name).readText()
            .replace("{base}", base)
            .replace(Regex("\\{\\{(\\w+)}}")) { JSONObject.quote(s?.values?.get(it.groupValues[1]) ?: "").drop(1).dropLast(1) })

    private fun users() = JSONObject(File(content, "users.json").readText())

    private fun fail(message: String) = JSONObject().put("status", 2).put("message", message)

    private fun hash(o: JSONObject) {
        if (!o.has("hash") && !o.has("id")) o.put("hash", sha(o.toString()))
    }

    private fun sha(text: String) = MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun postal(code: String) = code.filterNot { it.isWhitespace() }.uppercase()

    private fun JSONArray?.items(): List<Any> = if (this == null) emptyList() else (0 until length()).map { get(it) }

    private fun form(query: String) = query.split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun fields(body: ByteArray, type: String, parts: List<Part>): Map<String, String> {
        val text = String(body).trim()
        return when {
            parts.isNotEmpty() -> parts.filter { !it.file }.associate { it.name to String(it.bytes, Charsets.UTF_8) }
            text.startsWith("{") -> JSONObject(text).let { o -> o.keys().asSequence().associateWith { o.get(it).toString() } }
            "urlencoded" in type -> form(text)
            else -> emptyMap()
        }
    }

    private fun multipart(body: ByteArray, boundary: String) = String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { raw ->
        val head = raw.substringBefore("\r\n\r\n", "").takeIf { it.isNotBlank() } ?: return@mapNotNull null
        Part(Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: "", "filename=" in head,
                Regex("Content-Type: *(.+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)?.trim() ?: "application/octet-stream",
                raw.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }

    companion object {
        private val OPEN = setOf("v3/view/startup", "v3/view/environments")
        private val SENT_ALWAYS = setOf("version", "os-version", "lang", "usertype", "uuid", "h", "timezone", "token",
                "container_token", "refresh", "no_logging", "verbose")
    }
}

fun main(args: Array<String>) {
    val server = StandInServer(args.getOrNull(0)?.toInt() ?: 8080, File(args.getOrNull(1) ?: "stubs/server/content")).start()
    println("Stand-in backend at ${server.url}, content ${server.content}")
}

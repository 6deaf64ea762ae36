// Stand-in of the back-office API for running and testing the app: HTTP server, tokens, reply shapes and action routing.
package com.calvanor.finpro.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** expired: the whole reply for an unknown or stale token, in the shape the action's parser reads. */
class Action(val expired: Any, val open: Boolean = false, val run: (Call) -> Any)

class Call(val api: ApiServer, val user: User, val body: JsonElement) {
    val data: Data get() = api.data
    fun s(key: String): String {
        val v = (body as? JsonObject)?.get(key) ?: return ""
        return if (v.isJsonNull) "" else if (v.isJsonPrimitive) v.asString else v.toString()
    }
    fun params(): Map<String, String> = (body as? JsonObject)?.keySet()?.associateWith { s(it) } ?: emptyMap()
}

typealias Json = LinkedHashMap<String, Any?>

fun json(vararg kv: Pair<String, Any?>): Json = linkedMapOf(*kv)

fun sr(error: Boolean, response: String, u: User? = null) = json(
    "error" to error, "category" to (u?.category ?: ""), "response" to response,
    "userType" to (u?.type ?: ""), "userTask" to (u?.task ?: "")
)

/** A template with every key of a parser: tokenExpired true, the given keys empty, then extras. */
fun blank(keys: String, vararg extra: Pair<String, Any?>): Json =
    json("tokenExpired" to true).apply { keys.split(",").forEach { put(it, "") }; putAll(extra) }

val SR_EXPIRED = sr(true, "Token Expired").apply { put("tokenExpired", true) }
val CUSTOMER = blank("initialId,company,customerCode,customerName,email,phoneNo,address,amount")
val ROUTE = blank("routeId,routeName")
val ORDER = blank("orderNo,orderDate,partyName,itemCount,amount,status,user,remarks", "details" to emptyList<Any>())
val ITEM = blank("initialId,itemCode,itemName,rateControl,scheme,manfacturer,manfacturerName,unit,stock,salesRate,showStock,stockColor,pack,packageDetails", "allowNegative" to false)
val COMPANY = blank("companyCode,companyName,companyEmail,contactPerson,contactPerson2,phoneNo,phoneNo2,requestStatus", "registeredCount" to 0, "allowNegativeStock" to false)
val LISTITEM = blank("id,id2,caption")
val ROW = blank((1..14).joinToString(",") { "data$it" }, "total" to false)
val NOTE = blank("message,notificationCode")
val PROFILE = blank("userName,address,email,phoneNo")
val SYNC = blank("fromDate,toDate,lastSyncDate")

/** Actions whose reply is a ServerResponse, a list of `t`-shaped objects, or one `t`-shaped object. */
fun resp(run: (Call) -> Any) = Action(SR_EXPIRED, run = run)
fun list(t: Json, run: (Call) -> Any) = Action(listOf(t), run = run)
fun obj(t: Json, run: (Call) -> Any) = Action(t, run = run)

fun li(id: String, caption: String, id2: String = "") = json("tokenExpired" to false, "id" to id, "id2" to id2, "caption" to caption)
fun rowJson(r: Row) = json("tokenExpired" to false, "total" to r.total).apply { r.cells.forEachIndexed { i, c -> put("data${i + 1}", c) } }

class ApiServer(seed: File = File("stubs/server/seed.json")) {
    val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    /** The in-memory data: seeded at construction, changed by the write actions. */
    val data: Data = gson.fromJson(seed.readText(), Data::class.java)
    val actions: Map<String, Action> = accountActions() + agentActions() + companyActions() + listActions() + reportActions()
    private val tokens = mutableMapOf<String, String>()
    private val lock = Any()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** Binds 127.0.0.1 (port 0: a free one) and gives the base url to use as the app's page. */
    fun start(port: Int = 0): String {
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        srv.createContext("/api/Mobile/") { ex -> handleApi(ex) }
        srv.createContext("/Report/DownloadReport") { ex -> handlePdf(ex) }
        pool = Executors.newCachedThreadPool().also { srv.executor = it }
        srv.start()
        server = srv
        return "http://127.0.0.1:${srv.address.port}/"
    }

    fun stop() {
        server?.stop(0); pool?.shutdownNow(); server = null
    }

    /** Makes every issued token stale: the next request with one gets the tokenExpired reply. */
    fun expireTokens() = synchronized(lock) { tokens.clear() }

    fun issueToken(u: User): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = u.username }

    fun userOf(token: String): User? = tokens[token.trim()]?.let { n -> data.users.find { it.username == n } }

    /** Runs one action as the app would call it and gives the reply text. */
    fun call(action: String, token: String, body: String): Pair<Int, String> = synchronized(lock) {
        val a = actions[action] ?: return 404 to gson.toJson(sr(true, "Unknown action $action"))
        val json = try {
            if (body.isBlank()) JsonObject() else JsonParser.parseString(body)
        } catch (e: Exception) { return 400 to gson.toJson(sr(true, "Malformed JSON")) }
        val user = if (a.open) User() else userOf(token) ?: return 200 to gson.toJson(a.expired)
        try { 200 to gson.toJson(a.run(Call(this, user, json))) } catch (e: Exception) {
            500 to gson.toJson(sr(true, "Server error: ${e.message}"))
        }
    }

    private fun handleApi(ex: HttpExchange) = closing(ex) {
        val name = ex.requestURI.path.removePrefix("/api/Mobile/").trim('/')
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val (code, text) = call(name, ex.requestHeaders.getFirst("Authorization") ?: "", body)
        send(ex, code, "application/json; charset=utf-8", text.toByteArray())
    }

    /** ?downloadPdf=1&<pdf names>=<values>&url=<controller>/<Build action>&token=<token> → a PDF of that report's rows. */
    private fun handlePdf(ex: HttpExchange) = closing(ex) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
            val v = it.substringAfter('=')
            it.substringBefore('=') to try { URLDecoder.decode(v, "UTF-8") } catch (e: Exception) { v }
        }
        val result = synchronized(lock) {
            val user = userOf(q["token"] ?: "")
            val report = BUILDS[(q["url"] ?: "").substringAfterLast('/')]
            when {
                user == null -> 401 to "Token Expired"
                report == null -> 404 to "Unknown report ${q["url"]}"
                else -> 200 to pdfReport(data, user, report, q.entries.associate { (PDF_KEYS[it.key] ?: it.key) to it.value })
            }
        }
        val (code, out) = result
        if (out is ByteArray) {
            ex.responseHeaders.add("Content-Disposition", "inline; filename=\"report.pdf\"")
            send(ex, code, "application/pdf", out)
        } else send(ex, code, "text/plain; charset=utf-8", out.toString().toByteArray())
    }

    private fun closing(ex: HttpExchange, f: () -> Unit) = try { f() } catch (e: Exception) { e.printStackTrace() } finally { ex.close() }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }
}

/** Query names of the PDF link (ReportSetting's pdf names) → the keys of the report's JSON body. */
val PDF_KEYS = mapOf(
    "txtAsOnDate" to "ason", "txtFromDate" to "from", "txtToDate" to "to", "cmbInitial" to "initial", "cmbParty" to "party",
    "cmbProduct" to "product", "cmbBranch" to "branch", "cmbStatus" to "status", "User" to "user",
    "cmbProductCompany" to "productcompany", "cmbStockValue" to "stockvalue", "cmbSalesValue" to "salesvalue",
    "cmbCurrency" to "currency", "cmbAgent" to "agent", "cmbUnAdjustedCredit" to "unadjustedcredit", "cmbMiti" to "miti",
    "cmbShowZeroBalance" to "showZeroBalance", "cmbIncludePDC" to "includePDC", "cmbIncludeItemDetails" to "includeItemDetails",
    "cmbShowRemarks" to "showRemarks", "cmbReportOn" to "reporton"
)

/** Starts the server on the port given (default 8080), optionally with a seed file path second, for manual curl checks. */
fun main(args: Array<String>) {
    val api = ApiServer(args.getOrNull(1)?.let { File(it) } ?: File("stubs/server/seed.json"))
    println("API stand-in listening on " + api.start(args.getOrNull(0)?.toIntOrNull() ?: 8080))
}

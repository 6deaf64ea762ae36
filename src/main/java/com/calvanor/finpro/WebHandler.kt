/*
 * Runs one HTTP call to the backend per execution as an AsyncTask and hands the reply text back to
 * a WebResult callback. Callers set message, controller and downloadReport, optionally call
 * addDialogMsg, then execute with the endpoint name as the first argument and an optional JSON
 * body as the second. onPreExecute shows a loading dialog or the parent's info text.
 * doInBackground either opens a report URL in the browser or POSTs the body and reads the reply,
 * and onPostExecute closes the dialog and calls webResult. Failures are recorded in the global
 * error flags through sendError.
 */
package com.calvanor.finpro

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.calvanor.finpro.models.JsonConverter
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base address for every URL that getUrl builds; being a var, it can be repointed at runtime.
 */
var page = "http://api.example/"
/**
 * Path segment placed between page and the endpoint name, for ordinary (non-report) calls only.
 */
val API = "api/Mobile/"

class WebHandler(var parent: WebResult) :  AsyncTask<String, String, String>() {

    /**
     * Set only by addDialogMsg; while it is null, the progress text goes to parent.showInfo
     * instead.
     */
    private var loader : SplashLoading? = null
    val json = JsonConverter()
    /**
     * Progress text for onPreExecute; when it is empty, "Processing ..." is shown.
     */
    var message = ""
    /**
     * Read only in report mode, where it forms the url parameter as controller/endpoint.
     */
    var controller = ""
    /**
     * When true, doInBackground opens a browser instead of POSTing, and onPostExecute skips the
     * webResult callback.
     */
    var downloadReport = false


    interface WebResult {
        fun webResult(webHandler: WebHandler, result: String)
        fun connectToServer()
        fun showInfo(msg:String)
    }

    /**
     * Must be called before execute, because onPreExecute checks loader to decide where the
     * progress text goes.
     */
    fun addDialogMsg(context: ComponentActivity) {
        loader = SplashLoading(context)
    }

    /**
     * Returns the second argument as the request body, or an empty string when only the endpoint
     * was given; any further arguments are ignored.
     */
    fun getData(vararg params: String): String {
        return if (params.size > 1) {
            "" + params[1]
        } else ""
    }


    /**
     * Example: with downloadReport false and params ("GetRoutes"), the result is page +
     * "api/Mobile/GetRoutes". In report mode the second argument is inserted directly after
     * DownloadReport, ahead of the url and token parameters.
     */
    fun getUrl(vararg params: String): String {
        return if (downloadReport) {
            page + "Report/DownloadReport" + getData(*params) + "&url=" + controller + "/" + params[0] + "&token=" + TOKEN
        } else page + API + params[0]
    }

    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /**
     * Only Wi-Fi or mobile networks count as online. Without BASE_CONTEXT the check is skipped and
     * a connection is assumed; every other case records "No internet connection" through
     * sendError.
     */
    private fun checkInternet(): Boolean {
        if (BASE_CONTEXT == null) return true
        val cm = BASE_CONTEXT!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                return true
            } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                return true
            }
        }
        sendError("No internet connection")
        return false
    }

    /**
     * Returns null when called without arguments. Returns "" when offline, after opening a report,
     * or when the request fails after connecting. On success it returns the response body, and it
     * returns an error text carrying the exception message if building the URL or opening the
     * connection throws.
     */
    override fun doInBackground(vararg params: String): String? {
        if (params.isEmpty()) return null
        if (params[0] == null) return null
        if (!checkInternet()) return ""
        val urlC: URL
        val connection: HttpURLConnection
        var data: String
        var token: String

        var urlString = getUrl(*params)
        if (downloadReport) {
            // Reports are opened in the browser instead of being fetched here
            log("URL", urlString.substringBefore("&token="))

            // The cast requires parent to be an AppCompatActivity; this branch sits outside the
            // try, so a failed cast is not caught here.
            var browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
            (parent as AppCompatActivity).startActivity(browserIntent)
            return ""
        } else {
            try {

                urlString = getUrl(*params)
                log("url>>", urlString)
                urlC = URL(urlString)

                connection = urlC.openConnection() as HttpURLConnection
                // The token is sent as the whole Authorization header value, with no scheme
                // prefix.
                token = "" + TOKEN
                connection.setRequestProperty("Authorization", token)

                data = getData(*params)
                // With an empty body nothing is written, but the request still goes out as a POST
                // declared with length zero.
                var noData = data == ""
                try {
                    connection.requestMethod = "POST"
                    connection.setRequestProperty("X-Requested-With", "XMLHttpRequest")
                    connection.doInput = true
                    connection.doOutput = true
                    val byteData = data.toByteArray()
                    // Fixed-length mode declares the byte count up front, so the bytes written
                    // below must match byteData exactly.
                    connection.setFixedLengthStreamingMode(byteData.size)
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8")
                    connection.connect()
                    val wr: DataOutputStream
                    if (!noData) {
                        log("data", data)
                        wr = DataOutputStream(connection.outputStream)
                        wr.write(byteData)
                        wr.flush()
                        wr.close()
                        log("web", "close")
                    }
                    val iStream = InputStreamReader(connection.inputStream)
                    log("web", "iStream")
                    val reader = BufferedReader(iStream)
                    val sbf = StringBuilder()
                    // Lines are joined without separators, so line breaks in the response are
                    // dropped.
                    do {
                        val res = reader.readLine()
                        if (res != null)
                            sbf.append(res)
                        else
                            break
                    } while (true)
                    reader.close()
                    return sbf.toString()
                } catch (ex: Exception) {
                    sendError("Connection Error")
                    log("data", "dats   " + urlString)
                    ex.printStackTrace()
                    return ""
                } finally {
                    connection.disconnect()
                }
            } catch (ex: Exception) {
                sendError("Connection Error")
                log("web-error 1", ex.message + "")
                return "exeception ist" + ex.message
            }
        }
    }

    /**
     * Every error sets ISERROR, TOKEN_EXPIRED and ERRORMSG together, so the message is read from
     * ERRORMSG rather than from the returned string.
     */
    private fun sendError(msg: String) {
        ISERROR = true
        TOKEN_EXPIRED = true
        ERRORMSG = msg
        log("web-error 1", msg);
    }

    override fun onPreExecute() {
        super.onPreExecute()
        var msg = message
        if (msg == "")
            msg = "Processing ..."
        if (loader != null) {
            loader!!.showMsg(msg)
        } else {
            parent.showInfo(msg)
        }
    }

    /**
     * Runs on the main thread. Report mode returns before the callback, and a null result reaches
     * webResult as the text "null" because of the string concatenation.
     */
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (loader != null) loader!!.dismiss()
        if (downloadReport) {
            return
        } else {
            parent.webResult(this, "" + result)
        }
    }

    /**
     * Modal dialog that cannot be cancelled, showing the splash_loading layout with the progress
     * text.
     */
    class SplashLoading(var context: ComponentActivity) {

        var alertDialog: AlertDialog? = null

        /**
         * Each call builds and shows a new dialog and overwrites alertDialog, so dismiss closes
         * only the most recent one.
         */
        fun showMsg(msg: String) {
            val builder = AlertDialog.Builder(context)
            val inflate = context.layoutInflater.inflate(R.layout.splash_loading, null)
            inflate.findViewById<TextView>(R.id.splash_msg).text = msg
            builder.setView(inflate)
            builder.setCancelable(false)

            alertDialog = builder.create()
            alertDialog!!.show()
        }

        fun dismiss() {
            // Does nothing if showMsg was never called.
            if (alertDialog == null) return
            alertDialog!!.dismiss()
        }
    }
}

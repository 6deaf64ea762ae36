/*
 * Callback for a single server call. The caller sets context, url, optional data and post, then
 * calls connectToServer. With data null, only url is passed to execute; otherwise data goes along
 * as JSON. webResult shows the message and runs post only on success.
 */
package com.calvanor.finpro

import android.content.Context
import android.widget.Toast
import com.calvanor.finpro.models.SendDTO
import com.calvanor.finpro.models.ServerResponse

class Hitter : WebHandler.WebResult {
    var post: SuccessPost? = null
    var context: Context? = null
    var url: String = ""
    var data: SendDTO? = null

    override fun webResult(webHandler: WebHandler, result: String) {
        // A reply that cannot be parsed ends here silently, with no toast and no post.
        val s: ServerResponse = webHandler.json.toServerResponse(result) ?: return
        showInfo(s.response)
        if (!s.error && post != null) post!!.succeeded()
    }

    override fun showInfo(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        if (data == null) WebHandler(this).execute(url) else {
            val web = WebHandler(this)
            web.execute(url, web.json.toJson(data!!))
        }
    }
}

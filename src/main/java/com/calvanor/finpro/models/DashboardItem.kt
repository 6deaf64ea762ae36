/*
 * Models one dashboard tile, which either opens a prepared Intent or, when it has none, posts a
 * request to its url and shows the reply in a bottom sheet. load binds the tile to a card view and
 * routes clicks to performClick. Without an Intent, connectToServer sends a ServerRequest through
 * WebHandler, and the reply comes back in webResult. webResult parses it into a list of ReportItem
 * and passes it to showSummary. showSummary fills up to five rows of the sheet and hides each row
 * that has no item.
 */
package com.calvanor.finpro.models

import kotlin.collections.List
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvanor.finpro.PORTAL_ROUTE
import com.calvanor.finpro.REPORT_HELPER
import com.calvanor.finpro.R
import com.calvanor.finpro.TOKEN_EXPIRED
import com.calvanor.finpro.WebHandler
import com.calvanor.finpro.deleteCache
import com.calvanor.finpro.refreshToken

class DashboardItem(var context: AppCompatActivity, var intent: Intent?, var label: String, var image: Int): WebHandler.WebResult {

    var report: ReportItemMenuList? = null
    var url = ""
    var leftHeader: String = ""
    var rightHeader: String = ""

    /**
     * With both an Intent and a report, the cache is deleted and a clone of the report is selected
     * before the activity starts, so the report itself is never handed over.
     */
    fun performClick() {

        if(intent == null) {
            connectToServer()
            return
        }

        if(report != null) {
            deleteCache(context);
            REPORT_HELPER.selectReportSetting(report!!.getClone())
        }

        context.startActivity(intent)
    }

    fun load(card: LinearLayout, icon: ImageView, label: TextView) {
        card.visibility = View.VISIBLE
        card.setOnClickListener { performClick() }
        icon.setImageDrawable(ContextCompat.getDrawable(context, image))
        label.text = this.label
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        val lst = webHandler.json.toReportViewItemList(result)
        if(lst == null) {
            showInfo("Error in Connection!!")
            return
        }

        // The token check runs only after the reply has parsed; on expiry, this item goes to
        // refreshToken and no summary is shown.
        if(TOKEN_EXPIRED) {
            refreshToken(this)
            return
        }

        showSummary(lst)
    }

    fun showSummary(data: List<ReportItem>) {

        val dialog = BottomSheetDialog(context)
        val view = context.layoutInflater.inflate(R.layout.bs_summary, null)

        view.findViewById<TextView>(R.id.header0).text = leftHeader
        view.findViewById<TextView>(R.id.header1).text = rightHeader

        loadrow(view.findViewById<LinearLayout>(R.id.line1_cnt), view.findViewById(R.id.line1_0), view.findViewById(R.id.line1_1), 0, data);
        loadrow(view.findViewById<LinearLayout>(R.id.line2_cnt), view.findViewById(R.id.line2_0), view.findViewById(R.id.line2_1), 1, data);
        loadrow(view.findViewById<LinearLayout>(R.id.line3_cnt), view.findViewById(R.id.line3_0), view.findViewById(R.id.line3_1), 2, data);
        loadrow(view.findViewById<LinearLayout>(R.id.line4_cnt), view.findViewById(R.id.line4_0), view.findViewById(R.id.line4_1), 3, data);
        loadrow(view.findViewById<LinearLayout>(R.id.line5_cnt), view.findViewById(R.id.line5_0), view.findViewById(R.id.line5_1), 4, data);


        dialog.setContentView(view)
        dialog.show()
    }


    /**
     * The row index is the list position: with three items, rows 0 to 2 are shown and rows 3 and 4
     * are hidden, and items past the fifth are never shown.
     */
    private fun loadrow(cnt: LinearLayout, txt0: TextView, txt1: TextView, index: Int, data: List<ReportItem>) {

        if(index >= data.size) {
            cnt.visibility = View.GONE;
            return
        }

        val itm = data[index];
        cnt.visibility = View.VISIBLE;
        txt0.text = itm.data1;
        txt1.text = itm.data2;
    }

    override fun showInfo(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        // An empty url makes a click on an Intent-less tile do nothing at all.
        if(url == "")
            return

        val dto = ServerRequest()
        dto.requestId = PORTAL_ROUTE
        val web = WebHandler(this)
        web.addDialogMsg(context)
        web.execute(url, web.json.toJson(dto))
    }
}

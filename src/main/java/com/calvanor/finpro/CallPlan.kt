/*
 * Shows a call-plan screen for the customer in Selected_Customer, offers order and collection
 * actions, and loads that customer's ageing report from the server. onCreate copies
 * Selected_Customer into item, wires the buttons, hides the ageing panel and calls
 * connectToServer. connectToServer posts "ReportAgeing" through WebHandler, and the reply comes
 * back through webResult. webResult reads the slab limits from row 1 and fills the bill-wise and
 * due-wise sections, using getSlabData for the amounts and toWholeNumber for every numeric read.
 */
package com.calvanor.finpro

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvanor.finpro.models.DtoReport
import com.calvanor.finpro.models.ItemCustomer
import com.calvanor.finpro.models.ReportItem
import kotlinx.android.synthetic.main.activity_call_plan.*

class CallPlan : AppCompatActivity(), WebHandler.WebResult {

    var item: ItemCustomer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_call_plan)
        item = Selected_Customer

        setSupportActionBar(cp_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        cp_btn_profile.visibility = View.GONE
        val txt:TextView =  findViewById(R.id.cp_txt)
        txt.text = item!!.customerName

        // Agent-type flags decide the buttons: ordering needs BOTH or ORDER, and collection needs
        // BOTH or PAYMENT.
        cp_btn_take_order.visibility = (US_COMPANY_USER_AGENT_BOTH || US_COMPANY_USER_AGENT_ORDER).toVisibility()
        cp_btn_collect.visibility = (US_COMPANY_USER_AGENT_BOTH || US_COMPANY_USER_AGENT_PAYMENT).toVisibility()

        cp_btn_profile.setOnClickListener {
            showProfile(item)
        }
        cp_btn_take_order.setOnClickListener {
            // The shared order globals are set before TakeOrder starts, with the title and GL code
            // taken from the selected customer.
            IS_PLACING_ORDER = false
            ITEM_COMAPANY = null
            ORDER_TITLE = Selected_Customer!!.customerName
            ORDER_GLCODE = Selected_Customer!!.customerCode
            Log.i(">>",ORDER_GLCODE)
            startActivity(Intent(this, TakeOrder::class.java))
        }
        cp_btn_collect.setOnClickListener {
            startActivity(Intent(this, Collection::class.java))
        }
        // The ageing panel stays hidden unless webResult finds three non-zero slab limits.
        rpt_ageing.visibility = View.GONE
        connectToServer()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    fun showProfile(item: ItemCustomer?) {
        if (item == null) return
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bs_profile, null)

        view.findViewById<TextView>(R.id.bs_prf_name_label).text = "Customer Name"
        view.findViewById<TextView>(R.id.bs_prf_name).text = item.customerName
        view.findViewById<TextView>(R.id.bs_prf_address).text = item.address
        view.findViewById<TextView>(R.id.bs_prf_outstanding).text = item.amount
        view.findViewById<TextView>(R.id.bs_prf_email).text = item.email
        view.findViewById<TextView>(R.id.bs_prf_phone).text = item.phoneNo


        dialog.setContentView(view)
        dialog.show()
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        val list = webHandler.json.toReportViewItemList(result)
        // A null list means the reply could not be read, and this is checked before the token
        // flag.
        if (list == null) {
            showInfo("Error on connection!!")
            return
        }
        if (TOKEN_EXPIRED) {
            refreshToken(this)
            return
        }
        // Row 0 is never used, and row 1 carries the slab limits, so fewer than two rows leaves
        // the panel hidden.
        if (list.size < 2) return

        Log.i(">>>>>",result)
        // If data3, data4 and data5 are "30.00", "60" and "90", the limits are 30, 60 and 90,
        // which give the labels "0-30 days", "30 - 60 days", "60 - 90 days" and "Over 90 days".
        val slab1 = toWholeNumber(list[1].data3)
        val slab2 = toWholeNumber(list[1].data4)
        val slab3 = toWholeNumber(list[1].data5)

        //bills slab != 0
        if (slab1 == 0) return
        if (slab2 == 0) return
        if (slab3 == 0) return


        rpt_ageing.visibility = View.VISIBLE
        var str = "0-$slab1 days\n"
        str += "$slab1 - $slab2 days\n"
        str += "$slab2 - $slab3 days\n"
        str += "Over $slab3 days\n"

        var str2 = ": Rs. ${getSlabData(true, 1, list)}\n"
        str2 += ": Rs. ${getSlabData(true, 2, list)}\n"
        str2 += ": Rs. ${getSlabData(true, 3, list)}\n"
        str2 += ": Rs. ${getSlabData(true, 4, list)}\n"
        rpt_billwise.text = str2


        rpt_billwise.text = str
        rpt_billwise_value.text = str2

        str2 = ": Rs. ${getSlabData(false, 1, list)}\n"
        str2 += ": Rs. ${getSlabData(false, 2, list)}\n"
        str2 += ": Rs. ${getSlabData(false, 3, list)}\n"
        str2 += ": Rs. ${getSlabData(false, 4, list)}\n"
        // Both sections use the same day labels, but due-wise amounts come from data2 and data7
        // instead of data1 and data6.
        rpt_duewise.text = str
        rpt_duewise_value.text = str2
        //Duewise = data2, data7
        //billwise = data1, data6
    }

    // Returns the amount from the first row after row 0 whose slab number matches, or "0.00" if
    // none does. Row 1 is scanned as well. For example, a row with data1 "2.0" and data6 "1500.00"
    // gives "1500.00" for bill-wise slab 2.
    fun getSlabData(billwise: Boolean, slab: Int, data: List<ReportItem>): String {
        var isFirst = true
        data.forEach {
            if (isFirst) { //ignore first row
                isFirst = false
            } else {
                if (billwise) {
                    if (toWholeNumber(it.data1) == slab) return it.data6
                } else {
                    if (toWholeNumber(it.data2) == slab) return it.data7
                }
            }
        }


        return "0.00"
    }

    // Null, blank or unparsable text gives 0. Decimals are cut at the first dot, so "45.9" becomes
    // 45, "-3.5" becomes -3 and "abc" becomes 0.
    fun toWholeNumber(str: String?): Int {
        if (str == null) return 0
        if (str.trim() == "") return 0
        return try {
            str.split('.')[0].toInt()
        } catch (ex: Exception) {
            0
        }
    }

    override fun showInfo(msg: String) {
    }

    // Sends the customer's initialId and customerCode as the report filter, so item must already
    // be set.
    override fun connectToServer() {
        val setting = DtoReport()
        setting.initial = item!!.initialId
        setting.party = item!!.customerCode
        val web = WebHandler(this)
        web.addDialogMsg(this)
        web.execute("ReportAgeing", web.json.toJson(setting))
    }
}

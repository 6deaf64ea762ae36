/*
 * Records a payment collection for the customer held in Selected_Customer. onCreate fills two
 * fixed two-option spinners and asks the server for the customer's initials list. The
 * getInitialList flag decides both which request connectToServer sends and how webResult parses
 * the reply. Once the initials arrive, the flag turns false, so every later request from the save
 * button posts a Payment built from the form, and a save without error closes the screen. When
 * TOKEN_EXPIRED is set, either reply calls refreshToken and returns without being applied.
 */
package com.calvanor.finpro

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvanor.finpro.adapter.SpnnrAdapter2
import com.calvanor.finpro.models.ItemCustomer
import com.calvanor.finpro.models.Payment
import com.calvanor.finpro.models.ReportListItem
import com.calvanor.finpro.models.ServerRequest
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

class Collection : AppCompatActivity(), WebHandler.WebResult {
    /**
     * The same list object is handed to the initials spinner's adapter, so webResult refills it in
     * place and notifies the adapter rather than assigning a new list.
     */
    var initials = mutableListOf<ReportListItem>()
    var adapter: SpnnrAdapter2? = null

    // true while the initials list is still to be loaded; afterwards requests save the payment
    var getInitialList = true
    /**
     * Copied from Selected_Customer in onCreate and sent as the payment's glCode.
     */
    var customerName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_collection)

        val toolbar: Toolbar = findViewById(R.id.pmt_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Selected_Customer must be set before this activity starts, or this line throws.
        customerName = Selected_Customer!!.customerName
        val name: TextView = findViewById(R.id.pmt_txt)
        name.text = customerName
        val profile: Button = findViewById(R.id.pmt_btn_profile)
        profile.setOnClickListener {
            showProfile(Selected_Customer)
        }

        val etChequeDate: EditText = findViewById(R.id.pmt_cheque_date)
        etChequeDate.addTextChangedListener(
            MaskWatcher.buildDateMask()
        )
        val pmtAmount : EditText = findViewById(R.id.pmt_amount)


        val save: Button = findViewById(R.id.pmt_save)
        save.setOnClickListener {

            // The checks run in turn, and each failing check shows its own toast. For example, a
            // cheque number with no date and an amount of 0 shows two messages.
            var isOkForSave = true
            val sAmt = pmtAmount.text.toString()
            val nAmount = sAmt.toDouble()
            val chequeNo = findViewById<EditText>(R.id.pmt_cheque_no).text.toString().trim()
            // A cheque number requires a cheque date. Without a cheque number, the date is cleared
            // and the "Is PDC" choice (id "1") is refused.
            if (chequeNo != "") {
                val chqDate = findViewById<EditText>(R.id.pmt_cheque_date).text.toString().trim()
                if (chqDate == "") {
                    showInfo("Check date is mandatory!!")
                    isOkForSave = false
                }
            }
            else
            {
                // Clearing the date means connectToServer, which reads this field, never sends a
                // date without a cheque number.
                findViewById<EditText>(R.id.pmt_cheque_date).setText("")
                val pdc = findViewById<SearchableSpinner>(R.id.pmt_isPDC).selectedItem as ReportListItem
                if(pdc.id=="1"){
                    showInfo("Must have cheque no. for PDC!!")
                    isOkForSave = false
                }
            }
            if (nAmount == 0.0) {
                showInfo("Amount is mandatory!!")
                isOkForSave = false
            }
            // Reported only when no earlier check failed, so a negative amount with a missing
            // cheque date shows just the cheque message.
            if (nAmount < 0.0) {
                if (isOkForSave) {
                    showInfo("Negative amount is not allowed")
                    isOkForSave = false
                }
            }
            // If the initials never loaded, getInitialList is still true, and this call requests
            // the initials again instead of saving.
            if(isOkForSave)
                connectToServer()
        }
        // Bound while the list is still empty, so the spinner shows nothing until webResult fills
        // it.
        adapter = SpnnrAdapter2(this@Collection, initials)
        findViewById<SearchableSpinner>(R.id.pmt_initial).adapter = adapter
        // Makes the request at the end of onCreate fetch the initials.
        getInitialList = true

        // Id "1" marks a post-dated cheque: the save handler checks it and connectToServer sends
        // it as isPDC.
        val pdcList= mutableListOf<ReportListItem>()
        var insPDC = ReportListItem()
        insPDC.id="0"
        insPDC.caption="Not PDC"
        pdcList.add(insPDC)
        insPDC = ReportListItem()
        insPDC.id="1"
        insPDC.caption="Is PDC"
        pdcList.add(insPDC)
        val pdcAdapter =  SpnnrAdapter2(this@Collection, pdcList)
        findViewById<SearchableSpinner>(R.id.pmt_isPDC).adapter  = pdcAdapter


        // The selected id, "0" or "1", is sent as the payment's miti.
        val mitiList= mutableListOf<ReportListItem>()
        var insMiti = ReportListItem()
        insMiti.id="0"
        insMiti.caption="Miti : NO"
        mitiList.add(insMiti)
        insMiti = ReportListItem()
        insMiti.id="1"
        insMiti.caption="Miti : YES"
        mitiList.add(insMiti)
        val mitiAdapter =  SpnnrAdapter2(this@Collection, mitiList)
        findViewById<SearchableSpinner>(R.id.pmt_miti).adapter  = mitiAdapter


        // Runs while getInitialList is true, so this first request fetches the initials.
        connectToServer()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the up arrow enabled in onCreate by closing the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun showProfile(item: ItemCustomer?) {
        if (item == null) return
        val bSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bs_profile, null)
        with(view) {
            findViewById<TextView>(R.id.bs_prf_name_label).text = "Customer Name"
            findViewById<TextView>(R.id.bs_prf_name).text = item.customerName
            findViewById<TextView>(R.id.bs_prf_address).text = item.address
            findViewById<TextView>(R.id.bs_prf_outstanding).text = item.amount
            findViewById<TextView>(R.id.bs_prf_email).text = item.email
            findViewById<TextView>(R.id.bs_prf_phone).text = item.phoneNo
        }

        bSheet.setContentView(view)
        bSheet.show()
    }

    /**
     * A null result means the reply could not be parsed. The flag then stays unchanged, so the
     * next connectToServer repeats the same kind of request.
     */
    override fun webResult(webHandler: WebHandler, result: String) {
        if (getInitialList) {
            val initDto = webHandler.json.toReportItemList(result)
            if (initDto == null) {
                showInfo("Error while connecting server!!")
                return
            }
            if (TOKEN_EXPIRED)
            {
                refreshToken(this)
                return
            }
            initials.clear()
            initials.addAll(initDto)

            // From here on, connectToServer builds and posts a Payment.
            getInitialList = false
            adapter!!.notifyDataSetChanged()

        } else {
            val dto = webHandler.json.toServerResponse(result)
            if (dto == null) {
                showInfo("Error while connecting server!!")
                return
            }
            if (TOKEN_EXPIRED)
            {
                refreshToken(this)
                return
            }
            showInfo(dto.response)
            // On error the activity stays open with the entered values, so the user can press save
            // again.
            if (!dto.error) {
                finish()
            }
        }
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Both branches send through one WebHandler, with addDialogMsg(this) called before either
     * request. The flag picks the endpoint.
     */
    override fun connectToServer() {
        val web = WebHandler(this@Collection)
        web.addDialogMsg(this)
        if (getInitialList) {
            val request = ServerRequest()
            request.requestId = Selected_Customer!!.customerName

            web.execute("GetInitialsForCustomer", web.json.toJson(request))
        } else {
            val pymt = Payment()
            pymt.glCode = customerName

            pymt.initialId =
                (findViewById<SearchableSpinner>(R.id.pmt_initial).selectedItem as ReportListItem).id
            // Sent as the raw field text, not the parsed nAmount checked in the save handler.
            pymt.amount = findViewById<EditText>(R.id.pmt_amount).text.toString()
            pymt.chequeNo = findViewById<EditText>(R.id.pmt_cheque_no).text.toString()
            pymt.chequeDate = findViewById<EditText>(R.id.pmt_cheque_date).text.toString()
            pymt.bankName = findViewById<EditText>(R.id.pmt_bank).text.toString()
            pymt.receiptNo = findViewById<EditText>(R.id.pmt_receiptno).text.toString()
            pymt.remarks = findViewById<EditText>(R.id.pmt_remarks).text.toString()
            pymt.isPDC = (findViewById<SearchableSpinner>(R.id.pmt_isPDC).selectedItem as ReportListItem).id
            pymt.miti = (findViewById<SearchableSpinner>(R.id.pmt_miti).selectedItem as ReportListItem).id

            web.execute("SavePayment", web.json.toJson(pymt))
        }
    }
}

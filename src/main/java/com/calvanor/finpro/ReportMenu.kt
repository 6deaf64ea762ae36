/*
 * Builds a report filter screen from the shared REPORT_HELPER object, which must already hold a
 * report or the activity closes at once. onCreate titles the toolbar, hands each filter container
 * and its widgets to REPORT_HELPER.loadSetting under a setting name, and then runs the helper's
 * menu setting. The show button's label and target depend on whether the helper reports a payment
 * or an order. The refresh item only reruns the menu setting and leaves the widgets as they were
 * bound.
 */
package com.calvanor.finpro

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.toptoche.searchablespinnerlibrary.SearchableSpinner

class ReportMenu : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_report_menu)
        // The return matters: after finish() onCreate would otherwise go on to look up the toolbar
        // and bind widgets for a missing report.
        if(!REPORT_HELPER.hasReport()) {
            finish()
            return
        }
        findViewById<Toolbar>(R.id.rpt_menu_header).title =  REPORT_HELPER.getReportTitle()
        setSupportActionBar(findViewById(R.id.rpt_menu_header))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Each call passes a container layout, a setting name, the input widget and, for list
        // settings, a label; what each name shows is decided inside REPORT_HELPER.loadSetting.
        loadData(
            findViewById(R.id.rpt_mnu_cmp_cnt),
            "initial",
            findViewById<SearchableSpinner>(R.id.rpt_mnu_cmp_lst),
            findViewById(R.id.rpt_mnu_cmp_lbl))
        loadData(
            findViewById(R.id.rpt_mnu_brch_cnt),
            "branch",
            findViewById<SearchableSpinner>(R.id.rpt_mnu_brch_lst)
            )
        // The "from" and "to" settings share one date-range container, so both act on the same
        // layout.
        loadData(
            findViewById(R.id.rpt_mnu_date_range_cnt),
            "from",
            findViewById<TextView>(R.id.rpt_mnu_date_from)
            )
        loadData(
            findViewById(R.id.rpt_mnu_date_range_cnt),
            "to",
            findViewById<TextView>(R.id.rpt_mnu_date_to))
        loadData(
            findViewById(R.id.rpt_mnu_ason_cnt),
            "ason",
            findViewById<TextView>(R.id.rpt_mnu_ason))
        loadData(
            findViewById(R.id.rpt_mnu_listing1_cnt),
            "listing1",
            findViewById<SearchableSpinner>(R.id.rpt_mnu_listing1_lst),
            findViewById(R.id.rpt_mnu_listing1_lbl))
        loadData(
            findViewById(R.id.rpt_mnu_listing2_cnt),
            "listing2",
            findViewById<SearchableSpinner>(R.id.rpt_mnu_listing2_lst),
            findViewById(R.id.rpt_mnu_listing2_lbl))
        loadData(
            findViewById(R.id.rpt_mnu_listing3_cnt),
            "listing3",
            findViewById<SearchableSpinner>(R.id.rpt_mnu_listing3_lst),
            findViewById(R.id.rpt_mnu_listing3_lbl))
        loadData(
            findViewById(R.id.rpt_mnu_listing4_cnt),
            "listing4",
            findViewById<SearchableSpinner>(R.id.rpt_mnu_listing4_lst),
            findViewById(R.id.rpt_mnu_listing4_lbl))
        loadData(
            findViewById(R.id.rpt_mnu_listing5_cnt),
            "listing5",
            findViewById<SearchableSpinner>(R.id.rpt_mnu_listing5_lst),
            findViewById(R.id.rpt_mnu_listing5_lbl))
        loadData(
            findViewById(R.id.rpt_mnu_listing6_cnt),
            "listing6",
            findViewById<SearchableSpinner>(R.id.rpt_mnu_listing6_lst),
            findViewById(R.id.rpt_mnu_listing6_lbl))
        // Runs only after every container has been registered through loadData; the refresh item
        // calls it again.
        REPORT_HELPER.runReportMenuSetting()
        // Payment is checked before order, so a report that is both gets "View Payment", which
        // matches viewReport sending it to ReportView.
        if(REPORT_HELPER.isPayment())
            findViewById<Button>(R.id.rpt_mnu_show_rpt).text = "View Payment"
        else if(REPORT_HELPER.isOrder())
            findViewById<Button>(R.id.rpt_mnu_show_rpt).text =  "View Order"
        else
            findViewById<Button>(R.id.rpt_mnu_show_rpt).text =  "View Report"
        findViewById<Button>(R.id.rpt_mnu_show_rpt).setOnClickListener {
            viewReport()
        }
    }
    /**
     * Only an order that is not a payment opens ListOrder; every other case, including
     * payment-and-order, opens ReportView.
     */
    fun viewReport(){
        if (REPORT_HELPER.isOrder() && !REPORT_HELPER.isPayment())
            startActivity(Intent(this, ListOrder::class.java))
        else
            startActivity(Intent(this, ReportView::class.java))
    }

    /**
     * The view is typed Any because both SearchableSpinner and TextView widgets are passed; the
     * label is left null for branch and date settings, which have none.
     */
    private fun loadData(container: LinearLayout, name: String, view: Any, label: TextView? = null) {
        REPORT_HELPER.loadSetting(this, container, name, view, label)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
      menuInflater.inflate(R.menu.refresh, menu)
      return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home closes the screen, and refresh reruns the menu setting without reloading widgets; any
     * other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        if(id == R.id.refresh){
            REPORT_HELPER.runReportMenuSetting()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

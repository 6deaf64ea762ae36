/*
 * Shows a server-loaded report as a searchable list, with a header row, a row-detail bottom sheet
 * and an optional PDF export. onCreate builds the screen and calls connectToServer, whose
 * WebHandler delivers its answer to webResult. webResult refills allItems and displayItems and
 * fills the header from the first row. The search box filters allItems into displayItems. Both
 * adapters hold the displayItems list itself, so the list is only changed in place and then
 * followed by notifyDataSetChanged.
 */
package com.calvanor.finpro

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvanor.finpro.adapter.AdapterReportViewList
import com.calvanor.finpro.adapter.AdapterReportViewListInOut
import com.calvanor.finpro.models.ReportItem
import kotlinx.android.synthetic.main.activity_report_view.*

class ReportView : AppCompatActivity(), WebHandler.WebResult {
    // Set in onCreate from REPORT_HELPER.isInout(); it picks the in/out adapter and makes
    // webResult show REPORT_HELPER.getLabel() as the third header.
    var isInout=false

    // Becomes true in webResult when the first row's data3 is empty; it is read through
    // hide3rdCell.
    var hideThirdColumn=false
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // initiateDB runs before the layout is set and before any REPORT_HELPER call below.
        initiateDB(this)
        setContentView(R.layout.activity_report_view)
        rpt_view_header.title= REPORT_HELPER.getReportTitle()
        setSupportActionBar(rpt_view_header)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        rpt_sync_date.text=REPORT_HELPER.getLastSyncDate()
        // Payment reports hide the last-sync line; every other report shows it.
        rpt_sync_date.visibility = if(REPORT_HELPER.isPayment()) View.GONE else View.VISIBLE
        REPORT_HELPER.loadDate(rpt_date)
        REPORT_HELPER.loadTitle(rpt_title)
        val lm= LinearLayoutManager(this)
        lm.orientation= LinearLayoutManager.VERTICAL
        rpt_view_list.layoutManager= lm
        // Either adapter is given the live displayItems list, which the search filter and
        // webResult later change in place.
        if(REPORT_HELPER.isInout()){
            isInout=true
            rpt_view_list.adapter=AdapterReportViewListInOut(this,displayItems,this,)
        }else{
            rpt_view_list.adapter=AdapterReportViewList(this,displayItems,this,)
        }
        // The first load runs here, at the end of setup, after the list and its adapter exist, so
        // webResult can fill and refresh them.
        connectToServer()
        rpt_export.visibility= if(REPORT_HELPER.hasDownload()) View.VISIBLE else View.GONE

        rpt_export.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Conformation")
            builder.setMessage("Do you want to download PDF?")

            // Each "Yes" makes its own WebHandler with a progress message and passes it to
            // REPORT_HELPER.downloadReport.
            builder.setPositiveButton("Yes") { _, _ ->
                val web=WebHandler(this)
                web.addDialogMsg(this)
                REPORT_HELPER.downloadReport(web)
            }

            builder.setNegativeButton("No") { _, _ ->
                // Do nothing
            }

            builder.show()

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id=item.itemId
        if(id==android.R.id.home){
            finish()
            return true
        }
        // Refresh reloads the whole report, resetting any search filter once webResult refills
        // both lists.
        if(id==R.id.refresh){
            connectToServer()
            return true

        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.item_toolbar,menu)
        menuInflater.inflate(R.menu.refresh,menu)
        // If the inflated menus have no search item, the method returns before any search listener
        // is set.
        val item = menu!!.findItem(R.id.toolbar_search)
        if (item == null) {
            return super.onCreateOptionsMenu(menu)
        }
        val searchView = item.actionView as SearchView
        val search=searchView.findViewById<EditText>(R.id.search_src_text)
        loadSearchTextboxSetting(search,this@ReportView)
        search.hint= "Search here ...."
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing more, since onQueryTextChange already filters on every
            // keystroke.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                // displayItems is cleared and refilled on every change; an empty query restores
                // every row of allItems.
                displayItems.clear()
                if(newText!!.isNotEmpty()){
                    // len is the index of the last row. For an empty allItems it is -1, so the
                    // range 0..-1 has no steps and displayItems stays empty.
                    val len=allItems.size-1
                    val lcs=newText.lowercase()
                    // Example: with 5 rows and the query "ab", rows 0 and 4 are kept, and rows 1
                    // to 3 are kept if data1, data2 or data3 contains "ab" in any letter case. For
                    // in/out reports data6 is checked as well.
                    for(i in 0..len){
                        val ri=allItems[i]
                        // the first and last rows are always shown
                        if(i==len||i==0){
                            displayItems.add(ri)
                        }else if(ri.data1.lowercase().contains(lcs)){
                            displayItems.add( ri)
                        }else if(ri.data2.lowercase().contains(lcs)){
                            displayItems.add( ri)
                        }else if(ri.data3.lowercase().contains(lcs)){
                            displayItems.add( ri)
                        }else if(REPORT_HELPER.isInout()){
                            if(ri.data6.lowercase().contains(lcs)){
                                displayItems.add( ri)
                            }
                        }
                    }
                }else{
                    displayItems.addAll(allItems)
                }
                // The adapter refreshes from the same list object, so displayItems must not be
                // replaced with a new list.
                rpt_view_list.adapter!!.notifyDataSetChanged()
                return true
            }

        })
        return super.onCreateOptionsMenu(menu)
    }
    fun click(item: ReportItem?){
        // A null item opens nothing.
        if(item==null){
            return
        }
        val bs= BottomSheetDialog(this)
        val view= layoutInflater.inflate(R.layout.bs_report_detial,null)
        // startLoading is called before the fourteen loadDetail calls that fill the sheet.
        REPORT_HELPER.startLoading()
        // Each call passes a container, an optional line view, a panel, a label, a value view and
        // a field index from 0 to 13. Each two indexes that follow one another share a container
        // and line, and the first pair passes null for the line.
        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det1_cnt),null,view.findViewById(R.id.bs_rpt_det1_pnl),view.findViewById(R.id.bs_rpt_det1_lbl),view.findViewById(R.id.bs_rpt_det1),0,item)
        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det1_cnt),null,view.findViewById(R.id.bs_rpt_det2_pnl),view.findViewById(R.id.bs_rpt_det2_lbl),view.findViewById(R.id.bs_rpt_det2),1,item)

        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det2_cnt),view.findViewById(R.id.bs_rpt_det2_line),view.findViewById(R.id.bs_rpt_det3_pnl),view.findViewById(R.id.bs_rpt_det3_lbl),view.findViewById(R.id.bs_rpt_det3),2,item)
        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det2_cnt),view.findViewById(R.id.bs_rpt_det2_line),view.findViewById(R.id.bs_rpt_det4_pnl),view.findViewById(R.id.bs_rpt_det4_lbl),view.findViewById(R.id.bs_rpt_det4),3,item)

        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det3_cnt),view.findViewById(R.id.bs_rpt_det3_line),view.findViewById(R.id.bs_rpt_det5_pnl),view.findViewById(R.id.bs_rpt_det5_lbl),view.findViewById(R.id.bs_rpt_det5),4,item)
        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det3_cnt),view.findViewById(R.id.bs_rpt_det3_line),view.findViewById(R.id.bs_rpt_det6_pnl),view.findViewById(R.id.bs_rpt_det6_lbl),view.findViewById(R.id.bs_rpt_det6),5,item)

        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det4_cnt),view.findViewById(R.id.bs_rpt_det4_line),view.findViewById(R.id.bs_rpt_det7_pnl),view.findViewById(R.id.bs_rpt_det7_lbl),view.findViewById(R.id.bs_rpt_det7),6,item)
        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det4_cnt),view.findViewById(R.id.bs_rpt_det4_line),view.findViewById(R.id.bs_rpt_det8_pnl),view.findViewById(R.id.bs_rpt_det8_lbl),view.findViewById(R.id.bs_rpt_det8),7,item)

        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det5_cnt),view.findViewById(R.id.bs_rpt_det5_line),view.findViewById(R.id.bs_rpt_det9_pnl),view.findViewById(R.id.bs_rpt_det9_lbl),view.findViewById(R.id.bs_rpt_det9),8,item)
        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det5_cnt),view.findViewById(R.id.bs_rpt_det5_line),view.findViewById(R.id.bs_rpt_det10_pnl),view.findViewById(R.id.bs_rpt_det10_lbl),view.findViewById(R.id.bs_rpt_det10),9,item)

        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det6_cnt),view.findViewById(R.id.bs_rpt_det6_line),view.findViewById(R.id.bs_rpt_det11_pnl),view.findViewById(R.id.bs_rpt_det11_lbl),view.findViewById(R.id.bs_rpt_det11),10,item)
        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det6_cnt),view.findViewById(R.id.bs_rpt_det6_line),view.findViewById(R.id.bs_rpt_det12_pnl),view.findViewById(R.id.bs_rpt_det12_lbl),view.findViewById(R.id.bs_rpt_det12),11,item)

        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det7_cnt),view.findViewById(R.id.bs_rpt_det7_line),view.findViewById(R.id.bs_rpt_det13_pnl),view.findViewById(R.id.bs_rpt_det13_lbl),view.findViewById(R.id.bs_rpt_det13),12,item)
        REPORT_HELPER.loadDetail(view.findViewById(R.id.bs_rpt_det7_cnt),view.findViewById(R.id.bs_rpt_det7_line),view.findViewById(R.id.bs_rpt_det14_pnl),view.findViewById(R.id.bs_rpt_det14_lbl),view.findViewById(R.id.bs_rpt_det14),13,item)

        bs.setContentView(view)
        bs.show()
    }
    var allItems= mutableListOf<ReportItem>()
    var displayItems= mutableListOf<ReportItem>()
    fun hide3rdCell(): Boolean {
        return hideThirdColumn
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        // A null parse result skips the whole block and ends in the connection-error toast.
        webHandler.json.toReportViewItemList(result)?.let { data ->
            if(TOKEN_EXPIRED){
                refreshToken(this)
                return
            }
            // Both lists are cleared and refilled with the same parsed rows, so displayItems
            // starts unfiltered.
            allItems.clear()
            displayItems.clear()
            allItems.addAll(data)
            displayItems.addAll(data)
            if(displayItems.size>0) {
                rpt_hdr_container.visibility=View.VISIBLE
                // Row 0 is the header row. It is also the first row the search filter always
                // keeps.
                val hdr=displayItems[0]
                // processData runs on the header row before its texts are set and before the
                // alignment flags are read.
                REPORT_HELPER.processData(hdr)
                rpt_header1.text = hdr.data1
                REPORT_HELPER.alginText(rpt_header1, REPORT_HELPER.data1RightAlignment)
                rpt_header2.text = hdr.data2
                REPORT_HELPER.alginText(rpt_header2, REPORT_HELPER.data2RightAlignment)
                // An empty data3 in the header hides the third header cell and sets
                // hideThirdColumn.
                if(""+hdr.data3 == ""){
                    hideThirdColumn=true
                    rpt_header3.visibility=View.GONE
                }
                rpt_header3.text = hdr.data3
                // In/out reports label the third column with the report's label ("Amount" or "Quantity").
                if(isInout){
                    rpt_header3.text =  REPORT_HELPER.getLabel()
                }
                REPORT_HELPER.alginText(rpt_header3, REPORT_HELPER.data3RightAlignment)

            }else{
                // With no rows at all, the header block is hidden.
                rpt_hdr_container.visibility=View.GONE
            }
            rpt_view_list.adapter!!.notifyDataSetChanged()
            return
        }
        showInfo("Error on connection!!")

    }

    // Also called from webResult when the reply cannot be parsed into report rows.
    override fun showInfo(msg: String) {
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        // Each load makes a new WebHandler with this activity as its listener and a progress
        // message, then REPORT_HELPER.viewReport sends the request.
        val web=WebHandler(this)
        web.addDialogMsg(this)
        REPORT_HELPER.viewReport(web)
    }
}

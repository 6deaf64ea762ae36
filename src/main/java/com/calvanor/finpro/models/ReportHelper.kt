/*
 * Holds the selected ReportItemMenuList and a processed header ReportItem, and drives a report
 * screen from them. Call selectReportSetting before getLabel, runReportMenuSetting, loadDate,
 * loadTitle and getReportTitle, which use setting!! and throw while it is null; most other methods
 * return early, false or "" instead. processData strips the header's alignment prefixes, then
 * loadDetail fills one label/value cell per column index using header text from getData. The first
 * blank or "null" header sets loadingCompleted, which hides every later cell until startLoading
 * resets it. viewReport and downloadReport send the setting's JSON to a WebHandler.
 */
package com.calvanor.finpro.models

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.calvanor.finpro.WebHandler

class ReportHelper {

    /**
     * Null until selectReportSetting receives a non-null menu entry.
     */
    private var setting : ReportItemMenuList? = null
    /**
     * Header row after processData; getColumnHeader reads the column titles from it.
     */
    var columnHeader : ReportItem?  = null
    /**
     * Set by loadDetail at the first blank header so later calls hide their rows; startLoading
     * clears it.
     */
    var loadingCompleted : Boolean = false

    /**
     * Written by each process call and copied out right after it by processData.
     */
    private var currentIsRightAlignment : Boolean = false
    var data1RightAlignment : Boolean = false
    var data2RightAlignment : Boolean = false
    var data3RightAlignment : Boolean = false
    var data4RightAlignment : Boolean = false
    var data5RightAlignment : Boolean = false
    var data6RightAlignment : Boolean = false
    var data7RightAlignment : Boolean = false
    var data8RightAlignment : Boolean = false
    var data9RightAlignment : Boolean = false
    var data10RightAlignment : Boolean = false
    var data11RightAlignment : Boolean = false
    var data12RightAlignment : Boolean = false
    var data13RightAlignment : Boolean = false
    var data14RightAlignment : Boolean = false

    /**
     * Stores the header row as columnHeader, strips each column's alignment prefix in place, and
     * records each column's alignment. Read each flag right after its own process call, because
     * the next call overwrites currentIsRightAlignment. Calling this twice on one item strips two
     * more characters.
     */
    fun processData(data : ReportItem) {
        columnHeader = data
        data.data1 = process(data.data1)
        data1RightAlignment = currentIsRightAlignment
        data.data2 = process(data.data2)
        data2RightAlignment = currentIsRightAlignment
        data.data3 = process(data.data3)
        data3RightAlignment = currentIsRightAlignment
        data.data4 = process(data.data4)
        data4RightAlignment = currentIsRightAlignment
        data.data5 = process(data.data5)
        data5RightAlignment = currentIsRightAlignment
        data.data6 = process(data.data6)
        data6RightAlignment = currentIsRightAlignment
        data.data7 = process(data.data7)
        data7RightAlignment = currentIsRightAlignment
        data.data8 = process(data.data8)
        data8RightAlignment = currentIsRightAlignment
        data.data9 = process(data.data9)
        data9RightAlignment = currentIsRightAlignment
        data.data10 = process(data.data10)
        data10RightAlignment = currentIsRightAlignment
        data.data11 = process(data.data11)
        data11RightAlignment = currentIsRightAlignment
        data.data12 = process(data.data12)
        data12RightAlignment = currentIsRightAlignment
        data.data13 = process(data.data13)
        data13RightAlignment = currentIsRightAlignment
        data.data14 = process(data.data14)
        data14RightAlignment = currentIsRightAlignment
    }

    fun hasReport():Boolean {
        if (setting == null) return false
        return true
    }

    fun startLoading() {
        loadingCompleted = false
    }

    /**
     * Call with index 0, 1, 2 and so on in order. For example, with headers "Name", "Qty" and "",
     * indexes 0 and 1 are shown, index 2 sets loadingCompleted, and index 3 onward are hidden.
     */
    fun loadDetail(tableRow:TableRow, line:LinearLayout?, container : LinearLayout, label : TextView, value : TextView, index : Int, item: ReportItem?) {
        if (loadingCompleted) {
            if (line != null) line.visibility = View.GONE
            tableRow.visibility = View.GONE
            return
        }
        // Odd indexes align to END and even ones to START, so index 1 is right-aligned and index 2
        // is left-aligned.
        var align = (index % 2 == 1)

        var text = getColumnHeader(index).trim()
        // The literal text "null" is treated the same as a blank header.
        if (text.length < 1 || text == "null") {
            loadingCompleted = true
            // For an odd index only the container is hidden and the tableRow stays visible; for an
            // even index the whole tableRow is hidden.
            if (align) container.visibility = View.GONE else tableRow.visibility = View.GONE
            label.text = ""
            value.text = ""
        } else {
            // The line view is optional and is shown together with the row when present.
            if (line != null) line.visibility = View.VISIBLE
            tableRow.visibility = View.VISIBLE
            container.visibility = View.VISIBLE

            var alignment = if (align) Gravity.END else  Gravity.START
            container.gravity = alignment
            label.gravity = alignment
            value.gravity = alignment

            label.text = text
            value.text = getData(item, index)
        }
    }

    fun getColumnHeader(index : Int) : String {
        return getData(columnHeader, index)
    }

    fun getLabel() : String {
        return setting!!.label
    }

    /**
     * Indexes 0 to 13 map to data1 to data14, so index 13 returns data14. A negative index, an
     * index above 13 or a null item returns "".
     */
    fun getData(data : ReportItem?, index : Int) : String {
        if (index < 0) return ""
        if (index > 13) return ""
        if (data == null) return ""
        if (index == 0) return data.data1
        if (index == 1) return data.data2
        if (index == 2) return data.data3
        if (index == 3) return data.data4
        if (index == 4) return data.data5
        if (index == 5) return data.data6
        if (index == 6) return data.data7
        if (index == 7) return data.data8
        if (index == 8) return data.data9
        if (index == 9) return data.data10
        if (index == 10) return data.data11
        if (index == 11) return data.data12
        if (index == 12) return data.data13
        return data.data14
    }

    fun runReportMenuSetting() {
        setting!!.setting.initiate()
    }

    /**
     * Payment reports hide the date view and skip the setting's own loader; loadTitle does the
     * same for the title.
     */
    fun loadDate(date : TextView) {
        if (setting!!.isPayment) {
            date.visibility = View.GONE
            return
        }
        setting!!.setting.loadDate(date)
    }

    fun loadTitle(title : TextView) {
        if (setting!!.isPayment) {
            title.visibility = View.GONE
            return
        }
        setting!!.setting.loadTitle(title)
    }

    /**
     * Does nothing when no report is selected; otherwise posts the setting's JSON to url.
     */
    fun viewReport(webHandler : WebHandler) {
        if (setting == null) return
        var param = setting!!.setting.toJson()
        webHandler.execute(setting!!.url, param)
    }

    /**
     * True only when a report is selected and its downloadUrl has non-blank text.
     */
    fun hasDownload() : Boolean {
        if (setting == null) return false
        if (setting!!.downloadUrl == null) return false
        if (setting!!.downloadUrl.trim() == "") return false
        return true
    }

    /**
     * downloadReport and controller are set before execute is called. Payment takes precedence
     * over order when both flags are set, and any other report uses "Report".
     */
    fun downloadReport(webHandler : WebHandler) {
        if (setting == null) return
        var param = setting!!.setting.toPdfJson()
        webHandler.downloadReport = true
        if (setting!!.isPayment) webHandler.controller = "Payment"
        else if(setting!!.isOrder) webHandler.controller = "Order"
        else webHandler.controller = "Report"
        webHandler.execute(setting!!.downloadUrl, param)
    }

    fun getReportTitle() : String {
        return setting!!.caption
    }

    /**
     * Returns "" when there is no report or no sync info; otherwise the last sync date follows a
     * fixed prefix.
     */
    fun getLastSyncDate() : String {
        if (setting == null) return ""
        if (setting!!.setting.syncInfo == null) return ""
        return "***Data Last Synced on: ${(setting!!.setting.syncInfo!!.lastSyncDate)}"

    }

    // A leading 'R' marks right alignment; the two-character prefix is stripped from the value
    private fun process(data : String):String {
        currentIsRightAlignment = false
        // Strings shorter than 3 characters keep their text and are left-aligned, so "R:" stays
        // "R:". For example, "R:Amount" becomes "Amount" with the flag true, and "L:Name" becomes
        // "Name" with the flag false.
        if (data == "") return data
        if (data.length < 3) return data
        currentIsRightAlignment = (data[0].uppercaseChar() == 'R')
        return data.substring(2)
    }

    fun selectReportSetting(setting: ReportItemMenuList?) {
        this.setting = setting
    }

    /**
     * Applies a flag such as data1RightAlignment to a view's gravity.
     */
    fun alginText(text : TextView, rightAlignment : Boolean) {
        text.gravity = if (rightAlignment) Gravity.END else Gravity.START
    }

    fun isInout() : Boolean {
        if (setting == null) return false
        return setting!!.isInOutReport
    }

    fun isOrder() : Boolean {
        if (setting == null) return false
        return setting!!.isOrder
    }

    fun isPayment() : Boolean {
        if (setting == null) return false
        return setting!!.isPayment
    }

    /**
     * Forwards to the setting's load method and does nothing when no report is selected.
     */
    fun loadSetting(context : AppCompatActivity, container : LinearLayout, name : String, view : Any, label : TextView?) {
        if (setting == null) return
        setting!!.setting.load(context, container, name, view, label)
    }

}

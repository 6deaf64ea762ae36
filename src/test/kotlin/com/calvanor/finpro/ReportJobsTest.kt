/*
 * Runs the ERP report screens end to end: report list, filter menu, report view, row detail sheet
 * and PDF export. reportList, menu and view each open the next screen and wait until its data has
 * arrived, so each test chains them. Menus are considered ready only when every visible spinner
 * has items, every visible date has text, and requestsDone reports no request still running.
 * Expected rows and PDF text come from the stub server data the views show.
 */
package com.calvanor.finpro

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.stub.Named
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** J19 ERP reports and J20 report PDF, run through the screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest : AppHost() {
    /**
     * Taken once per test instance. Defaults computed by the app on a different day than this one
     * would not match.
     */
    private val today = LocalDate.now()
    /**
     * The menu and report headers show dates as day/month/year.
     */
    private fun show(d: LocalDate) = d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    /**
     * Keeps only TextViews that are actually on screen, so hidden fields drop out of the list.
     */
    private fun texts(root: View) = views(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
    /**
     * Empty cells are dropped, so a row's list holds only the values it shows.
     */
    private fun cells(v: ReportView, pos: Int) = texts(row(v, pos)).filter { it.isNotEmpty() }

    private fun spinner(a: Activity, id: Int) = a.findViewById<Spinner>(id)
    private fun captions(a: Activity, id: Int) = spinner(a, id).adapter.let { ad -> (0 until ad.count).map { ad.getItem(it).toString() } }
    /**
     * Masks the horizontal part of the gravity together with its relative flag. Only END counts as
     * right-aligned; plain RIGHT without the relative flag does not.
     */
    private fun right(v: TextView) = v.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK == Gravity.END

    private val lists = listOf(R.id.rpt_mnu_cmp_lst, R.id.rpt_mnu_brch_lst, R.id.rpt_mnu_listing1_lst, R.id.rpt_mnu_listing2_lst,
        R.id.rpt_mnu_listing3_lst, R.id.rpt_mnu_listing4_lst, R.id.rpt_mnu_listing5_lst, R.id.rpt_mnu_listing6_lst)
    private val dates = listOf(R.id.rpt_mnu_ason, R.id.rpt_mnu_date_from, R.id.rpt_mnu_date_to)

    /** Every filter shown has its list and its date. */
    private fun loaded(m: ReportMenu): Boolean {
        layout(m)
        return lists.all { !spinner(m, it).isShown || (spinner(m, it).adapter?.count ?: 0) > 0 } &&
            dates.all { !m.findViewById<View>(it).isShown || text(m, it) != "" }
    }

    /** Waits until the filters are loaded and no request is still running. */
    private fun settle(m: ReportMenu) = await("filters") { loaded(m) && requestsDone() }

    /**
     * ERP Reports is tapped only after REPORT_POLICY has been set.
     */
    private fun reportList(user: String, password: String): ReportList {
        val dash = logIn(user, password)
        await("report policy") { REPORT_POLICY != null }
        tap(dash, "ERP Reports")
        return follow(dash, ReportList::class.java).also { layout(it) }
    }

    private fun menu(list: ReportList, caption: String): ReportMenu {
        tap(list, caption)
        return follow(list, ReportMenu::class.java).also { settle(it) }
    }

    private fun view(menu: ReportMenu): ReportView {
        tap(menu, "View Report")
        // Lays the view out once rows exist, so row() can find view holders.
        return follow(menu, ReportView::class.java).also { v -> await("rows") { v.allItems.isNotEmpty() }; layout(v) }
    }

    /**
     * Throws if the position has no laid-out holder, so callers lay the view out first.
     */
    private fun row(v: ReportView, pos: Int): View =
        v.findViewById<RecyclerView>(R.id.rpt_view_list).findViewHolderForAdapterPosition(pos)!!.itemView

    @Test
    fun companyUserOpensAReportWithItsFiltersAndRows() {
        val list = reportList("admin", "admin123")
        // The company admin sees nine reports in this order.
        assertEquals(listOf("Customer Outstanding", "Supplier Outstanding", "Customer Summary", "Customer Ledger", "Supplier Ledger",
            "Product In Out", "Sales and Stock Statement", "Net Position Of Fund", "Sales and Collection Summary"), list.reports.map { it.caption })
        val m = menu(list, "Customer Outstanding")
        assertEquals("Customer Outstanding", m.supportActionBar!!.title)
        assertEquals(listOf("Sunrise Distributors"), captions(m, R.id.rpt_mnu_cmp_lst))
        // The branch list puts "All" ahead of the company's branches.
        assertEquals(listOf("All", "Main Branch", "City Branch"), captions(m, R.id.rpt_mnu_brch_lst))
        assertEquals(listOf("All", "Bluebell Pharmacy", "City Care Medicals", "Corner Health Store", "Lakeside Clinic"),
            captions(m, R.id.rpt_mnu_listing2_lst))
        assertEquals(listOf("No", "Yes"), captions(m, R.id.rpt_mnu_listing4_lst))
        assertEquals(listOf("Bill Date", "Due Date"), captions(m, R.id.rpt_mnu_listing5_lst))
        assertEquals(listOf("English", "Miti"), captions(m, R.id.rpt_mnu_listing6_lst))
        assertEquals(listOf("Company", "Customer", "Agent"), listOf(R.id.rpt_mnu_cmp_lbl, R.id.rpt_mnu_listing2_lbl, R.id.rpt_mnu_listing3_lbl).map { text(m, it) })
        assertEquals(show(today), text(m, R.id.rpt_mnu_ason))
        // This report uses an as-on date, so the date range and the first listing are hidden.
        assertTrue(!m.findViewById<View>(R.id.rpt_mnu_date_range_cnt).isShown && !m.findViewById<View>(R.id.rpt_mnu_listing1_cnt).isShown)
        // refresh asks the server again
        api.data.company("CMP1")!!.branches.add(Named("BR9", "Airport Branch"))
        shadowOf(m).clickMenuItem(R.id.refresh)
        await("branches again") { captions(m, R.id.rpt_mnu_brch_lst).size == 4 }
        settle(m)
        // the date opens a picker
        m.findViewById<View>(R.id.rpt_mnu_ason).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2025, 0, 31); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        settle(m)
        assertEquals("31/01/2025", text(m, R.id.rpt_mnu_ason))
        // Index 1 is the first customer after "All".
        spinner(m, R.id.rpt_mnu_listing2_lst).setSelection(1)

        val v = view(m)
        assertEquals("Customer Outstanding", v.supportActionBar!!.title)
        assertEquals("(as on 31/01/2025)", text(v, R.id.rpt_date))
        assertEquals("Bluebell Pharmacy", text(v, R.id.rpt_title))
        assertEquals("***Data Last Synced on: 2025-03-31 18:45", text(v, R.id.rpt_sync_date))
        assertEquals(listOf("Customer", "Balance", "Overdue"), listOf(R.id.rpt_header1, R.id.rpt_header2, R.id.rpt_header3).map { text(v, it) })
        assertTrue(!right(v.findViewById(R.id.rpt_header1)) && right(v.findViewById(R.id.rpt_header2)))
        // SI-1001 1,550.00 less RC-1 1,000.00, overdue after its 30 days
        assertEquals(listOf("Bluebell Pharmacy", "550.00", "550.00"), cells(v, 1))
        assertTrue(right(row(v, 1).findViewById(R.id.rpt_cell2)))
        assertEquals(listOf("Total", "550.00", "550.00"), cells(v, 2))
        // Header, one customer and total make three items.
        assertEquals(3, v.allItems.size)
        row(v, 1).findViewById<View>(R.id.rpt_view_row).performClick()
        val sheet = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        // The sheet lists label and value pairs, adding billed, paid, bill age, code and phone to
        // the columns the row shows.
        assertEquals(listOf("Customer", "Bluebell Pharmacy", "Balance", "550.00", "Overdue", "550.00", "Billed", "1,550.00", "Paid",
            "1,000.00", "Oldest Bill Age (days)", "57", "Code", "C101", "Phone", "9811111101"), sheet)
        assertTrue(v.findViewById<View>(R.id.rpt_export).isShown)
    }

    @Test
    fun endUserLedgerShowsInAndOutSearchAndDetail() {
        val list = reportList("retailer", "retail123")
        assertEquals(listOf("Supplier Outstanding", "Supplier Summary", "Supplier Ledger", "Product In Out", "Sales and Collection Summary"),
            list.reports.map { it.caption })
        val m = menu(list, "Supplier Ledger")
        assertEquals(listOf("Sunrise Distributors", "Valley Foods Wholesale"), captions(m, R.id.rpt_mnu_cmp_lst))
        // The end date defaults to today.
        assertEquals(listOf("16/07/2024", show(today)), listOf(text(m, R.id.rpt_mnu_date_from), text(m, R.id.rpt_mnu_date_to)))
        assertEquals(listOf("Supplier", "Show Date In", "Include PDC", "Include Item Details", "Show Remarks"),
            listOf(R.id.rpt_mnu_cmp_lbl, R.id.rpt_mnu_listing2_lbl, R.id.rpt_mnu_listing3_lbl, R.id.rpt_mnu_listing4_lbl, R.id.rpt_mnu_listing5_lbl).map { text(m, it) })
        // Branch and the first listing are hidden for this end user's ledger.
        assertTrue(!m.findViewById<View>(R.id.rpt_mnu_brch_cnt).isShown && !m.findViewById<View>(R.id.rpt_mnu_listing1_cnt).isShown)
        spinner(m, R.id.rpt_mnu_listing3_lst).setSelection(1) // include PDC
        spinner(m, R.id.rpt_mnu_listing5_lst).setSelection(1) // show remarks

        val v = view(m)
        assertEquals("(for 16/07/2024 - ${show(today)})", text(v, R.id.rpt_date))
        assertEquals(listOf("Date", "Particulars", "Amount"), listOf(R.id.rpt_header1, R.id.rpt_header2, R.id.rpt_header3).map { text(v, it) })
        // Row 0 holds column captions of its own, shorter than the headers above the list.
        assertEquals(listOf("Date", "Amount"), cells(v, 0))
        // Gives the drawable's resource id when the in/out icon is shown, and 0 when it is hidden.
        fun icon(pos: Int) = row(v, pos).findViewById<ImageView>(R.id.rpt_in_out).let { if (it.isShown) shadowOf(it.drawable).createdFromResId else 0 }
        // the bill comes in, the (post-dated) cheque goes out; remarks on their own line
        assertEquals(listOf("2025-01-25", "Bill SI-1003", "2,250.00", "2,250.00", "Remarks: Against order"), cells(v, 2))
        assertEquals(R.drawable.img_in, icon(2))
        // The running balance drops by the cheque: 2,250.00 − 1,500.00 leaves 750.00.
        assertEquals(listOf("2025-03-10", "Cheque CHQ-9001 (PDC) RC-3", "1,500.00", "750.00", "Remarks: Post-dated"), cells(v, 3))
        assertEquals(R.drawable.img_out, icon(3))
        assertEquals(listOf("Closing Balance", "1,250.00"), cells(v, 5))
        // The closing balance row shows no icon.
        assertEquals(0, icon(5))

        val search = v.findViewById<Toolbar>(R.id.rpt_view_header).menu.findItem(R.id.toolbar_search).actionView as SearchView
        search.setQuery("cheque", false)
        // Filtering keeps the caption row and the closing balance around the single matching
        // entry.
        assertEquals(listOf("Date", "2025-03-10", "Closing Balance"), v.displayItems.map { it.data1 })
        layout(v)
        // After filtering, row 1 is the cheque entry.
        row(v, 1).findViewById<View>(R.id.rpt_view_row).performClick()
        // The sheet shows a debit amount with an empty credit, and an empty item details line.
        assertEquals(listOf("Date", "2025-03-10", "Particulars", "Cheque CHQ-9001 (PDC) RC-3", "Debit", "1,500.00", "Credit", "",
            "Balance", "750.00", "Remarks", "Post-dated", "Item Details", ""), texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()
        search.setQuery("", false)
        // Clearing the query restores all six rows.
        assertEquals(6, v.displayItems.size)

        // the other supplier gives its own rows
        spinner(m, R.id.rpt_mnu_cmp_lst).setSelection(1)
        settle(m)
        val other = view(m)
        assertEquals("Valley Foods Wholesale", text(other, R.id.rpt_title))
        // The first two rows and the closing row are dropped, leaving only the entries.
        assertEquals(listOf("Bill SI-3001", "Receipt RC-5", "Bill SI-3003"), other.allItems.drop(2).dropLast(1).map { it.data2 })
    }

    @Test
    fun exportSendsTheBrowserToThePdfOfTheSameRows() {
        val v = view(menu(reportList("admin", "admin123"), "Net Position Of Fund"))
        v.findViewById<View>(R.id.rpt_export).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // Declining the export leaves the view in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Running the main looper lets any queued start happen before the check that nothing was
        // started.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(v).nextStartedActivity)
        v.findViewById<View>(R.id.rpt_export).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var browser: Intent? = null
        await("the browser") { browser = shadowOf(v).nextStartedActivity; browser != null }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        // The download address carries the date as year/month/day, unlike the dd/MM/yyyy shown on
        // screen.
        val asOn = today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))
        // The address joins the stub page, the PDF flag, the company, the as-on date, the report
        // path and the session TOKEN.
        assertEquals(page + "Report/DownloadReport?downloadPdf=1&cmbInitial=CMP1&txtAsOnDate=$asOn&url=Report/BuildNetPositionOfFund&token=$TOKEN",
            browser!!.dataString)
        // Opens a real connection to the stub server at the address the app sent to the browser.
        val con = URL(browser!!.dataString).openConnection() as HttpURLConnection
        assertEquals("application/pdf", con.contentType)
        // ISO-8859-1 turns each byte into one character, so PDF text can be searched without
        // decoding errors.
        val pdf = con.inputStream.readBytes().toString(Charsets.ISO_8859_1)
        // PDF text appears inside parentheses, so each expected string is matched with them around
        // it.
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("(Net Position Of Fund)") && pdf.contains("(Sunrise Distributors   as on ${today})"))
        assertEquals(6, v.allItems.size)
        // Every row shown in the app must have its first two fields in the PDF.
        v.allItems.forEach { r -> assertTrue(r.data1, pdf.contains("(${r.data1})") && pdf.contains("(${r.data2})")) }
    }

    @Test
    fun supplierAndProductReportsNameTheirOwnColumns() {
        val list = reportList("admin", "admin123")
        val m = menu(list, "Supplier Outstanding")
        // Supplier reports label their second listing "Supplier", not "Customer".
        assertEquals("Supplier", text(m, R.id.rpt_mnu_listing2_lbl))
        assertEquals(listOf("All", "Alpha Labs Ltd", "Medico Imports"), captions(m, R.id.rpt_mnu_listing2_lst))
        assertEquals("Supplier", text(menu(list, "Supplier Ledger"), R.id.rpt_mnu_listing2_lbl))
        val p = menu(list, "Product In Out")
        // indexOf gives -1 if the product caption is missing.
        spinner(p, R.id.rpt_mnu_listing1_lst).setSelection(captions(p, R.id.rpt_mnu_listing1_lst).indexOf("Cough Syrup 100ml"))
        val v = view(p)
        assertEquals("Quantity", text(v, R.id.rpt_header3))
        assertEquals(listOf("Date", "Quantity"), cells(v, 0))
        // After dropping the two leading rows and the total, each entry's particulars end with the
        // selected product name.
        assertTrue(v.allItems.drop(2).dropLast(1).all { it.data2.endsWith("Cough Syrup 100ml") })
    }
}

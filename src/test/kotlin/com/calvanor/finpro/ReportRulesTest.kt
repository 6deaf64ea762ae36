/*
 * Robolectric tests pin down the report classes' rules, using a resumed ReportList only as the
 * Context for the views they create. The first test builds and binds a ReportSetting, then reads
 * its request JSON, PDF query and date label. It then clones the setting through
 * ReportItemMenuList.getClone and checks that the copy's items, parent links and bound views are
 * its own. The second test runs ReportHelper over a header row and a detail row. The third test
 * converts dates both ways and fills a date range from a server reply passed straight to
 * webResult.
 */
package com.calvanor.finpro

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableRow
import android.widget.TextView
import com.calvanor.finpro.models.ReportHelper
import com.calvanor.finpro.models.ReportItem
import com.calvanor.finpro.models.ReportItemMenuList
import com.calvanor.finpro.models.ReportSetting
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The rules the report screens rest on: the setting's request and PDF query, its clone, the helper's columns, the dates. */
@RunWith(RobolectricTestRunner::class)
class ReportRulesTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly created
     * and resumed activity.
     */
    private val activity = Robolectric.buildActivity(ReportList::class.java).setup().get()

    /** A setting as ReportList builds one: company → date range and a party list, fixed lists, with a quote and a backslash in an id. */
    private fun setting() = ReportSetting().apply {
        val p = addInitial("Company").addListItem("CMP1", "Sunrise")
        setTitle(p)
        addDateRange(p, "")
        // The quote and backslash in this id test the escaping later asserted in both the JSON and
        // the PDF query.
        val party = addParty("Customer", "listing2").addListItem("a\"b\\c", "Odd").addListItem("C101", "Bluebell")
        // Together with addDateRange(p, ""), this makes from, to and party the company's children,
        // as the clone check asserts; includePDC stays outside them.
        p.loadChild(party)
        addShowPDC("listing3").addListItem("0", "No").addListItem("1", "Yes")
    }

    private fun bind(s: ReportSetting): Map<String, View> {
        // A linked map keeps insertion order, so the views are loaded in the same order as allData
        // is built.
        val views = linkedMapOf<String, View>(
            "initial" to Spinner(activity), "from" to TextView(activity), "to" to TextView(activity),
            "listing2" to Spinner(activity), "listing3" to Spinner(activity)
        )
        views.forEach { (name, v) -> s.load(activity, LinearLayout(activity), name, v, TextView(activity)) }
        // The dates are written only after initiate, so the asserted texts do not depend on what
        // initiate puts into them.
        s.initiate()
        (views["from"] as TextView).text = "16/07/2024"
        (views["to"] as TextView).text = "31-01-2025"
        return views
    }

    @Test
    fun settingGivesTheRequestAndPdfQueryAndItsCloneStaysLinked() {
        val s = setting()
        val v = bind(s)
        (v["listing3"] as Spinner).setSelection(1)
        // The key order checked next relies on the parsed object keeping the order of the text.
        val json = JSONObject(s.toJson())
        assertEquals(listOf("initial", "from", "to", "party", "includePDC"), json.keys().asSequence().toList())
        // Each typed date is sent year first: "16/07/2024" becomes "2024/07/16" and "31-01-2025"
        // becomes "2025/01/31". Selection 1 of listing3 sends its id "1".
        assertEquals(listOf("CMP1", "2024/07/16", "2025/01/31", "a\"b\\c", "1"), json.keys().asSequence().map { json.getString(it) }.toList())
        // The query escapes the party id as JSON does (a\"b\\c) and is not URL-encoded; its keys
        // are pdfName forms such as cmbParty, not the JSON keys.
        assertEquals("?downloadPdf=1&cmbInitial=CMP1&txtFromDate=2024/07/16&txtToDate=2025/01/31&cmbParty=a\\\"b\\\\c&cmbIncludePDC=1", s.toPdfJson())
        val date = TextView(activity)
        s.loadDate(date)
        // The label shows the texts as typed, dash included, not the sent form.
        assertEquals("(for 16/07/2024 - 31-01-2025)", date.text.toString())

        val item = ReportItemMenuList().apply { setting = s; url = "ReportCustomerLedger" }
        val c = item.getClone().setting
        // getClone carries the menu item's url into the cloned setting's reportUrl.
        assertEquals("ReportCustomerLedger", c.reportUrl)
        assertEquals(s.allData.map { it.pdfName }, c.allData.map { it.pdfName })
        s.allData.indices.forEach { assertNotSame(s.allData[it], c.allData[it]) }
        // children point at the clone's own options, and the clone's dates and title are its own
        assertEquals(c.allData.subList(1, 4), c.allData[0].childSpinner)
        c.allData.subList(1, 4).forEach { assertSame(c.allData[0], it.parent) }
        val cv = bind(c)
        (cv["from"] as TextView).text = "01/04/2025"
        c.loadDate(date)
        // Only the clone's label changes; "to" keeps 31-01-2025 because bind wrote it again on the
        // clone's views.
        assertEquals("(for 01/04/2025 - 31-01-2025)", date.text.toString())
        val title = TextView(activity)
        c.loadTitle(title)
        // The title comes from the caption of the company spinner's selected item, because
        // setTitle(p) was given the company list.
        assertEquals("Sunrise", title.text.toString())
        // includePDC is "0" here because the clone's listing3 spinner was never moved from
        // position 0, whose id is "0".
        assertEquals("{\"initial\":\"CMP1\",\"from\":\"2025/04/01\",\"to\":\"2025/01/31\",\"party\":\"a\\\"b\\\\c\",\"includePDC\":\"0\"}", c.toJson())
    }

    @Test
    fun helperAlignsHeadersAndLaysOutDetailRows() {
        val h = ReportHelper()
        // "R:" and lowercase "r:" both mark a right-aligned column and "L:" a left one; "ab" has
        // no such prefix and is kept whole.
        val hdr = ReportItem().apply { data1 = "L:Party"; data2 = "R:Amount"; data3 = "r:Due"; data4 = "ab"; data5 = "" }
        h.processData(hdr)
        assertEquals(listOf("Party", "Amount", "Due", "ab", ""), listOf(hdr.data1, hdr.data2, hdr.data3, hdr.data4, hdr.data5))
        assertEquals(listOf(false, true, true, false, false),
            listOf(h.data1RightAlignment, h.data2RightAlignment, h.data3RightAlignment, h.data4RightAlignment, h.data5RightAlignment))

        val row = ReportItem().apply { data1 = "Bluebell"; data2 = "550.00"; data3 = "10"; data4 = "x"; data5 = "hidden" }
        // Each Cell bundles the four views that loadDetail fills for one column position.
        class Cell { val row = TableRow(activity); val box = LinearLayout(activity); val label = TextView(activity); val value = TextView(activity) }
        // Six positions, one more than the five data fields, check that positions past a blank
        // heading are hidden.
        val cells = List(6) { Cell() }
        h.startLoading()
        // Position i takes field data(i+1) of the row, and its label comes from the header
        // processed above.
        cells.forEachIndexed { i, c -> h.loadDetail(c.row, null, c.box, c.label, c.value, i, row) }
        assertEquals(listOf("Party", "Amount", "Due", "ab"), cells.take(4).map { it.label.text.toString() })
        assertEquals(listOf("Bluebell", "550.00", "10", "x"), cells.take(4).map { it.value.text.toString() })
        // The mask drops the vertical bits of gravity so that only the horizontal alignment is
        // compared.
        assertEquals(Gravity.END, cells[1].value.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
        assertEquals(Gravity.START, cells[2].value.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
        // the first blank heading ends the sheet: its row and every later one hidden
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), cells.drop(2).map { it.row.visibility })
        // The hidden row is left empty even though data5 holds "hidden".
        assertEquals("", cells[4].value.text.toString())

        // A downloadUrl made only of spaces counts as having no download.
        h.selectReportSetting(ReportItemMenuList().apply { downloadUrl = "  " })
        assertFalse(h.hasDownload())
        assertEquals("", h.getLastSyncDate())
    }

    @Test
    fun datesTurnBetweenShownAndSentForms() {
        // Input that does not split into day, month and year, such as "" or "2025", gives "".
        assertEquals(listOf("2025/01/31", "2025/01/31", "", ""), listOf("31/01/2025", "31-01-2025", "", "2025").map { formatDateToSend(it) })
        assertEquals(listOf("31/01/2025", "31/01/2025", "", ""), listOf("2025/01/31", "2025-01-31", "", "x").map { formatDateToShow(it) })
        // The month is written as given and zero-padded, day first: (2025, 3, 5) gives
        // "05/03/2025".
        assertEquals("05/03/2025", formatDate(2025, 3, 5))
        // a server date (yyyy-MM-dd) is shown day first and sent back year first
        val s = ReportSetting().apply { addDateRange() }
        val from = TextView(activity)
        // The label argument may be null.
        s.load(activity, LinearLayout(activity), "from", from, null)
        (s.allData[0] as com.calvanor.finpro.models.Date).showDate("2024-07-16")
        assertEquals("16/07/2024", from.text.toString())
        // value keeps the sent form, while the view shows the day-first form.
        assertEquals("2024/07/16", s.allData[0].value)
        // "to" asked the server first; "from" joins it before the reply and is filled when it comes
        val r = ReportSetting().apply { addDateRange(addInitial("Company"), "GetSyncInfo") }
        val v = bind(r)
        val to = r.allData[2] as com.calvanor.finpro.models.Date
        r.dateGetter = to
        (r.allData[1] as com.calvanor.finpro.models.Date).connectToServer()
        // The reply is passed in directly, with no network. Its yyyy-MM-dd fromDate and toDate
        // fill both dates.
        to.webResult(WebHandler(to), "{\"tokenExpired\":false,\"fromDate\":\"2024-04-01\",\"toDate\":\"2025-03-31\",\"lastSyncDate\":\"\"}")
        assertEquals(listOf("01/04/2024", "31/03/2025"), listOf(v["from"], v["to"]).map { (it as TextView).text.toString() })
    }
}

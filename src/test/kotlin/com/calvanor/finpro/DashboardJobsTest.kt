/*
 * Drives the Dashboard under Robolectric after logging in as each role held in the stub server's
 * users. It checks the toolbar title, which cards show and in what order, the company logo and
 * REPORT_POLICY loading, and what tapping a card opens. Cards are found by building R.id names
 * such as dash_cnt_3_2 and resolving them by reflection, so the tests follow the layout's naming
 * scheme. Summary sheets are compared with the reply the stub API gives to the same action and
 * TOKEN, so their expected rows come from the server data.
 */
package com.calvanor.finpro

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardJobsTest : AppHost() {
    /**
     * Looks up a generated R.id constant by its field name; a name with no matching field throws
     * instead of returning a default.
     */
    private fun id(name: String) = R.id::class.java.getField(name).getInt(null)

    /** The dashboard's cards in order, as (card, label) for those shown. */
    private fun tiles(d: Dashboard) = (1..5).flatMap { r -> (1..2).map { c -> r to c } }
        .filter { (r, c) -> d.findViewById<View>(id("dash_row$r")).visibility == View.VISIBLE &&
            d.findViewById<View>(id("dash_cnt_${r}_$c")).visibility == View.VISIBLE }
        .map { (r, c) -> d.findViewById<LinearLayout>(id("dash_cnt_${r}_$c")) to d.findViewById<TextView>(id("dash_lbl_${r}_$c")).text.toString() }

    /**
     * Each role is checked in turn within one test, so a failure message carries the user name
     * passed as the first assert argument.
     */
    @Test
    fun titleTilesAndLayoutFollowTheRole() {
        val summary = listOf("Top Customer(s)", "Top Products(s)", "Overall Summary")
        val euSummary = listOf("Top Supplier(s)", "Top Products(s)", "Overall Summary")
        val roles = listOf(
            Triple("admin", "FinPro - Admin", summary + listOf("Customers", "Product Catalog", "Orders", "Payment", "ERP Reports")),
            Triple("agentb", "FinPro - Agent", summary + listOf("Call Plan", "Customers", "Product Catalog", "Orders", "Payment", "ERP Reports")),
            Triple("agento", "FinPro - Agent", summary + listOf("Call Plan", "Customers", "Product Catalog", "Orders", "ERP Reports")),
            Triple("agentp", "FinPro - Agent", summary + listOf("Call Plan", "Customers", "Payment", "ERP Reports")),
            Triple("sysadmin", "Administrator", listOf("Companies")),
            Triple("retailer", "FinPro", euSummary + listOf("Suppliers", "Orders", "Payment", "ERP Reports")),
            Triple("reporter", "FinPro- Reporting User", euSummary + listOf("Suppliers", "Product Catalog", "ERP Reports")))
        // Every user's password comes from the stub data; first throws if the username is absent
        // there.
        for ((user, title, expected) in roles) {
            val password = api.data.users.first { it.username == user }.password
            val d = logIn(user, password)
            assertEquals(user, title, d.findViewById<Toolbar>(R.id.toobar).title)
            val shown = tiles(d)
            assertEquals(user, expected, shown.map { it.second })
            // an odd last card spans its row; rows past the tiles are hidden
            val last = shown.last().first.layoutParams as LinearLayout.LayoutParams
            // Ten card slots are five rows of two. admin expects 3 + 5 = 8 labels, which is even,
            // so its last card keeps weight 1.0. agentb expects 3 + 6 = 9, which is odd, so its
            // ninth card must take weight 2.0 and fill its row.
            assertEquals(user, if (expected.size % 2 == 1) 2.0f else 1.0f, last.weight)
            assertEquals(user, user, text(d, R.id.nav_email))
            // The loop moves to the next role only after this login's REPORT_POLICY has been set.
            await("report policy of $user") { REPORT_POLICY != null }
        }
    }

    @Test
    fun companyLogoAndReportPolicy() {
        val d = logIn("admin", "admin123")
        val logo = d.findViewById<ImageView>(R.id.img_logo)
        await("logo") { logo.visibility == View.VISIBLE && logo.drawable != null }
        await("report policy") { REPORT_POLICY != null }
        assertTrue(REPORT_POLICY!!.outStanding_Enabled && REPORT_POLICY!!.productInOut_Enabled)
        // with the token expired, the logo request logs in again and is repeated
        api.expireTokens()
        // Clearing the policy makes the following await see only a value loaded by the new screen.
        REPORT_POLICY = null
        // The Dashboard is built directly rather than through the login screen, so the reused
        // session meets the expired token.
        val again = org.robolectric.Robolectric.buildActivity(Dashboard::class.java).setup().get()
        await("logo after refresh") { REPORT_POLICY != null && again.findViewById<ImageView>(R.id.img_logo).drawable != null }
        val other = logIn("admin2", "admin123")
        // admin2's company is expected to have no logo, so the image view ends up GONE.
        await("report policy of admin2") { REPORT_POLICY != null && other.findViewById<View>(R.id.img_logo).visibility == View.GONE }
    }

    @Test
    fun summaryTilesOpenTheirSheet() {
        for ((user, tile, action) in listOf(Triple("admin", "Top Customer(s)", "GetTopParty"), Triple("retailer", "Top Supplier(s)", "GetTopParty"),
                Triple("admin", "Top Products(s)", "GetTopProduct"), Triple("admin", "Overall Summary", "GetSummary"))) {
            val d = logIn(user, api.data.users.first { it.username == user }.password)
            // The expected rows are fetched straight from the stub with the same action and
            // current TOKEN, then parsed the way the app parses them.
            val rows = com.calvanor.finpro.models.JsonConverter().toReportViewItemList(api.call(action, TOKEN, "{}").second)
            assertTrue(rows.isNotEmpty())
            tiles(d).first { it.second == tile }.first.performClick()
            await("$tile sheet") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            // Only the Overall Summary card uses a different sheet header, "Summary"; the others
            // repeat the card label.
            assertEquals(if (tile == "Overall Summary") "Summary" else tile, notNull(sheet.findViewById<TextView>(R.id.header0)).text.toString())
            for (i in 1..5) {
                val line = notNull(sheet.findViewById<View>(id("line${i}_cnt")))
                assertEquals("$tile row $i", i <= rows.size, line.visibility == View.VISIBLE)
                if (i <= rows.size) assertEquals(rows[i - 1].data1, notNull(sheet.findViewById<TextView>(id("line${i}_0"))).text.toString())
            }
            sheet.dismiss()
        }
    }

    @Test
    fun tilesOpenTheirScreensWithTheirReport() {
        val d = logIn("agentb", "agent123")
        tiles(d).first { it.second == "Call Plan" }.first.performClick()
        follow(d, ListCallPlan::class.java)
        tiles(d).first { it.second == "Orders" }.first.performClick()
        // Orders and Payment both open ReportMenu, so REPORT_HELPER is what tells the two apart.
        assertTrue(REPORT_HELPER.isOrder())
        follow(d, ReportMenu::class.java)
        tiles(d).first { it.second == "Payment" }.first.performClick()
        assertTrue(REPORT_HELPER.isPayment())
        assertNotNull(follow(d, ReportMenu::class.java))
    }
}

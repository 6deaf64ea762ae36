/*
 * Exercises the company list, request sheet, order taking, order list, order details and payment
 * report screens against the stub server. Each test logs in, taps a dashboard card and uses follow
 * to get the next activity. It then waits with settle until asynchronous replies have filled the
 * views. Tests either change api.data before opening a screen or read it afterwards to confirm
 * what the app sent.
 */
package com.calvanor.finpro

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.stub.Company
import com.calvanor.finpro.stub.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J16 companies / suppliers, J13 for end users, J17 orders, J18 payments. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest : AppHost() {

    /**
     * Lays the activity out again on every poll, so recycler rows that arrive late get view
     * holders before done is checked.
     */
    private fun settle(a: Activity, what: String, done: () -> Boolean) = await(what) { layout(a); done() }

    /** The texts of the rows a recycler shows, each row's view [id]. */
    private fun rows(a: Activity, list: Int, id: Int): List<String> {
        // Without a layout pass the recycler may have no holder for a position, and the !! below
        // would throw.
        layout(a)
        val rv = a.findViewById<RecyclerView>(list)
        return (0 until (rv.adapter?.itemCount ?: 0)).map { i ->
            rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    /**
     * Always reads the most recently shown dialog, so each call must follow the click that opened
     * the wanted sheet.
     */
    private fun sheet(): View = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)

    private fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE
    private fun shown(a: Activity, id: Int) = shown(a.window.decorView, id)

    /**
     * Selects by caption rather than by index. The adapter items must be ReportListItem, and a
     * caption that matches nothing throws from first.
     */
    private fun pick(a: Activity, spinner: Int, caption: String) {
        val s = a.findViewById<Spinner>(spinner)
        s.setSelection((0 until s.adapter.count).first { (s.adapter.getItem(it) as com.calvanor.finpro.models.ReportListItem).caption == caption })
        layout(a)
    }

    /**
     * Waits until the company recycler's adapter holds exactly n items.
     */
    private fun companies(a: Activity, n: Int) = settle(a, "$n companies") { a.findViewById<RecyclerView>(R.id.lst_cmp_list).adapter!!.itemCount == n }

    @Test
    fun endUserBrowsesSuppliersAndSendsARequest() {
        // tap runs inside also so that follow receives the dashboard itself and can pick up the
        // activity it started.
        val list = follow(logIn("retailer", "retail123").also { tap(it, "Suppliers") }, ListCompany::class.java)
        assertEquals("Suppliers", list.findViewById<Toolbar>(R.id.lst_cmp_toolbar).title)
        settle(list, "categories") { list.findViewById<Spinner>(R.id.lst_cmp_category).adapter?.count == 3 }
        companies(list, 3)
        // onCreate and onResume both fetch: one category reply only, none read as companies
        awaitRequests()
        companies(list, 3)
        assertFalse(ShadowToast.showedToast("Error while connecting server!!"))
        // The three supplier rows start as two registered and one with no request yet.
        assertEquals(listOf("Registered", "Registered", "Request not send"), rows(list, R.id.lst_cmp_list, R.id.cmp_itm_code))
        // Picking a category narrows three suppliers to two.
        pick(list, R.id.lst_cmp_category, "Food and Grocery")
        companies(list, 2)
        search(list, R.id.lst_cmp_toolbar, "green")
        assertEquals(listOf("Greenleaf Agro Supplies"), rows(list, R.id.lst_cmp_list, R.id.cmp_itm_name))
        // The search also matches on the company code, and is not case-sensitive, since lowercase
        // "cmp2" finds a company by name.
        search(list, R.id.lst_cmp_toolbar, "cmp2")
        assertEquals(listOf("Valley Foods Wholesale"), rows(list, R.id.lst_cmp_list, R.id.cmp_itm_name))
        // Clearing the query restores the full list before a row is picked by position.
        search(list, R.id.lst_cmp_toolbar, "")
        row(list, R.id.lst_cmp_list, 1).findViewById<View>(R.id.cmp_itm_name).performClick()
        val s = sheet()
        assertEquals("Greenleaf Agro Supplies", s.findViewById<TextView>(R.id.bs_cmp_name).text.toString())
        assertTrue(shown(s, R.id.bs_cmp_contact_cnt))
        assertEquals("Maya Shrestha", s.findViewById<TextView>(R.id.bs_cmp_contact).text.toString())
        // A supplier with one contact, no e-mail and no request yet shows only the request button.
        assertTrue(!shown(s, R.id.bs_cmp_contact2_cnt) && !shown(s, R.id.bs_cmp_email) && !shown(s, R.id.bs_cmp_place_order))
        s.findViewById<Button>(R.id.bs_cmp_request).performClick()
        awaitToast("Request sent to Greenleaf Agro Supplies")
        // The stub stores the new request with status "P", which the list shows as "Request sent".
        assertEquals("P", api.data.requests.single { it.user == "retailer" }.status)
        settle(list, "the reloaded list") { rows(list, R.id.lst_cmp_list, R.id.cmp_itm_code).getOrNull(1) == "Request sent" }
    }

    @Test
    fun administratorListsEveryCompanyWithoutRequestControls() {
        val list = follow(logIn("sysadmin", "admin123").also { tap(it, "Companies") }, ListCompany::class.java)
        assertEquals("Companies", list.findViewById<Toolbar>(R.id.lst_cmp_toolbar).title)
        companies(list, 3)
        assertEquals("3", text(list, R.id.lst_cmp_info))
        // The administrator sees no request status column on the rows.
        assertTrue(!shown(row(list, R.id.lst_cmp_list, 0), R.id.cmp_itm_code))
        row(list, R.id.lst_cmp_list, 0).performClick()
        val s = sheet()
        assertEquals("e-mail : info@sunrise.example", s.findViewById<TextView>(R.id.bs_cmp_email).text.toString())
        // The administrator gets the second contact but no request controls.
        assertTrue(shown(s, R.id.bs_cmp_contact2_cnt) && !shown(s, R.id.bs_cmp_request_cnt))
    }

    /** The labels of the five request states and which sheet buttons each one gives an end user. */
    @Test
    fun requestStatusLabelsAndButtons() {
        // Two extra companies and three requests give one row for each status: two registered,
        // then R, A and P.
        api.data.companies.add(Company("CMP4", "Delta Traders", "CAT2"))
        api.data.companies.add(Company("CMP5", "Echo Supplies", "CAT2"))
        api.data.requests.add(Request("retailer", "CMP3", "R"))
        api.data.requests.add(Request("retailer", "CMP4", "A"))
        api.data.requests.add(Request("retailer", "CMP5", "P"))
        val list = follow(logIn("retailer", "retail123").also { tap(it, "Suppliers") }, ListCompany::class.java)
        companies(list, 5)
        // R maps to "Request Rejected", A to "Request Accepted" and P to "Request sent".
        assertEquals(listOf("Registered", "Registered", "Request Rejected", "Request Accepted", "Request sent"),
            rows(list, R.id.lst_cmp_list, R.id.cmp_itm_code))
        // registered: place order only; accepted: neither; rejected and sent: request again
        val buttons = (0..4).map { i ->
            row(list, R.id.lst_cmp_list, i).findViewById<View>(R.id.cmp_itm_cnt).performClick()
            val s = sheet()
            (if (shown(s, R.id.bs_cmp_place_order)) "order" else "") + (if (shown(s, R.id.bs_cmp_request)) "request" else "")
        }
        // Rows 0 and 1 are registered and offer ordering only. Row 2 is rejected and row 4 is
        // sent, so both can request again. Row 3 is accepted and offers neither.
        assertEquals(listOf("order", "order", "request", "", "request"), buttons)
    }

    @Test
    fun endUserPlacesAnOrderAndSeesItListed() {
        val dash = logIn("retailer", "retail123")
        tap(dash, "Orders")
        val option = follow(dash, OrderOption::class.java)
        option.findViewById<Button>(R.id.ort_opt_placeorder).performClick()
        val list = follow(option, ListCompany::class.java)
        // Through the place-order path the list holds two companies, not the three in the supplier
        // browser, and the category filter is hidden.
        companies(list, 2)
        assertTrue(!shown(list, R.id.lst_cmp_category_txt_cnt) && !shown(list, R.id.lbl_cmp_category))
        row(list, R.id.lst_cmp_list, 0).performClick()
        sheet().findViewById<Button>(R.id.bs_cmp_place_order).performClick()
        val order = follow(list, TakeOrder::class.java)
        assertEquals("Place Order", order.findViewById<Toolbar>(R.id.to_toolbar).title)
        assertEquals("Sunrise Distributors", text(order, R.id.to_customer))
        // The discount row is hidden for this user.
        assertTrue(!shown(order, R.id.to_discount_cnt))
        settle(order, "items") { order.allItems.size == 2 }
        // The search narrows the item list, so row 0 is the first item that matches.
        type(order, R.id.to_search, "para")
        row(order, R.id.to_ord_itm_opt, 0).findViewById<View>(R.id.itm_ord_container).performClick()
        type(order, R.id.to_qty, "4")
        order.findViewById<Button>(R.id.to_btn_add).performClick()
        // One line of quantity 4 totals 100.00 with no discount shown, which puts the item at
        // 25.00 a unit.
        assertEquals("1", text(order, R.id.to_lbl_total_items))
        assertEquals("100.00", text(order, R.id.to_lbl_total_amount))
        type(order, R.id.to_remarks, "By noon")
        order.findViewById<Button>(R.id.to_place_order).performClick()
        // The order number in the toast is the one the stub assigns.
        awaitToast("Order ORD-5 placed successfully")
        val placed = api.data.orders.last()
        // The stub records the order against the first company and the chosen party, with the user
        // and remarks that were typed.
        assertEquals(listOf("CMP1", "C103", "retailer", "By noon"), listOf(placed.company, placed.party, placed.user, placed.remarks))

        option.findViewById<Button>(R.id.ort_opt_viewOrder).performClick()
        val menu = follow(option, ReportMenu::class.java)
        // For the end user the first listing spinner holds four entries.
        settle(menu, "the order filters") { text(menu, R.id.rpt_mnu_date_from).isNotEmpty() && menu.findViewById<Spinner>(R.id.rpt_mnu_listing1_lst).adapter?.count == 4 }
        assertEquals("View Order", text(menu, R.id.rpt_mnu_show_rpt))
        menu.findViewById<Button>(R.id.rpt_mnu_show_rpt).performClick()
        val orders = follow(menu, ListOrder::class.java)
        settle(orders, "orders") { text(orders, R.id.lst_ord_info) == "2" }
        // Orders are listed newest first, with the one just placed ahead of the older one.
        assertEquals(listOf("ORD-5", "ORD-2"), rows(orders, R.id.ordlst_recyclerveiw, R.id.itm_ordlst_no))
    }

    @Test
    fun companyAdminOpensOrdersAndTheirDetails() {
        val menu = follow(logIn("admin", "admin123").also { tap(it, "Orders") }, ReportMenu::class.java)
        settle(menu, "the order filters") {
            // The company admin gets five entries in the first listing and four in the second.
            text(menu, R.id.rpt_mnu_date_from).isNotEmpty() && menu.findViewById<Spinner>(R.id.rpt_mnu_listing1_lst).adapter?.count == 5 &&
                menu.findViewById<Spinner>(R.id.rpt_mnu_listing2_lst).adapter?.count == 4
        }
        // The company spinner starts on the admin's own company.
        assertEquals("Sunrise Distributors", (menu.findViewById<Spinner>(R.id.rpt_mnu_cmp_lst).selectedItem as com.calvanor.finpro.models.ReportListItem).caption)
        menu.findViewById<Button>(R.id.rpt_mnu_show_rpt).performClick()
        val orders = follow(menu, ListOrder::class.java)
        settle(orders, "orders") { text(orders, R.id.lst_ord_info) == "3" }
        // Three orders, newest first, so row 2 holds the oldest, ORD-1.
        assertEquals(listOf("ORD-4", "ORD-2", "ORD-1"), rows(orders, R.id.ordlst_recyclerveiw, R.id.itm_ordlst_no))
        val first = row(orders, R.id.ordlst_recyclerveiw, 2)
        assertEquals(listOf("Bluebell Pharmacy", "2025-03-20", "459.00", "2", "Pending", "agentb", "Deliver before Friday"),
            listOf(R.id.itm_ordlst_partyName, R.id.itm_ordlst_date, R.id.itm_ordlst_amount, R.id.itm_ordlst_items, R.id.itm_ordlst_status,
                R.id.itm_ordlst_user, R.id.itm_ordlst_remarks).map { first.findViewById<TextView>(it).text.toString() })
        // Lowercase text still finds the upper-case order number.
        search(orders, R.id.ord_lst_toolbar, "ord-1")
        assertEquals(listOf("ORD-1"), rows(orders, R.id.ordlst_recyclerveiw, R.id.itm_ordlst_no))
        row(orders, R.id.ordlst_recyclerveiw, 0).findViewById<View>(R.id.itm_ordlst_cnt).performClick()
        val details = follow(orders, ListOrderDetails::class.java)
        assertEquals(listOf("Bluebell Pharmacy", "ORD-1", "agentb", "Deliver before Friday"),
            listOf(R.id.ord_det_info, R.id.ord_det_ordNo, R.id.order_taken_by, R.id.order_rem).map { text(details, it) })
        // The detail rows pair each item name with its quantity and unit.
        assertEquals(listOf("Paracetamol 500mg Tab", "Cough Syrup 100ml"), rows(details, R.id.ord_det_list, R.id.itm_ord_det_name))
        assertEquals(listOf("10 Strip", "2 Bottle"), rows(details, R.id.ord_det_list, R.id.itm_ord_itm_qty))
        search(details, R.id.ord_det_toolbar, "syrup")
        assertEquals(listOf("Cough Syrup 100ml"), rows(details, R.id.ord_det_list, R.id.itm_ord_det_name))
        // a refresh shows an order placed since
        api.data.orders.add(com.calvanor.finpro.stub.Order("ORD-9", "CMP1", "2025-03-27", "C102", "admin"))
        // The refresh is triggered through the toolbar menu action, and the count must go from 3
        // to 4 to show the new order.
        orders.findViewById<Toolbar>(R.id.ord_lst_toolbar).menu.performIdentifierAction(R.id.refresh, 0)
        settle(orders, "the refreshed list") { text(orders, R.id.lst_ord_info) == "4" }
    }

    /** The filters sent with GetOrderList: user, status and the date range each narrow the list. */
    @Test
    fun orderFiltersNarrowTheList() {
        val menu = follow(logIn("admin", "admin123").also { tap(it, "Orders") }, ReportMenu::class.java)
        // Each call presses the show button again and reads the newly started ListOrder, so every
        // check reflects the filters as they stand at that moment.
        fun listed(): List<String> {
            menu.findViewById<Button>(R.id.rpt_mnu_show_rpt).performClick()
            val orders = follow(menu, ListOrder::class.java)
            await("orders") { orders.allItems.isNotEmpty() }
            return orders.allItems.map { it.orderNo }
        }
        // The second listing must be loaded as well, and the first must hold more than its default
        // entry, before any filter is picked.
        settle(menu, "the order filters") { menu.findViewById<Spinner>(R.id.rpt_mnu_listing2_lst).adapter?.count == 4 && text(menu, R.id.rpt_mnu_date_from).isNotEmpty() &&
            (menu.findViewById<Spinner>(R.id.rpt_mnu_listing1_lst).adapter?.count ?: 0) > 1 }
        pick(menu, R.id.rpt_mnu_listing1_lst, "Bikash Shah")
        assertEquals(listOf("ORD-1"), listed())
        // Filters combine, so the user filter goes back to "All" before the status filter is tried
        // alone.
        pick(menu, R.id.rpt_mnu_listing1_lst, "All")
        pick(menu, R.id.rpt_mnu_listing2_lst, "Rejected")
        assertEquals(listOf("ORD-4"), listed())
        pick(menu, R.id.rpt_mnu_listing2_lst, "All")
        // The start date is written into the field directly, skipping the picker. The oldest order
        // then falls outside the range, leaving two.
        menu.findViewById<TextView>(R.id.rpt_mnu_date_from).text = "21/03/2025"
        assertEquals(listOf("ORD-4", "ORD-2"), listed())
    }

    @Test
    fun paymentListShowsTheFilteredPaymentsWithoutDateOrTitle() {
        val dash = logIn("admin", "admin123")
        // The payment is saved through the stub API, and the reply text must contain "saved".
        val (_, saved) = api.call("SavePayment", TOKEN, """{"glCode":"Bluebell Pharmacy","initialId":"CMP1","amount":"750","receiptNo":"R-900","remarks":"Counter"}""")
        assertTrue(saved, saved.contains("saved"))
        tap(dash, "Payment")
        val menu = follow(dash, ReportMenu::class.java)
        settle(menu, "the payment filters") { text(menu, R.id.rpt_mnu_date_from).isNotEmpty() && menu.findViewById<Spinner>(R.id.rpt_mnu_listing1_lst).adapter?.count == 4 }
        assertEquals("View Payment", text(menu, R.id.rpt_mnu_show_rpt))
        pick(menu, R.id.rpt_mnu_listing1_lst, "Pending")
        menu.findViewById<Button>(R.id.rpt_mnu_show_rpt).performClick()
        val view = follow(menu, ReportView::class.java)
        settle(view, "payments") { view.allItems.isNotEmpty() }
        // The rows are a header, two customers and a closing Total.
        assertEquals(listOf("Customer", "Bluebell Pharmacy", "Corner Health Store", "Total"), view.allItems.map { it.data1 })
        // The saved amount of 750 comes back formatted with two decimals in data3.
        assertEquals("750.00", view.allItems[1].data3)
        // The total row's data2 carries the count of payments listed.
        assertEquals("2 payment(s)", view.allItems.last().data2)
        assertTrue(!shown(view, R.id.rpt_date) && !shown(view, R.id.rpt_title) && !shown(view, R.id.rpt_sync_date))
    }
}

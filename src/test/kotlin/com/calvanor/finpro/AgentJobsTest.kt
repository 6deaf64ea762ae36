/*
 * Robolectric tests of the field agent's and company user's screens, started from LogIn through
 * Dashboard tiles against the ApiServer that AppHost runs for each test. The screens covered are
 * Call Plan with routes, customer selection and ageing, payment collection, order taking, the
 * customer list and the product catalog. The helpers chain the navigation: tile taps a dashboard
 * label and follows the screen it starts, callPlan goes from route to customer to CallPlan, and
 * takeOrder adds Take Order once its items have loaded. pick, add and save fill the forms, and
 * results are checked both on screen and in api.data, where the server keeps the payments and
 * orders it received. Two tests hand replies built by rows straight to webResult, and one test
 * calls the number formatters directly.
 */
package com.calvanor.finpro

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.calvanor.finpro.models.ItemCustomer
import com.calvanor.finpro.models.ReportListItem
import org.robolectric.Robolectric

/** J11–J15: the field agent's and company user's jobs, run from LogIn against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AgentJobsTest : AppHost() {

    /** Taps the dashboard tile labelled [label] and opens the screen it starts. */
    fun <T : Activity> tile(d: Dashboard, label: String, cls: Class<T>): T {
        tap(d, label)
        return follow(d, cls)
    }

    /**
     * Counts the adapter's items rather than the laid-out rows, so it needs no layout pass; it
     * throws if the list has no adapter yet.
     */
    fun count(a: Activity, list: Int) = a.findViewById<RecyclerView>(list).adapter!!.itemCount

    @Test
    fun callPlanShowsRoutesCustomersAndAgeing() {
        val routes = tile(logIn("agentb", "agent123"), "Call Plan", ListCallPlan::class.java)
        // agentb has two routes, and the count is awaited because the list fills only when the
        // request returns.
        await("routes") { count(routes, R.id.lst_cp_list) == 2 }
        // search waits for the toolbar's search action and then sets the query without submitting
        // it, and the filter leaves one route.
        search(routes, R.id.lst_cp_toolbar, "north")
        assertEquals(1, count(routes, R.id.lst_cp_list))
        val r = row(routes, R.id.lst_cp_list, 0)
        assertEquals("North Route", r.findViewById<TextView>(R.id.lst_cp_txt).text.toString())
        r.findViewById<View>(R.id.lst_cp_btn).performClick()
        val customers = follow(routes, ListCustomerSelection::class.java)
        // lst_sel_info shows the number of customers on the route.
        await("customers") { text(customers, R.id.lst_sel_info) == "2" }
        search(customers, R.id.cst_sel_toolbar, "blue")
        assertEquals(1, count(customers, R.id.cst_sel_list))
        row(customers, R.id.cst_sel_list, 0).findViewById<View>(R.id.item_customer).performClick()
        val plan = follow(customers, CallPlan::class.java)
        assertEquals("Bluebell Pharmacy", text(plan, R.id.cp_txt))
        assertEquals(View.VISIBLE, plan.findViewById<View>(R.id.cp_btn_take_order).visibility)
        assertEquals(View.VISIBLE, plan.findViewById<View>(R.id.cp_btn_collect).visibility)
        // The ageing block shows only after its own reply arrives.
        await("the ageing") { plan.findViewById<View>(R.id.rpt_ageing).visibility == View.VISIBLE }
        // The slab labels are built from the bounds in the reply, here 30, 60 and 90.
        assertEquals("0-30 days\n30 - 60 days\n60 - 90 days\nOver 90 days\n", text(plan, R.id.rpt_billwise))
        // SI-1001 (1,550 less 1,000 paid) is 116 days old and 86 days past due; SI-1004 (850) 39 and 9
        assertEquals(": Rs. 0.00\n: Rs. 850.00\n: Rs. 0.00\n: Rs. 550.00\n", text(plan, R.id.rpt_billwise_value))
        // Due-wise, SI-1004 at 9 days past due lands in 0–30 and SI-1001 at 86 days in 60–90,
        // while the bill-wise line above puts their 39 and 116 days in 30–60 and over 90.
        assertEquals(": Rs. 850.00\n: Rs. 0.00\n: Rs. 550.00\n: Rs. 0.00\n", text(plan, R.id.rpt_duewise_value))
    }

    /** Call Plan → the route at [route] → the customer named [name]: its CallPlan screen. */
    fun callPlan(user: String, route: Int, name: String): CallPlan {
        // Every user who goes through this helper must have the password agent123.
        val routes = tile(logIn(user, "agent123"), "Call Plan", ListCallPlan::class.java)
        // Waits until a row exists at position [route].
        await("routes") { count(routes, R.id.lst_cp_list) > route }
        row(routes, R.id.lst_cp_list, route).findViewById<View>(R.id.lst_cp_btn).performClick()
        val customers = follow(routes, ListCustomerSelection::class.java)
        await("customers") { count(customers, R.id.cst_sel_list) > 0 }
        // Row 0 after the search is the first customer matching [name].
        search(customers, R.id.cst_sel_toolbar, name)
        row(customers, R.id.cst_sel_list, 0).findViewById<View>(R.id.item_customer).performClick()
        return follow(customers, CallPlan::class.java)
    }

    /**
     * Fills the payment form and taps save; in the PDC spinner, position 0 is Not PDC and position
     * 1 is Is PDC, as the test reads from its adapter.
     */
    fun save(c: Collection, amount: String, chequeNo: String, date: String, pdc: Int) {
        type(c, R.id.pmt_amount, amount); type(c, R.id.pmt_cheque_no, chequeNo); type(c, R.id.pmt_cheque_date, date)
        c.findViewById<Spinner>(R.id.pmt_isPDC).setSelection(pdc)
        c.findViewById<View>(R.id.pmt_save).performClick()
    }

    @Test
    fun collectionChecksThenSavesPayment() {
        val plan = callPlan("agentb", 0, "Bluebell")
        plan.findViewById<View>(R.id.cp_btn_collect).performClick()
        val c = follow(plan, Collection::class.java)
        assertEquals("Bluebell Pharmacy", text(c, R.id.pmt_txt))
        // This customer is offered one initial only, Sunrise Distributors.
        await("initials") { c.findViewById<Spinner>(R.id.pmt_initial).adapter.count == 1 }
        assertEquals("Sunrise Distributors", (c.findViewById<Spinner>(R.id.pmt_initial).selectedItem as ReportListItem).caption)
        assertEquals(listOf("Not PDC", "Is PDC"), (0..1).map { (c.findViewById<Spinner>(R.id.pmt_isPDC).adapter.getItem(it) as ReportListItem).caption })
        assertEquals("Miti : YES", (c.findViewById<Spinner>(R.id.pmt_miti).adapter.getItem(1) as ReportListItem).caption)
        c.findViewById<Spinner>(R.id.pmt_isPDC).performClick() // the drop-down opens
        // Payments are counted first to show that the rejected saves add nothing on the server.
        val before = api.data.payments.size
        // The checks run in order: amount, then its sign, then the cheque date when a cheque
        // number is given, then the cheque number when PDC is chosen.
        save(c, "", "", "", 0); assertEquals("Amount is mandatory!!", ShadowToast.getTextOfLatestToast())
        save(c, "-5", "", "", 0); assertEquals("Negative amount is not allowed", ShadowToast.getTextOfLatestToast())
        save(c, "500", "CHQ-1", "", 0); assertEquals("Check date is mandatory!!", ShadowToast.getTextOfLatestToast())
        save(c, "500", "", "2027/01/10", 1); assertEquals("Must have cheque no. for PDC!!", ShadowToast.getTextOfLatestToast())
        // The PDC rejection also clears the cheque date that was typed.
        assertEquals("", text(c, R.id.pmt_cheque_date))
        assertEquals(before, api.data.payments.size)
        type(c, R.id.pmt_bank, "Union Savings Bank")
        // The amount with a thousands comma is read as 1500, and the date with slashes reaches the
        // server as 2027-01-10.
        save(c, "1,500", "CHQ-9", "2027/01/10", 1)
        awaitToast("saved for Bluebell Pharmacy")
        assertTrue(c.isFinishing)
        val p = api.data.payments.last()
        // C101 and CMP1 are the customer's code and initial, and the user is the agent who is
        // logged in.
        assertEquals(listOf("C101", "CMP1", "CHQ-9", "2027-01-10", "Union Savings Bank", "agentb"), listOf(p.party, p.company, p.chequeNo, p.chequeDate, p.bank, p.user))
        assertTrue(p.pdc); assertEquals(1500.0, p.amount, 0.0)
    }

    /** CallPlan → Take Order, with the item list of the first product company loaded. */
    fun takeOrder(): TakeOrder {
        val plan = callPlan("agentb", 0, "Bluebell")
        plan.findViewById<View>(R.id.cp_btn_take_order).performClick()
        val t = follow(plan, TakeOrder::class.java)
        // Two product companies load first, and the layout pass inside the next wait lets the
        // company spinner report its selection.
        await("product companies") { t.companyList.size == 2 }
        await("items") { layout(t); t.allItems.isNotEmpty() }
        return t
    }

    /** Types [name] in the item search and taps the first item found. */
    fun pick(t: TakeOrder, name: String) {
        type(t, R.id.to_search, name)
        // Tapping the row needs a layout pass, which row performs.
        row(t, R.id.to_ord_itm_opt, 0).findViewById<View>(R.id.itm_ord_container).performClick()
    }

    fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Types the quantity and discount and taps add, the same button that shows Update while an
     * ordered line is being edited.
     */
    fun add(t: TakeOrder, qty: String, discount: String = "0") {
        type(t, R.id.to_qty, qty); type(t, R.id.to_disocunt, discount)
        t.findViewById<View>(R.id.to_btn_add).performClick()
    }

    @Test
    fun takeOrderAddsItemAndPlacesOrder() {
        val t = takeOrder()
        assertEquals("Take Order", t.findViewById<Toolbar>(R.id.to_toolbar).title)
        assertEquals("Bluebell Pharmacy", text(t, R.id.to_customer))
        assertEquals(listOf("Amoxicillin 250mg Cap", "Paracetamol 500mg Tab"), t.allItems.map { it.parent!!.itemName }.sorted())
        t.findViewById<View>(R.id.to_place_order).performClick()
        // An order with no lines is refused at once.
        assertEquals("Atleast one item in mandatory!!", ShadowToast.getTextOfLatestToast())
        pick(t, "para")
        // Picking an item fills its name, rate, stock, pack and scheme, and presets the quantity
        // to 1.
        assertEquals(listOf("Paracetamol 500mg Tab", "25.00", "210.00", "10x10", "10+1", "1"),
            listOf(R.id.to_item_name, R.id.to_rate, R.id.to_stock, R.id.to_pack, R.id.to_scheme, R.id.to_qty).map { text(t, it) })
        add(t, "4", "10")
        // 4 × 25.00 = 100.00 less 10% gives 90.00, on one line with a quantity of 4.
        assertEquals(listOf("1", "4", "90.00"), listOf(R.id.to_lbl_total_items, R.id.to_lbl_total_qty, R.id.to_lbl_total_amount).map { text(t, it) })
        type(t, R.id.to_remarks, "Deliver today")
        t.findViewById<View>(R.id.to_place_order).performClick()
        awaitToast("placed successfully")
        assertTrue(t.isFinishing)
        val o = api.data.orders.last()
        assertEquals(listOf("C101", "agentb", "Pending", "Deliver today"), listOf(o.party, o.user, o.status, o.remarks))
        assertEquals(listOf("P101"), o.lines.map { it.item })
        // The order line keeps the discount as typed, 10, apart from the total computed from it.
        assertEquals(listOf(4.0, 25.0, 10.0), o.lines[0].let { listOf(it.qty, it.rate, it.discount) })
    }

    @Test
    fun takeOrderRateControlStockCheckEditRemoveAndTotals() {
        val t = takeOrder()
        // Position 1 selects the second product company.
        t.findViewById<Spinner>(R.id.to_ord_itm_cmp).setSelection(1)
        await("Zenith's items") { t.allItems.map { it.parent!!.itemName }.sorted() == listOf("Cough Syrup 100ml", "Vitamin C 500mg Tab") }
        pick(t, "cough")   // HD: rate hidden; stock shown, on the plain background (show-stock 2)
        assertEquals(View.GONE, t.findViewById<View>(R.id.to_rate).visibility)
        assertEquals("67.00", text(t, R.id.to_stock))
        add(t, "68")
        // 68 is more than the 67 in stock, so a dialog refuses it.
        assertEquals("No stock available!!", dialogMessage())
        add(t, "")
        // An empty quantity is refused the same way.
        assertEquals("Quantity is mandatory.", dialogMessage())
        add(t, "3")
        pick(t, "vitamin") // ED with negative stock allowed and stock hidden (show-stock 3)
        assertEquals(View.VISIBLE, t.findViewById<View>(R.id.to_rate).visibility)
        assertTrue(t.findViewById<View>(R.id.to_rate).isEnabled)
        // The stock field is blank because this item hides its figure.
        assertEquals("", text(t, R.id.to_stock))
        // The rate is editable for this item, and 140 replaces it.
        type(t, R.id.to_rate, "140")
        add(t, "20", "10")
        // The totals fit the syrup at 110 a unit: 3 × 110 = 330, plus 20 × 140 = 2,800 less 10% =
        // 2,520, makes 2,850.00 over 2 lines and 23 units.
        assertEquals(listOf("2", "23", "2,850.00"), listOf(R.id.to_lbl_total_items, R.id.to_lbl_total_qty, R.id.to_lbl_total_amount).map { text(t, it) })
        // Once the order has lines, the company spinner is hidden and a label shows the chosen
        // company.
        assertEquals(View.GONE, t.findViewById<View>(R.id.to_ord_itm_cmp).visibility)
        assertEquals("Zenith Pharma", text(t, R.id.to_cmp_label))
        t.findViewById<View>(R.id.view_order).performClick()
        row(t, R.id.to_ord_itm_lst, 0).findViewById<View>(R.id.itm_ord_itm_edit).performClick()
        assertEquals("Update", text(t, R.id.to_btn_add))
        // The update keeps the decimal quantity: 2.25 × 110 = 247.50, plus 2,520, gives 2,767.50.
        add(t, "2.25")
        t.findViewById<View>(R.id.view_order).performClick()
        assertEquals("2.25", row(t, R.id.to_ord_itm_lst, 0).findViewById<TextView>(R.id.itm_ord_itm_qty).text.toString())
        assertEquals(2.25, t.orderdItems[0].qty, 0.0)
        assertEquals(listOf("2", "2,767.50"), listOf(R.id.to_lbl_total_items, R.id.to_lbl_total_amount).map { text(t, it) })
        row(t, R.id.to_ord_itm_lst, 1).findViewById<View>(R.id.itm_ord_itm_cancel).performClick()
        assertEquals(listOf("1", "247.50"), listOf(R.id.to_lbl_total_items, R.id.to_lbl_total_amount).map { text(t, it) })
        assertEquals(listOf("Cough Syrup 100ml"), t.orderdItems.map { it.parent!!.itemName })
        // the same item code under another initial id is another line: removing it leaves the first
        val twin = t.orderdItems[0].clone.apply { initialId = "CMP9" }
        t.orderdItems.add(twin)
        t.removeItem(twin)
        assertEquals(listOf("CMP1"), t.orderdItems.map { it.initialId })
    }

    /**
     * Reads a view's background colour; it throws if the background is not a plain ColorDrawable.
     */
    fun color(v: View) = (v.background as ColorDrawable).color

    @Test
    fun customersOfCompanySearchAndProfile() {
        val l = tile(logIn("admin", "admin123"), "Customers", ListCustomer::class.java)
        // admin sees all four of the company's customers.
        await("customers") { text(l, R.id.lst_cst_info) == "4" }
        assertEquals("Sunrise Distributors", (l.findViewById<Spinner>(R.id.lst_cst_initial).selectedItem as ReportListItem).caption)
        // The query sunrise keeps all four rows, and city keeps one.
        search(l, R.id.cst_lst_toolbar, "sunrise"); assertEquals(4, count(l, R.id.cst_lst_list))
        search(l, R.id.cst_lst_toolbar, "city"); assertEquals(1, count(l, R.id.cst_lst_list))
        search(l, R.id.cst_lst_toolbar, "1,400") // Bluebell: 1,550 + 850 billed less 1,000 received
        assertEquals(1, count(l, R.id.cst_lst_list))
        // Tapping the customer opens a sheet, as a dialog, that holds its details.
        row(l, R.id.cst_lst_list, 0).findViewById<View>(R.id.item_customer).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Bluebell Pharmacy", "1,400.00", "Maharajgunj", "9811111101"),
            listOf(R.id.bs_prf_name, R.id.bs_prf_outstanding, R.id.bs_prf_address, R.id.bs_prf_phone).map { sheet.findViewById<TextView>(it).text.toString() })
        // a reply that cannot be read empties the list and its count at once, and says so
        l.webResult(WebHandler(l), "[{\"tokenExpired\":false}]")
        assertEquals(listOf("0", "Error while connecting server!!"), listOf(text(l, R.id.lst_cst_info), ShadowToast.getTextOfLatestToast()))
        // Before the layout pass the RecyclerView would still hold its old child views, so
        // childCount is checked after it.
        layout(l); assertEquals(0, l.findViewById<RecyclerView>(R.id.cst_lst_list).childCount)
    }

    @Test
    fun productCatalogStockColoursSearchAndSheet() {
        val l = tile(logIn("agentb", "agent123"), "Product Catalog", ListInventory::class.java)
        // The catalog shows four products in all.
        await("products") { text(l, R.id.lst_inv_info) == "4" }
        val res = l.resources
        val cough = row(l, R.id.lst_inv_list, 2)   // stock colour 0 but show-stock 2: plain background
        assertEquals(listOf("Cough Syrup 100ml", "67.00", "110.00", "Zenith Pharma"),
            listOf(R.id.inv_itm_name, R.id.inv_itm_stock, R.id.inv_itm_rate, R.id.inv_itm_company).map { cough.findViewById<TextView>(it).text.toString() })
        // Colours are compared as resolved ints taken from the app's resources.
        assertEquals(res.getColor(R.color.card_backcolor), color(cough.findViewById(R.id.inv_itm_stock_color)))
        assertEquals(res.getColor(R.color.stock_moderate), color(row(l, R.id.lst_inv_list, 1).findViewById(R.id.inv_itm_stock_color)))
        search(l, R.id.lst_inv_toolbar, "vit")
        val vit = row(l, R.id.lst_inv_list, 0)     // show-stock 3: no stock figure; colour 0: low
        assertEquals(1, count(l, R.id.lst_inv_list))
        assertEquals("", vit.findViewById<TextView>(R.id.inv_itm_stock).text.toString())
        assertEquals(res.getColor(R.color.stock_low), color(vit.findViewById(R.id.inv_itm_stock_color)))
        // Tapping the row opens the product's sheet as a dialog.
        vit.findViewById<View>(R.id.item_inventory).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Vitamin C 500mg Tab", "Bottle", "150.00"),
            listOf(R.id.bs_inv_name, R.id.bs_inv_unit, R.id.bs_inv_sellrate).map { sheet.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun noRoutesIsSaid() {
        // Emptying the server's routes before login leaves Call Plan with nothing to list.
        api.data.routes.clear()
        tile(logIn("agentp", "agent123"), "Call Plan", ListCallPlan::class.java)
        awaitToast("No routes avilable")
    }

    /**
     * Builds a JSON array with one object per argument: each argument is split on |, and fields 1
     * to 14 become data1 to data14 after tokenExpired false and total false, with missing fields
     * as empty strings. For example, a|b gives data1 a, data2 b, and data3 to data14 empty.
     */
    fun rows(vararg r: String) = r.joinToString(",", "[", "]") { row ->
        val c = row.split('|'); (1..14).joinToString(",", "{\"tokenExpired\":false,\"total\":false,", "}") { "\"data$it\":\"${c.getOrElse(it - 1) { "" }}\"" }
    }

    @Test
    fun ageingSlabsNeedAllThreeBoundsAndTakeTheFirstRowOfEachSlab() {
        // CallPlan reads its customer from this global, so the activity can be built directly,
        // without the list screens.
        Selected_Customer = ItemCustomer(false, "CMP1", "Sunrise", "C101", "Bluebell Pharmacy", "", "", "", "")
        val plan = Robolectric.buildActivity(CallPlan::class.java).setup().get()
        await("its own request") { TOKEN_EXPIRED }  // its own request went without a token; the replies below are given by hand
        TOKEN_EXPIRED = false
        // The same handler goes with each reply given by hand.
        val web = WebHandler(plan)
        // The first row is the header; in each data row come the bill slab, the due slab, the
        // three bounds, then the bill-wise and due-wise amounts.
        val head = "Bill|Due|S1|S2|S3|Bill-wise|Due-wise"
        // A zero third bound hides the ageing block.
        plan.webResult(web, rows(head, "1|2|15|45|0|10.00|20.00"))
        assertEquals(View.GONE, plan.findViewById<View>(R.id.rpt_ageing).visibility)
        // An empty third bound hides it too.
        plan.webResult(web, rows(head, "1|2|15|45||10.00|20.00"))
        assertEquals(View.GONE, plan.findViewById<View>(R.id.rpt_ageing).visibility)
        // The bounds 15.00, 45.5 and 75 show as 15, 45 and 75, and a bill slab written as 3.0
        // counts as slab 3.
        plan.webResult(web, rows(head, "1|2|15.00|45.5|75|10.00|20.00", "3.0|1|15|45|75|30.00|5.00", "3|4||||99.00|7.00"))
        assertEquals(View.VISIBLE, plan.findViewById<View>(R.id.rpt_ageing).visibility)
        assertEquals("0-15 days\n15 - 45 days\n45 - 75 days\nOver 75 days\n", text(plan, R.id.rpt_duewise))
        // Bill-wise, slab 1 takes 10.00 and slab 3 takes 30.00 from the second row, while the
        // third row's 99.00 for slab 3 comes too late and is dropped.
        assertEquals(": Rs. 10.00\n: Rs. 0.00\n: Rs. 30.00\n: Rs. 0.00\n", text(plan, R.id.rpt_billwise_value))
        // Due-wise, slab 2 gets 20.00, slab 1 gets 5.00 and slab 4 gets 7.00, and nothing falls in
        // slab 3.
        assertEquals(": Rs. 5.00\n: Rs. 20.00\n: Rs. 0.00\n: Rs. 7.00\n", text(plan, R.id.rpt_duewise_value))
    }

    @Test
    fun amountsAndQuantitiesAreFormatted() {
        // Amounts always show two decimals: 0.125 rounds up to 0.13 and 999.999 to 1,000.00.
        // Digits are grouped as in 12,34,567, with three at the right and then twos.
        assertEquals(listOf("12,34,567.89", "45.00", "0.13", "1,000.00"), listOf(1234567.891, 45.0, 0.125, 999.999).map { formatAmount(it) })
        // quantities keep the decimals of the stock's format
        assertEquals(listOf("2.25", "2.05", "1.15", "3", "1,500"), listOf(2.25, 2.05, 1.15, 3.0, 1500.0).map { formatQty(it, "67.00") })
        // With one decimal in the format 2.5 stays 2.5, and with none 2.0 gives 2.
        assertEquals(listOf("2.5", "2"), listOf(formatQty(2.5, "67.0"), formatQty(2.0, "67")))
        // Without a format, fractions show three decimals and whole numbers show none.
        assertEquals(listOf("1.050", "1,234.500", "23"), listOf(1.05, 1234.5, 23.0).map { formatQty(it) })
    }
}

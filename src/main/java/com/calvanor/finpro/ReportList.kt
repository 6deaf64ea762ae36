/*
 * Builds the list of available reports and opens the options screen for the one the user taps.
 * onCreate sets up the toolbar and a vertical RecyclerView, then calls the add builders in a fixed
 * order. Each builder returns early when REPORT_POLICY is null or its own enabled flag is false.
 * Otherwise it creates a ReportItemMenuList, registers options on its setting, links dependent
 * options to the first option with loadChild, and appends the item to reports. The adapter is
 * attached only after every builder has run. A click then hands a clone of the chosen item to
 * REPORT_HELPER before starting ReportMenu.
 */
package com.calvanor.finpro

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.adapter.AdapterReportList
import com.calvanor.finpro.models.IRptOption
import com.calvanor.finpro.models.ReportItemMenuList

class ReportList : AppCompatActivity(), AdapterReportList.onReportMenuListClickListner {
    /**
     * Filled only by the add builders, and shown in the order they append. Disabled reports are
     * never added, so they leave no gap in the list.
     */
    var reports: MutableList<ReportItemMenuList> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any builder reads REPORT_POLICY or the user-type flags.
        initiateDB(this)
        setContentView(R.layout.activity_list_report)
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rpt_mnulst_recyclerveiw).layoutManager = mLayoutManager
        setSupportActionBar(findViewById(R.id.rpt_lst_toolbar))
        // The !! relies on setSupportActionBar having been called on the line above. The up arrow
        // it enables arrives in onOptionsItemSelected as android.R.id.home.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The call order sets the display order. With every report enabled, Outstanding comes
        // first and Sales and Collection Summary comes last.
        addOutStanding()
        addOutStandingSupplier()
        addCustomerSummary()
        addCustomerLedger()
        addSupplierLedger()
        addProductInOut()
        addSalesAndStockStatement()
        addNetPositionOfFund()
        addSalesAndCollectionSummary()
        // The adapter is set after all builders, so it receives the complete list.
        findViewById<RecyclerView>(R.id.rpt_mnulst_recyclerveiw).adapter = AdapterReportList(this, reports, this)
    }

    /**
     * Always labels the initial option "Company", whatever US_END_USER is, and adds no branch or
     * party options. It writes a fixed download URL into the shared policy object, then copies
     * that value to the item, so any earlier policy value is replaced.
     */
    fun addNetPositionOfFund() {
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.netpostionofFund_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial("Company")
        mnu.setting.setTitle(p)
        p.loadConnection("GetAllInitial")

        mnu.setting.addAsOnDate(p, "GetInitialInformation")
        mnu.url = "ReportNetPositionOfFund"
        reports.add(mnu)
        mnu.caption = "Net Position Of Fund"
        REPORT_POLICY!!.netpostionofFund_DownloadURL = "BuildNetPositionOfFund"
        mnu.downloadUrl = REPORT_POLICY!!.netpostionofFund_DownloadURL
    }

    /**
     * The initial option is labelled by US_END_USER, while the branch of options below depends on
     * US_COMPANY_USER. Each extra option gets a consecutive listing key.
     */
    fun addOutStanding() {
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.outStanding_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        mnu.setting.setTitle(p)
        p.loadConnection("GetAllInitial")
        var adj: IRptOption?

        mnu.setting.addAsOnDate(p, "GetInitialInformation")

        // Company users get branch, customer, agent, unadjusted credit, report-on and date
        // selection. Branch, customer and agent are registered as children of the initial option
        // p. Other users get only a date selection, which takes listing2.
        if (US_COMPANY_USER) {
            adj = mnu.setting.addBranch()
            p.loadChild(adj.loadConnection("GetBranch"))

            val party = mnu.setting.addParty("Customer", "listing2").loadConnection("GetCustomer")
            mnu.setting.setTitle(party)
            p.loadChild(party)

            adj = mnu.setting.addAgent("listing3")
            p.loadChild(adj.loadConnection("GetAgent"))

            adj = mnu.setting.addUnAdjustedCredit("listing4")
            // Uses the one-argument addListItem. The summary and ledger builders pass a value and
            // a caption instead.
            adj.addListItem("No").addListItem("Yes")

            adj = mnu.setting.addReportOn("listing5")
            adj.addListItem("Bill Date").addListItem("Due Date")

            adj = mnu.setting.addDateSelection("listing6")
        } else {
            adj = mnu.setting.addDateSelection("listing2")
        }

        mnu.url = "ReportOutstanding"
        mnu.downloadUrl = REPORT_POLICY!!.outStanding_DownloadURL
        reports.add(mnu)
        // The caption is set after add(). This still shows up in the list because reports holds a
        // reference to the same mnu object.
        mnu.caption = (if (US_END_USER) "Supplier" else "Customer") + " Outstanding"
    }
    
    
    /**
     * Uses a date range, not an as-on date. It adds no branch or party options for any user type,
     * so its single date selection is listing1.
     */
    fun addSalesAndCollectionSummary(){
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.salesAndCollectionSummary_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        mnu.setting.setTitle(p)
        p.loadConnection("GetAllInitial")
        mnu.setting.addDateRange(p,"GetInitialInformation")
        mnu.setting.addDateSelection("listing1")
        mnu.url = "ReportSalesAndCollectionSummary"
        mnu.downloadUrl = REPORT_POLICY!!.salesAndCollectionSummary_DownloadURL
        reports.add(mnu)
        
        mnu.caption = "Sales and Collection Summary"
    }

    /**
     * Mirrors addOutStanding, except that the party is Supplier, loaded through GetSupplier. The
     * caption also stays "Supplier Outstanding" regardless of US_END_USER.
     */
    fun addOutStandingSupplier() {
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.outStandingSuppier_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        mnu.setting.setTitle(p)
        p.loadConnection("GetAllInitial")
        var adj: IRptOption?
        mnu.setting.addAsOnDate(p, "GetInitialInformation")

        if (US_COMPANY_USER) {
            adj = mnu.setting.addBranch()
            p.loadChild(adj.loadConnection("GetBranch"))

            val party = mnu.setting.addParty("Supplier", "listing2").loadConnection("GetSupplier")
            mnu.setting.setTitle(party)
            p.loadChild(party)

            adj = mnu.setting.addAgent("listing3")
            p.loadChild(adj.loadConnection("GetAgent"))

            adj = mnu.setting.addUnAdjustedCredit("listing4")
            adj.addListItem("No").addListItem("Yes")

            adj = mnu.setting.addReportOn("listing5")
            adj.addListItem("Bill Date").addListItem("Due Date")

            adj = mnu.setting.addDateSelection("listing6")
        } else {
            adj = mnu.setting.addDateSelection("listing2")
        }

        mnu.url = "ReportOutstandingSupplier"
        mnu.downloadUrl = REPORT_POLICY!!.outStandingSuppier_DownloadURL
        reports.add(mnu)
        mnu.caption = "Supplier Outstanding"
    }

    /**
     * Unlike the other builders, it never calls setTitle with the initial option. The product
     * company option is the one used as title.
     */
    fun addSalesAndStockStatement() {
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.salesAndStockStatement_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        p.loadConnection("GetAllInitial")
        var adj: IRptOption?

        mnu.setting.addDateRange(p, "GetInitialInformation")

        // Product company, stock value, currency and sales value take listing1 to listing4 and are
        // all children of p. The date selection follows as listing5.
        val company = mnu.setting.addProductCompany("listing1").loadConnection("GetProductCompany")
        mnu.setting.setTitle(company)
        p.loadChild(company)

        val stockValue = mnu.setting.addStockValueIn("listing2").loadConnection("GetStockRateType")
        p.loadChild(stockValue)

        val currency = mnu.setting.addCurrency("listing3").loadConnection("GetCurrency")
        p.loadChild(currency)

        val salesValue = mnu.setting.addSalesValueIn("listing4").loadConnection("GetSellRateType")
        p.loadChild(salesValue)

        adj = mnu.setting.addDateSelection("listing5")

        mnu.setting.setTitle(company)
        p.loadChild(company)

        mnu.url = "ReportStockAdjustment"
        mnu.downloadUrl = REPORT_POLICY!!.salesAndStockStatement_DownloadURL
        reports.add(mnu)
        mnu.caption = "Sales and Stock Statement"
    }

    /**
     * Only company users get a branch option, and it has no listing key. As a result, the
     * show-zero-balance and date keys stay at listing1 and listing2 for both kinds of user.
     */
    fun addCustomerSummary() {
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.customerSummary_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        mnu.setting.setTitle(p)
        p.loadConnection("GetAllInitial")
        var adj: IRptOption?

        mnu.setting.addDateRange(p, "GetInitialInformation")

        if (US_COMPANY_USER) {
            adj = mnu.setting.addBranch()
            p.loadChild(adj.loadConnection("GetBranch"))
        }

        adj = mnu.setting.addShowzeroBalance("listing1")
        // Each item pairs a value ("0" or "1") with the text shown ("No" or "Yes").
        adj.addListItem("0", "No").addListItem("1", "Yes")

        adj = mnu.setting.addDateSelection("listing2")

        mnu.url = "ReportCustomerSummary"
        mnu.downloadUrl = REPORT_POLICY!!.customerSummary_DownloadURL
        reports.add(mnu)
        mnu.caption = (if (US_END_USER) "Supplier" else "Customer") + " Summary"
    }

    /**
     * The counter i holds the next free listing number after the branch-dependent options. For a
     * company user, customer is listing2 and date is listing3, so i becomes 4 and PDC, item and
     * remarks get listing4, listing5 and listing6. For other users they get listing3, listing4 and
     * listing5.
     */
    fun addCustomerLedger() {
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.customerLedger_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        mnu.setting.setTitle(p)
        p.loadConnection("GetAllInitial")
        var adj: IRptOption?

        mnu.setting.addDateRange(p, "GetInitialInformation")

        var i = 3
        if (US_COMPANY_USER) {
            adj = mnu.setting.addBranch()
            p.loadChild(adj.loadConnection("GetBranch"))

            val title = mnu.setting.addParty("Customer", "listing2").loadConnection("GetCustomer")
            adj = mnu.setting.addDateSelection("listing3")
            mnu.setting.setTitle(title)
            p.loadChild(title)
            i = 4
        } else {
            adj = mnu.setting.addDateSelection("listing2")
        }

        // The post-increment uses the current number, then advances it. The last option uses i
        // without incrementing.
        adj = mnu.setting.addShowPDC("listing" + i++)
        adj.addListItem("0", "No").addListItem("1", "Yes")
        adj = mnu.setting.addShowItem("listing" + i++)
        adj.addListItem("0", "No").addListItem("1", "Yes")
        adj = mnu.setting.addShowRemarks("listing" + i)
        adj.addListItem("0", "No").addListItem("1", "Yes")

        // Marks the report as in/out and labels its values "Amount". addProductInOut uses
        // "Quantity" instead.
        mnu.isInOutReport = true
        mnu.label = "Amount"

        mnu.url = "ReportCustomerLedger"
        mnu.downloadUrl = REPORT_POLICY!!.customerLedger_DownloadURL
        reports.add(mnu)
        mnu.caption = (if (US_END_USER) "Supplier" else "Customer") + " Ledger"
    }

    /**
     * Same numbering scheme as addCustomerLedger, but the initial option is always labelled
     * "Supplier", whatever US_END_USER is.
     */
    fun addSupplierLedger() {
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.supplierLedger_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial("Supplier")
        mnu.setting.setTitle(p)
        p.loadConnection("GetAllInitial")
        var adj: IRptOption?

        mnu.setting.addDateRange(p, "GetInitialInformation")

        var i = 3
        if (US_COMPANY_USER) {
            adj = mnu.setting.addBranch()
            p.loadChild(adj.loadConnection("GetBranch"))

            val title = mnu.setting.addParty("Supplier", "listing2").loadConnection("GetSupplier")
            adj = mnu.setting.addDateSelection("listing3")
            mnu.setting.setTitle(title)
            p.loadChild(title)
            i = 4
        } else {
            adj = mnu.setting.addDateSelection("listing2")
        }

        adj = mnu.setting.addShowPDC("listing" + i++)
        adj.addListItem("0", "No").addListItem("1", "Yes")
        adj = mnu.setting.addShowItem("listing" + i++)
        adj.addListItem("0", "No").addListItem("1", "Yes")
        adj = mnu.setting.addShowRemarks("listing" + i)
        adj.addListItem("0", "No").addListItem("1", "Yes")

        mnu.isInOutReport = true
        mnu.label = "Amount"

        mnu.url = "ReportSupplierLedger"
        mnu.downloadUrl = REPORT_POLICY!!.supplierLedger_DownloadURL
        reports.add(mnu)
        mnu.caption = "Supplier Ledger"
    }

    /**
     * For company users, product takes listing1 and becomes the title, and date selection takes
     * listing2. Other users get only the date selection, as listing1.
     */
    fun addProductInOut() {
        if(REPORT_POLICY==null)return
        if (!REPORT_POLICY!!.productInOut_Enabled) return
        val mnu = ReportItemMenuList()
        var p = mnu.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        mnu.setting.setTitle(p)
        p.loadConnection("GetAllInitial")
        var adj: IRptOption?

        mnu.setting.addDateRange(p, "GetInitialInformation")

        if (US_COMPANY_USER) {
            adj = mnu.setting.addBranch()
            p.loadChild(adj.loadConnection("GetBranch"))

            val title = mnu.setting.addProduct("Product", "listing1").loadConnection("GetProduct")
            mnu.setting.setTitle(title)
            p.loadChild(title)
            adj = mnu.setting.addDateSelection("listing2")
        } else {
            adj = mnu.setting.addDateSelection("listing1")
        }

        mnu.isInOutReport = true
        mnu.label = "Quantity"

        mnu.url = "ReportProductInOut"
        mnu.downloadUrl = REPORT_POLICY!!.productInOut_DownloadURL
        reports.add(mnu)
        mnu.caption = "Product In Out"
    }

    /**
     * Home closes this screen and reports the event as handled. Every other menu id goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * A null report is ignored before deleteCache runs.
     */
    override fun click(report: ReportItemMenuList?) {
        if(report==null)return
        deleteCache(this)
        // REPORT_HELPER receives report.clone, not the list entry itself.
        REPORT_HELPER.selectReportSetting(report.getClone())
        // The intent carries no extras. The chosen report was stored on REPORT_HELPER just before
        // it is created.
        val intent = Intent(this, ReportMenu::class.java)
        startActivity(intent)
    }
}

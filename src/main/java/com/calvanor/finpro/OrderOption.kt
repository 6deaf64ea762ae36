/*
 * Offers two actions for orders: viewing the order list through ReportMenu, and placing an order
 * by opening ListCompany. Each button delegates to a DashboardItem built in onCreate. The view
 * item carries the report settings made by showOrderList, and the labels switch between supplier
 * and company wording on US_END_USER.
 */
package com.calvanor.finpro

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.calvanor.finpro.models.DashboardItem
import com.calvanor.finpro.models.ReportItemMenuList

class OrderOption  : AppCompatActivity() {

    override fun onCreate(inst: Bundle?) {
        super.onCreate(inst)

        setContentView(R.layout.activity_order_option)

        val tb: Toolbar = findViewById(R.id.ord_option_toolbar)
        setSupportActionBar(tb)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val ord = DashboardItem(this, Intent(this, ReportMenu::class.java), "Orders", R.drawable.imgorder)
        // The report from showOrderList is attached before the view-order button can trigger ord.
        ord.report = showOrderList()

        val place = DashboardItem(this, Intent(this, ListCompany::class.java),
            if (US_END_USER) "Suppliers" else "Companies", R.drawable.img_customer)

        findViewById<Button>(R.id.ort_opt_viewOrder).setOnClickListener {
            ord.performClick()
        }

        findViewById<Button>(R.id.ort_opt_placeorder).setOnClickListener {
            // The global is set before place is clicked, and the view-order path leaves it
            // unchanged.
            COMPANY_LIST_FOR_ORDER = true
            place.performClick()
        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the order report: a Supplier or Company setting with connection "GetAllInitial" that
     * also serves as the title, a date range tied to it using "GetInitialInformation", and a
     * status setting loaded from "GetStatus". The list itself uses "GetOrderList", and the
     * download name is picked by US_END_USER.
     */
    fun showOrderList(): ReportItemMenuList {
        val mnu = ReportItemMenuList()
        // Company List
        val init =
            mnu.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        mnu.setting.setTitle(init)
        init.loadConnection("GetAllInitial")

        mnu.setting.addDateRange(init,"GetInitialInformation")

        mnu.setting.addStatus("listing1").loadConnection("GetStatus")
        mnu.isOrder = true
        mnu.url = "GetOrderList"
        mnu.downloadUrl = if (US_END_USER) "BuildViewPayment" else "BuildPaymentList"
        mnu.caption = "Orders"
        return mnu
    }
}

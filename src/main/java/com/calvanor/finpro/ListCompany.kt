/*
 * Shows a searchable list of companies fetched from the server through WebHandler, and a bottom
 * sheet with one company's contacts and its request or order buttons. For end users the screen
 * first asks for categories; once they arrive, a spinner selection calls valueChanged, which
 * clears forListing so that the next connectToServer asks for companies filtered by the chosen
 * category. webResult picks how to parse a reply from forListing as it stands when the reply
 * arrives, so that flag must still describe the request that is out. itemList holds everything the
 * server sent, and displayList, the list given to the adapter, holds the part that matches the
 * search text.
 */
package com.calvanor.finpro

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvanor.finpro.adapter.AdapterCompanyList
import com.calvanor.finpro.adapter.SpnnrAdapter2
import com.calvanor.finpro.models.ItemCompany
import com.calvanor.finpro.models.ReportListItem
import com.calvanor.finpro.models.ServerRequest
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import java.util.ArrayList

/**
 * Serves as the adapter's click listener and as the WebHandler callback target: WebHandler(this)
 * reports back through webResult and showInfo.
 */
class ListCompany : AppCompatActivity(), AdapterCompanyList.onClick, WebHandler.WebResult {
    /**
     * Copied once from the shared COMPANY_LIST_FOR_ORDER in onCreate. When true, the category
     * label is hidden, categories are skipped and the order-specific company request is used.
     */
    var forOrder = false
    var itemAdapter: AdapterCompanyList? = null
    /**
     * What the RecyclerView shows. It is only cleared and refilled in place, never reassigned,
     * because the adapter was built from this same list.
     */
    var displayList: MutableList<ItemCompany> = ArrayList()
    /**
     * The full server result. The search filters from it, so a query never narrows it.
     */
    var itemList: MutableList<ItemCompany> = ArrayList()
    var categoryList: MutableList<ReportListItem> = ArrayList()
    /**
     * True while the next reply should be read as categories. It starts as US_END_USER and turns
     * false after categories are stored, after a spinner selection, or whenever forOrder is set.
     */
    var forListing = false
    // a category request is on its way: onCreate and onResume both ask, and only one may go
    var categoriesRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_list_company)
        setSupportActionBar(findViewById(R.id.lst_cmp_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        forOrder = COMPANY_LIST_FOR_ORDER

        // Reset right after reading, so the next time this screen opens it lists companies
        // normally unless a caller sets the flag again.
        COMPANY_LIST_FOR_ORDER = false
        findViewById<Toolbar>(R.id.lst_cmp_toolbar).title =
            if (US_END_USER) "Suppliers" else "Companies"
        var manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        // Shows 0 at this point because itemList is still empty; webResult updates the count.
        findViewById<TextView>(R.id.lst_cmp_info).text = itemList.size.toString()
        itemAdapter = AdapterCompanyList(displayList, this)
        if (forOrder) {
            findViewById<LinearLayout>(R.id.lst_cmp_category_txt_cnt).visibility = View.GONE
            findViewById<TextView>(R.id.lbl_cmp_category).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.lst_cmp_category_cnt).visibility =
            if (US_END_USER) View.VISIBLE else View.GONE
        forListing = US_END_USER
        findViewById<RecyclerView>(R.id.lst_cmp_list).layoutManager = manager
        findViewById<RecyclerView>(R.id.lst_cmp_list).adapter = itemAdapter
        findViewById<SearchableSpinner>(R.id.lst_cmp_category).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                valueChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        connectToServer()

    }

    /**
     * This runs on every return to the screen, including right after onCreate, so the data is
     * fetched again each time; a category request still on its way is not sent twice.
     */
    override fun onResume() {
        super.onResume()
        connectToServer()
    }

    /**
     * Called on each spinner selection. It switches to company mode and asks for companies
     * filtered by the newly selected category.
     */
    fun valueChanged() {
        forListing = false
        connectToServer()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.item_toolbar, menu)
        val item = menu.findItem(R.id.toolbar_search) ?: return super.onCreateOptionsMenu(menu)
        val searchView = item.actionView as SearchView
        val txtSearch = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        loadSearchTextboxSetting(txtSearch, this)

        txtSearch.hint = "Search here ...."
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            // Matching is a case-insensitive substring search on the name, then on the code, so
            // each company is added at most once; for example "ab" keeps a company named "Tabla"
            // and one coded "AB12". An empty query puts back all of itemList.
            override fun onQueryTextChange(newText: String): Boolean {
                displayList.clear()
                if (newText.length > 0) {
                    val keyword = newText.lowercase()
                    for (t in itemList) {
                        val n = t.companyName.lowercase()
                        if (n.contains(keyword)) {
                            displayList.add(t)
                        } else {
                            val n2 = t.companyCode.lowercase()
                            if (n2.contains(keyword)) {
                                displayList.add(t)
                            }
                        }
                    }
                } else {
                    displayList.addAll(itemList)
                }
                itemAdapter!!.notifyDataSetChanged()
                return true
            }

        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a fresh bottom sheet on each tap. Each contact row is hidden when its name is blank
     * after trimming, and so is the e-mail line when the address is blank.
     */
    override fun click(item: ItemCompany?) {
        if (item == null) return
        val dlg = BottomSheetDialog(this)
        val v = layoutInflater.inflate(R.layout.bs_company, null)
        if (item.contactPerson.trim() == "") {
            v.findViewById<LinearLayout>(R.id.bs_cmp_contact_cnt).visibility = View.GONE
        } else {
            v.findViewById<LinearLayout>(R.id.bs_cmp_contact_cnt).visibility = View.VISIBLE
        }

        if (item.contactPerson2.trim() == "") {
            v.findViewById<LinearLayout>(R.id.bs_cmp_contact2_cnt).visibility = View.GONE
        } else {
            v.findViewById<LinearLayout>(R.id.bs_cmp_contact2_cnt).visibility = View.VISIBLE
        }

        // Admins see no request area at all. For others, requestStatus picks the buttons: "1"
        // shows only Place order, "A" hides both the request button and its line, and any other
        // value shows the request button.
        if (US_ADMIN_USER) {
            v.findViewById<LinearLayout>(R.id.bs_cmp_request_cnt).visibility = View.GONE
        } else {
            if (item.requestStatus.uppercase() == "1") {
                v.findViewById<Button>(R.id.bs_cmp_request).visibility = View.GONE
                v.findViewById<LinearLayout>(R.id.bs_cmp_request_ln).visibility = View.VISIBLE
                v.findViewById<Button>(R.id.bs_cmp_place_order).visibility = View.VISIBLE
            } else {
                v.findViewById<Button>(R.id.bs_cmp_place_order).visibility = View.GONE
                if (item.requestStatus.uppercase() == "A") {
                    v.findViewById<Button>(R.id.bs_cmp_request).visibility = View.GONE
                    v.findViewById<LinearLayout>(R.id.bs_cmp_request_ln).visibility = View.GONE
                } else {
                    v.findViewById<LinearLayout>(R.id.bs_cmp_request_ln).visibility = View.VISIBLE
                    v.findViewById<Button>(R.id.bs_cmp_request).visibility = View.VISIBLE
                }
            }
        }
        v.findViewById<TextView>(R.id.bs_cmp_contact).text = item.contactPerson
        v.findViewById<TextView>(R.id.bs_cmp_contact2).text = item.contactPerson2
        v.findViewById<TextView>(R.id.bs_cmp_phone).text = item.phoneNo
        v.findViewById<TextView>(R.id.bs_cmp_phone2).text = item.phoneNo2
        v.findViewById<TextView>(R.id.bs_cmp_name).text = item.companyName
        if (item.companyEmail.trim() == "") {
            v.findViewById<TextView>(R.id.bs_cmp_email).visibility = View.GONE
        } else {
            v.findViewById<TextView>(R.id.bs_cmp_email).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.bs_cmp_email).text = "e-mail : ${item.companyEmail}"
        }

        // Sends the request for this company through postData and closes the sheet without waiting
        // for a reply.
        v.findViewById<Button>(R.id.bs_cmp_request).setOnClickListener {
            postData(this, baseContext, "CompanySendRequest", item)
            dlg.dismiss()
        }
        v.findViewById<Button>(R.id.bs_cmp_place_order).setOnClickListener {
            // These shared values are set before TakeOrder starts. ORDER_GLCODE is emptied so that
            // a code from an earlier order is not carried over.
            IS_PLACING_ORDER = true
            ITEM_COMAPANY = item
            ORDER_TITLE = item.companyName
            ORDER_GLCODE = ""
            val takeOrder = Intent(baseContext, TakeOrder::class.java)
            startActivity(takeOrder)
            dlg.dismiss()
        }
        dlg.setContentView(v)
        dlg.show()
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        if (forListing) {
            // Cleared before the token check so that a later call may ask for categories again. On
            // the expired-token path forListing stays true, so the next reply is still read as
            // categories.
            categoriesRequested = false
            var response = webHandler.json.toReportItemList(result)
            if (TOKEN_EXPIRED) {
                refreshToken(this)
                return
            }
            categoryList.clear()
            categoryList.addAll(response)
            // The adapter is created only once and holds categoryList, so later replies just
            // refill that list and notify.
            if (findViewById<SearchableSpinner>(R.id.lst_cmp_category).adapter == null) {
                findViewById<SearchableSpinner>(R.id.lst_cmp_category).adapter =
                    SpnnrAdapter2(this, categoryList)
            }
            forListing = false
            (findViewById<SearchableSpinner>(R.id.lst_cmp_category).adapter as SpnnrAdapter2).notifyDataSetChanged()
        } else {
            // Both lists are cleared before parsing. An expired token or a parse failure therefore
            // leaves an empty list, and the list and its count show that at once.
            itemList.clear()
            displayList.clear()
            // Notified before parsing so the RecyclerView does not keep rows for items that are no
            // longer in displayList.
            itemAdapter!!.notifyDataSetChanged()
            findViewById<TextView>(R.id.lst_cmp_info).text = itemList.size.toString()
            try {
                val list = webHandler.json.toCompanyList(result)
                if (TOKEN_EXPIRED) {
                    refreshToken(this)
                    return
                }
                itemList.addAll(list)
                displayList.addAll(itemList)
                Log.i("data count", "${displayList.size}")
                itemAdapter!!.notifyDataSetChanged()
                findViewById<TextView>(R.id.lst_cmp_info).text = itemList.size.toString()
            } catch (ex: Exception) {
                Log.e("error", "${ex.message}")
                showInfo("Error while connecting server!!")
            }
        }
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        val web = WebHandler(this)
        web.addDialogMsg(this)
        // Order mode never loads categories, so the company branch below always runs for it.
        if (forOrder) {
            forListing = false
        }
        if (forListing) {
            // Returns without a call while one is out; the flag is cleared in webResult's category
            // branch.
            if (categoriesRequested) return
            categoriesRequested = true
            web.execute(if (forOrder) "GetCategoriesForOrder" else "GetAllCategories")
        } else {
            val request = ServerRequest()
            if (!forOrder) {
                // The company list is filtered by the selected category's id. Order listings, and
                // administrators (who get no categories), send the request without it.
                request.requestId =
                    (findViewById<SearchableSpinner>(R.id.lst_cmp_category).selectedItem as ReportListItem?)?.id ?: ""
            }
            // For example, an end user who picked a category sends GetCompanyList with that
            // category's id, while an order listing sends GetCompanyListForOrder with an empty id.
            web.execute(
                if (forOrder) "GetCompanyListForOrder" else "GetCompanyList",
                web.json.toJson(request)
            )
        }
    }

}

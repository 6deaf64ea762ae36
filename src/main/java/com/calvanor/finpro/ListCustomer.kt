/*
 * Shows a searchable list of customers fetched from the server for the option chosen in a spinner,
 * and opens a bottom sheet with one customer's details when a row is tapped. onCreate binds the
 * RecyclerView adapter to displayList and sets up the spinner through ReportSetting. Each spinner
 * selection and each onResume call connectToServer, which sends lst's value as the request id.
 * WebHandler reports back through webResult, which refills customerList (the full data) and copies
 * it into displayList. The search box then rebuilds displayList from customerList on every text
 * change, so the adapter only ever shows a subset of customerList or all of it.
 */
package com.calvanor.finpro

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvanor.finpro.adapter.AdapterCustomerList
import com.calvanor.finpro.models.IRptOption
import com.calvanor.finpro.models.ItemCustomer
import com.calvanor.finpro.models.ReportSetting
import com.calvanor.finpro.models.ServerRequest

class ListCustomer : AppCompatActivity(), AdapterCustomerList.onCustomerClick, WebHandler.WebResult {
    /**
     * The rows the adapter draws. It is only ever filled from customerList, by webResult or by the
     * search filter.
     */
    val displayList=mutableListOf<ItemCustomer>()
    var customerAdapter: AdapterCustomerList? = null
    /**
     * The full result of the last successful fetch. Filtering never removes anything from it, so
     * clearing the search text brings every row back.
     */
    val customerList = mutableListOf<ItemCustomer>()
    /**
     * Assigned in onCreate. connectToServer dereferences it with !!, so no fetch may start before
     * onCreate has set it.
     */
    var lst:IRptOption? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_list_customer)
        val toolbar=findViewById<Toolbar>(R.id.cst_lst_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val manager= LinearLayoutManager(this)
        manager.orientation=LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.cst_lst_list).layoutManager=manager
        // customerList is still empty here, so the count reads 0 until webResult fills it.
        findViewById<TextView>(R.id.lst_cst_info).text=customerList.size.toString()
        // The adapter keeps this displayList instance. Both lists are val and are only changed in
        // place and then notified, so the adapter never loses its reference.
        customerAdapter= AdapterCustomerList(this, displayList,this)
        findViewById<RecyclerView>(R.id.cst_lst_list).adapter=customerAdapter

        val mnu=ReportSetting()
        lst=mnu.getList("id","GetAllCompanyForProductCatalog")
        mnu.load(this,findViewById<LinearLayout>(R.id.lst_cst_initial_cnt),"id",findViewById<Spinner>(R.id.lst_cst_initial),null)

        mnu.initiate()

        findViewById<Spinner>(R.id.lst_cst_initial).onItemSelectedListener=object :AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Every selection starts a new fetch for the chosen option.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                connectToServer()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches each time the screen comes back to the foreground, so the list reflects server
        // changes made elsewhere.
        connectToServer()
    }

    override fun connectToServer() {
        val request= ServerRequest()
        request.requestId=lst!!.value
        val web=WebHandler(this)
        web.addDialogMsg(this)
        // Only a value of exactly true picks GetAllCustomers. Any other value sends the same
        // request to GetRegisteredCustomers.
        if( US_COMPANY_USER==true) {
            // The two arguments are the endpoint name followed by the request serialized to JSON.
            web.execute(*arrayOf("GetAllCustomers", web.json.toJson(request)))
        }else{
            web.execute(*arrayOf("GetRegisteredCustomers", web.json.toJson(request)))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.item_toolbar,menu)
        var searchitem=menu!!.findItem(R.id.toolbar_search)
        if (searchitem==null)
            return super.onCreateOptionsMenu(menu)
        val searchView=searchitem.actionView as SearchView
        val textSearch=searchView.findViewById<EditText>(R.id.search_src_text)
        loadSearchTextboxSetting(textSearch,this)
        textSearch.setHint("Search here ....")
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }
            override fun onQueryTextChange(newText: String?): Boolean {

                // The list is cleared first and refilled from customerList, so both narrowing and
                // widening the query work. For example, with companies Acme and Beta, typing "a"
                // keeps both, "ac" keeps only Acme, and deleting back to "" re-adds both.
                displayList.clear()
                if(newText!!.length>0){
                    // Match on company, customer name or amount
                    var search=newText.lowercase()
                    // The else-if chain adds each customer at most once, even when several fields
                    // match.
                    customerList.forEach{
                        if ( it.company.lowercase().contains(search))
                            displayList.add(it)
                        else if( it.customerName.lowercase().contains(search))
                            displayList.add(it)
                        else if( it.amount.lowercase().contains(search))
                            displayList.add(it)
                    }
                }
                else
                    displayList.addAll(customerList)

                customerAdapter!!.notifyDataSetChanged()
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun click(item: ItemCustomer?) {
        // A null item is ignored, so no sheet opens.
        if (item==null)
            return
        showProfile(item)
    }

    /**
     * A new dialog and view are built on every call. The amount is shown in the outstanding field.
     */
    fun showProfile(item: ItemCustomer?){
        val bsDailog= BottomSheetDialog(this)
        val view=layoutInflater.inflate(R.layout.bs_profile,null)
        view.findViewById<TextView>(R.id.bs_prf_name_label).setText("Customer Name")
        view.findViewById<TextView>(R.id.bs_prf_name).setText(item!!.customerName)
        view.findViewById<TextView>(R.id.bs_prf_address).setText(item.address)
        view.findViewById<TextView>(R.id.bs_prf_outstanding).setText(item.amount)

        view.findViewById<TextView>(R.id.bs_prf_email).setText(item.email)
        view.findViewById<TextView>(R.id.bs_prf_phone).setText(item.phoneNo)
        bsDailog.setContentView(view)
        bsDailog.show()
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        // Both lists are emptied before parsing, so a parse failure or an expired token leaves no
        // customers in the data; the list and its count show that at once.
        customerList.clear()
        displayList.clear()
        customerAdapter!!.notifyDataSetChanged()
        // The count drops to 0 before parsing, so it is only raised again by a successful,
        // non-expired response.
        findViewById<TextView>(R.id.lst_cst_info).text=customerList.size.toString()
        try {
            val list = webHandler.json.toCustomerList(result)
            // When TOKEN_EXPIRED is true, the list just parsed is discarded and refreshToken is
            // called. The screen stays empty for this response.
            if( TOKEN_EXPIRED==true) {
                refreshToken(this)

            }else {
                customerList.addAll(list)
                displayList.addAll(customerList)
                Log.i("data count", displayList.size.toString())
                customerAdapter!!.notifyDataSetChanged()

                findViewById<TextView>(R.id.lst_cst_info).text=customerList.size.toString()
            }

        }catch (ex:Exception){
            // Any exception from parsing or from the token refresh lands here. The lists were
            // already cleared above, so the screen shows no customers and a count of 0.
            Log.e("error",ex.message.toString())
            showInfo("Error while connecting server!!")
        }
    }

    override fun showInfo(msg: String) {
        // Short toast, used for connection or parse errors.
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
    }


}

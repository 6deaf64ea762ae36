/*
 * Lists the customers of the route held in Selected_RouteId, lets the user filter them, and hands
 * the tapped one on to CallPlan. onCreate binds the adapter to displayList and starts the only
 * fetch. WebHandler answers through webResult, which refills customerList and copies it into
 * displayList. The search listener rebuilds displayList from customerList on each text change. A
 * tap stores the customer in the shared Selected_Customer before CallPlan is started.
 */
package com.calvanor.finpro

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.adapter.AdapterCustomerList
import com.calvanor.finpro.models.ItemCustomer
import com.calvanor.finpro.models.ServerRequest

class ListCustomerSelection : AppCompatActivity(), AdapterCustomerList.onCustomerClick,
    WebHandler.WebResult {
    /**
     * The rows the adapter draws, always rebuilt from customerList.
     */
    val displayList=mutableListOf<ItemCustomer>()
    var customerAdapter: AdapterCustomerList? = null
    /**
     * The full route list from the last successful fetch. Filtering never removes anything from
     * it.
     */
    val customerList = mutableListOf<ItemCustomer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_customer_selection_list)
        val toolbar=findViewById<Toolbar>(R.id.cst_sel_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val manager= LinearLayoutManager(this)
        manager.orientation=LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.cst_sel_list).layoutManager=manager
        findViewById<TextView>(R.id.lst_sel_info).text=customerList.size.toString()
        customerAdapter= AdapterCustomerList(this, displayList,this)
        findViewById<RecyclerView>(R.id.cst_sel_list).adapter=customerAdapter
        // This is the only fetch. There is no onResume reload, so returning from CallPlan shows
        // the list as it was first loaded.
        connectToServer()
    }

    override fun connectToServer() {
        val web= WebHandler(this)
        web.addDialogMsg(this)
        val request=ServerRequest()
        // The route id is whatever Selected_RouteId holds when onCreate runs. It has to be set
        // before this screen opens.
        request.requestId=Selected_RouteId
        web.execute(*arrayOf( "GetRouteCustomers",web.json.toJson(request)))
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item!!.itemId == android.R.id.home) {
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
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                // The list is rebuilt from the full customerList every time. For example, with
                // customers Ann and Bob, "b" keeps only Bob, and an empty query restores both.
                displayList.clear()
                if(newText!!.length>0){
                    // Match on company, customer name or amount
                    var search=newText!!.lowercase()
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
        if (item==null)
            return
        // The selection is handed over only through this shared value; the Intent carries no
        // extras. It must therefore be set before startActivity.
        Selected_Customer=item
        startActivity(Intent(this,CallPlan::class.java))
    }



    override fun webResult(webHandler: WebHandler, result: String) {
        // Both lists are emptied first, so a parse error or expired token leaves them empty; the
        // list and its count show that at once.
        customerList.clear()
        displayList.clear()
        customerAdapter!!.notifyDataSetChanged()
        // The count is reset to 0 before parsing and only raised again after a successful,
        // non-expired response.
        findViewById<TextView>(R.id.lst_sel_info).text=customerList.size.toString()
        try {
            val list = webHandler.json.toCustomerList(result)
            // When the token has expired, the parsed list is dropped and refreshToken is called
            // instead.
            if( TOKEN_EXPIRED==true) {
                refreshToken(this)

            }else {
                customerList.addAll(list)
                displayList.addAll(customerList)
                Log.i("data count", displayList.size.toString())
                customerAdapter!!.notifyDataSetChanged()

                findViewById<TextView>(R.id.lst_sel_info).text=customerList.size.toString()
            }

        }catch (ex:Exception){
            // Parse or refresh errors end here and leave both lists empty, because they were
            // cleared above.
            Log.e("error",ex!!.message.toString())
            showInfo("Error while connecting server!!")
        }
    }

    override fun showInfo(msg: String) {
        // Short toast, used for connection or parse errors.
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
    }
}

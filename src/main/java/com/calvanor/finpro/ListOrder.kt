/*
 * Lists orders returned by the server, filterable by order number, and opens ListOrderDetails for
 * an order that has detail lines. onCreate sets up the RecyclerView and calls connectToServer
 * straight away; the request itself is built by REPORT_HELPER. The reply arrives in webResult,
 * which refills allItems, copies it into displayItems and attaches a fresh adapter. After that,
 * the search box narrows displayItems in place and the refresh action repeats the request.
 */
package com.calvanor.finpro

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvanor.finpro.adapter.AdapterOrderList
import com.calvanor.finpro.models.ItemOrder

class ListOrder : AppCompatActivity(), AdapterOrderList.onOrderListClickListner, WebHandler.WebResult {
    /**
     * Holds all orders from the last reply; displayItems is the filtered copy that the adapter
     * shows.
     */
    var allItems: MutableList<ItemOrder> = ArrayList()
    var displayItems: MutableList<ItemOrder> = ArrayList()
    var adapter: AdapterOrderList? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_list_order)
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.ordlst_recyclerveiw).layoutManager = manager
        setSupportActionBar(findViewById(R.id.ord_lst_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        connectToServer()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.item_toolbar, menu)
        // Both menus are inflated into the same toolbar, so search and refresh appear together.
        menuInflater.inflate(R.menu.refresh, menu)
        val search = menu.findItem(R.id.toolbar_search) ?: return super.onCreateOptionsMenu(menu)
        val searchView = search.actionView as SearchView
        val textSearch = searchView.findViewById<EditText>(R.id.search_src_text)
        loadSearchTextboxSetting(textSearch, this)
        textSearch.hint = "Search here ...."
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                displayItems.clear()
                if (newText.isNotEmpty()) {
                    val qry = newText.lowercase()
                    // Uses a case-insensitive substring match on orderNo, so "12" keeps order
                    // "ORD-0123"; empty text restores every order.
                    for (item in allItems) if (item.orderNo.lowercase().contains(qry)) displayItems.add(item)
                } else displayItems.addAll(allItems)
                // the adapter only exists once the server has answered
                adapter?.notifyDataSetChanged()
                return true
            }

        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        if (id == R.id.refresh) {
            connectToServer()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun click(order: ItemOrder?) {
        // Orders without details are ignored. The chosen order is stored in the top-level
        // Selected_Order, which is the only data handed over, since the Intent carries no extras.
        if (order == null || order.details == null || order.details!!.size == 0) return
        Selected_Order = order
        startActivity(Intent(baseContext, ListOrderDetails::class.java))
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        val lst = webHandler.json.toOrderList(result)
        // The token check comes before clearing, so on expiry the previous orders stay on screen
        // while refreshToken runs.
        if (TOKEN_EXPIRED) {
            refreshToken(this)
            return
        }
        allItems.clear()
        allItems.addAll(lst)

        findViewById<TextView>(R.id.lst_ord_info).text=allItems.size.toString()
        displayItems.clear()
        displayItems.addAll(allItems)
        // A new adapter is created on every reply and bound to displayItems, which the search
        // listener then edits in place.
        adapter = AdapterOrderList(this, displayItems, this)
        findViewById<RecyclerView>(R.id.ordlst_recyclerveiw).adapter = adapter
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        val webHandler = WebHandler(this)
        webHandler.addDialogMsg(this)
        // The endpoint and body are left to REPORT_HELPER; the handler is built with this
        // activity, which implements WebResult.
        REPORT_HELPER.viewReport(webHandler)

    }
}

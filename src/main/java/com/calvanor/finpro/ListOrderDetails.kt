/*
 * Displays one order held in the global Selected_Order, with its header fields in text views and
 * its detail lines in a vertical RecyclerView. onCreate copies the lines into allItems, which
 * stays complete, and into displayItems, the list the adapter is built on. onCreateOptionsMenu
 * then wires the toolbar search so that each query change rebuilds displayItems from allItems in
 * place and asks the adapter to redraw. Because the adapter keeps the same list object, filtering
 * never needs a new adapter.
 */
package com.calvanor.finpro

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvanor.finpro.adapter.AdapterOrdredDetail
import com.calvanor.finpro.models.ItemOrder
import com.calvanor.finpro.models.ItemOrderDetails

import java.util.Locale

/**
 * Shows the lines of Selected_Order with a live, case-insensitive search over item names.
 */
class ListOrderDetails  : AppCompatActivity() {
    /**
     * Null until onCreate builds it; the search listener returns early while it is null.
     */
    var adapter:AdapterOrdredDetail? = null
    /**
     * Every line of the order, filled in onCreate and only read afterwards by the search filter.
     */
    var allItems = mutableListOf<ItemOrderDetails>()
    /**
     * Shared with the adapter, so it is changed in place with clear and add, never reassigned; a
     * new list would leave the adapter showing the old one.
     */
    var displayItems = mutableListOf<ItemOrderDetails>()

    override fun onCreate(inst: Bundle?) {
        super.onCreate(inst)
        initiateDB(this)

        setContentView(R.layout.activity_order_detail)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        val view: RecyclerView = findViewById(R.id.ord_det_list)
        view.layoutManager = manager

        // With no order or no detail list, allItems stays empty and the list shows no rows.
        allItems.clear()
        if (Selected_Order != null && Selected_Order!!.details != null)
            allItems.addAll(Selected_Order!!.details!!)

        var vw = findViewById<TextView>(R.id.ord_det_info)
        vw.text = Selected_Order!!.partyName
        vw = findViewById(R.id.ord_det_ordNo)
        vw.text = Selected_Order!!.orderNo
        vw = findViewById(R.id.order_taken_by)
        vw.text = Selected_Order!!.user
        vw = findViewById(R.id.order_rem)
        vw.text = Selected_Order!!.remarks

        // Starts unfiltered, showing the same lines as allItems.
        displayItems.addAll(allItems)
        adapter = AdapterOrdredDetail(displayItems)
        view.adapter = adapter

        val tb: Toolbar = findViewById(R.id.ord_det_toolbar)
        setSupportActionBar(tb)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.item_toolbar, menu)
        // If the inflated menu has no search item, the menu is shown with no search behaviour.
        val menuItem = menu!!.findItem(R.id.toolbar_search) ?: return super.onCreateOptionsMenu(menu)

        val searchView = menuItem.actionView as SearchView

        // Reaches the inner text field of the SearchView through the appcompat id so its look and
        // hint can be set.
        val textSearch = searchView.findViewById(androidx.appcompat.R.id.search_src_text) as EditText
        loadSearchTextboxSetting(textSearch, this)
        textSearch.hint = "Search here ...."

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(newText: String): Boolean {
                // Submitting adds nothing, since filtering already happens as the text changes.
                return true
            }
            override fun onQueryTextChange(newText: String): Boolean {
                 if (adapter == null)
                     return true
                // Rebuilt from scratch on each change: for the query "Tea" the search text is
                // "tea", and a line whose item is "Green Tea" matches because both sides are
                // lower-cased with the default locale.
                displayItems.clear()
                if (newText.isNotEmpty()){
                    val search = newText.lowercase(Locale.getDefault())
                    for (item in allItems){
                        if (item.item.lowercase(Locale.getDefault()).contains(search))
                            displayItems.add(item)
                    }
                }
                else{
                    // An empty query, for example after clearing the box, restores every line.
                    displayItems.addAll(allItems)
                }
                adapter!!.notifyDataSetChanged()
                return true
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

}

/*
 * Shows a searchable list of inventory items fetched from the server for the option picked in a
 * spinner. onCreate binds the RecyclerView to displayList and sets up the spinner through
 * ReportSetting, and each selection calls connectToServer, which sends a GetAllProducts request.
 * The reply arrives in webResult, which refills itemList with the full result and copies it into
 * displayList. The search box then narrows displayList by item name, and tapping a row opens a
 * bottom sheet with that item's details.
 */
package com.calvanor.finpro

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvanor.finpro.adapter.AdapterInventoryList
import com.calvanor.finpro.models.IRptOption
import com.calvanor.finpro.models.ItemInventory
import com.calvanor.finpro.models.ReportSetting
import com.calvanor.finpro.models.ServerRequest

class ListInventory : AppCompatActivity(), AdapterInventoryList.onClickListener, WebHandler.WebResult {
    var itemAdapter: AdapterInventoryList? = null
    var lst: IRptOption? = null
    /**
     * The adapter keeps this exact list object, so the list is only cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    var displayList: MutableList<ItemInventory> = ArrayList()
    /**
     * Holds the full server result; displayList is always rebuilt from this list, never the other
     * way round.
     */
    var itemList: MutableList<ItemInventory> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_list_inventory)
        setSupportActionBar(findViewById(R.id.lst_inv_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        // itemList is still empty at this point, so the count starts at 0 until the first reply.
        findViewById<TextView>(R.id.lst_inv_info).text = itemList.size.toString()
        itemAdapter = AdapterInventoryList(this, displayList, this)
        findViewById<RecyclerView>(R.id.lst_inv_list).layoutManager = manager
        findViewById<RecyclerView>(R.id.lst_inv_list).adapter = itemAdapter

        val mnu = ReportSetting()
        // lst supplies the value used as the request id in connectToServer, so it must be set
        // before any spinner selection fires.
        lst = mnu.getList("id", "GetAllCompanyForProductCatalog")
        mnu.load(this, findViewById(R.id.lst_inv_initial_cnt), "id", findViewById(R.id.lst_inv_initial), null)
        mnu.initiate()
        findViewById<Spinner>(R.id.lst_inv_initial).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                connectToServer()

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.item_toolbar, menu)
        // Without the search item the menu is still shown, but no filter is wired.
        val searchItem = menu.findItem(R.id.toolbar_search) ?: return super.onCreateOptionsMenu(menu)
        val searchView = searchItem.actionView as SearchView
        val textSearch = searchView.findViewById<EditText>(R.id.search_src_text)
        loadSearchTextboxSetting(textSearch, this)
        textSearch.hint = "Search here ...."
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Rebuilds the visible list on every keystroke with a case-insensitive substring
                // match on itemName, so typing "pa" keeps an item named "Paracetamol"; clearing
                // the text restores every item.
                displayList.clear()
                if (newText.isNotEmpty()) {
                    val search = newText.lowercase()
                    for (item in itemList) if (item.itemName.lowercase().contains(search)) displayList.add(item)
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
        // Home closes the screen but still falls through to the default handling.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun click(item: ItemInventory?) {
        if (item == null) return
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bs_inventory, null)
        view.findViewById<TextView>(R.id.bs_inv_manufacturer).text = item.manfacturer
        view.findViewById<TextView>(R.id.bs_inv_name).text = item.itemName
        view.findViewById<TextView>(R.id.bs_inv_unit).text = item.unit
        view.findViewById<TextView>(R.id.bs_inv_sellrate).text = item.salesRate
        dialog.setContentView(view)
        dialog.show()
    }

    override fun webResult(webHandler: WebHandler, result: String) {

        // Both lists are cleared before parsing, so a parse error or an expired token leaves them
        // empty; the list and its count show that at once.
        itemList.clear()
        displayList.clear()
        itemAdapter!!.notifyDataSetChanged()
        findViewById<TextView>(R.id.lst_inv_info).text = itemList.size.toString()
        try {
            // When TOKEN_EXPIRED is set after parsing, the parsed list is dropped and refreshToken
            // takes over.
            val list = webHandler.json.toItemList(result)
            if (TOKEN_EXPIRED) {
                refreshToken(this)
                return
            }
            itemList.addAll(list)
            // Every item is copied back, so a query still typed in the search box is not reapplied
            // until its text changes.
            displayList.addAll(itemList)
            Log.i("data count", displayList.size.toString())
            itemAdapter!!.notifyDataSetChanged()
            findViewById<TextView>(R.id.lst_inv_info).text = itemList.size.toString()
        } catch (ex: Exception) {
            Log.e("error", ex.message.toString())
            showInfo("Error while connecting server!!")
        }
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        val request = ServerRequest()
        // Uses the value of the option held by lst, which onCreate must already have set.
        request.requestId = lst!!.value
        val web = WebHandler(this)
        web.addDialogMsg(this)
        web.execute("GetAllProducts", web.json.toJson(request))
    }
}

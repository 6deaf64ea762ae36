/*
 * Screen that lists routes from the server, filters them by name from a toolbar search box, and
 * opens ListCustomerSelection for a tapped route. routeList holds the full server result and
 * displayList holds what the adapter shows. Both are replaced in webResult, and the search
 * listener rebuilds displayList from routeList. Routes are requested in onCreate and again in
 * every onResume.
 */
package com.calvanor.finpro

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.adapter.AdapterCallplanList
import com.calvanor.finpro.models.ItemRoute
import java.util.Locale

class ListCallPlan : AppCompatActivity(), AdapterCallplanList.onClick, WebHandler.WebResult {
    var routeAdapter: AdapterCallplanList? = null
    /**
     * Filtered rows given to the adapter, rebuilt on each search change or server result.
     */
    val displayList: MutableList<ItemRoute> = ArrayList()
    /**
     * Full route list from the last good server result, the source every search filters from.
     */
    val routeList: MutableList<ItemRoute> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_list_call_plan)
        setSupportActionBar(findViewById<Toolbar>(R.id.lst_cp_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.lst_cp_list).layoutManager = llm
        displayList.addAll(routeList)
        routeAdapter = AdapterCallplanList(displayList, this)
        findViewById<RecyclerView>(R.id.lst_cp_list).adapter = routeAdapter
        connectToServer()

    }

    override fun onResume() {
        super.onResume()
        connectToServer()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.item_toolbar, menu)
        // If the inflated menu has no search item, no search listener is attached.
        val search = menu!!.findItem(R.id.toolbar_search) ?: return super.onCreateOptionsMenu(menu)
        val searchView = search.actionView as SearchView
        // search_src_text is the appcompat id of the query text field inside SearchView.
        val txt = searchView.findViewById<View>(R.id.search_src_text) as EditText
        loadSearchTextboxSetting(txt, this)
        txt.hint = "Search here ...."
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // The match ignores case and looks for the query anywhere in the name. For
                // example, typing "nor" keeps a route named "North". An empty query restores every
                // route.
                displayList.clear()
                if (newText!!.isNotEmpty()) {
                    val nw = newText.lowercase(Locale.getDefault())
                    for (k in routeList) {
                        if (k.routeName.lowercase(Locale.getDefault()).contains(nw)) displayList.add(k)
                    }
                } else displayList.addAll(routeList)
                routeAdapter!!.notifyDataSetChanged()
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun itemClick(item: ItemRoute?) {
        if (item == null) return
        // The chosen id is put in shared state that the next screen can read, then that screen
        // starts.
        Selected_RouteId = item.routeId
        val i = Intent(this, ListCustomerSelection::class.java)
        startActivity(i)
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        val al: List<ItemRoute>? = webHandler.json.toRouteList(result)
        // When the shared TOKEN_EXPIRED flag is set, the token refresh starts and this result is
        // dropped, so the current list stays as it was.
        if (TOKEN_EXPIRED) {
            refreshToken(this)
            return
        }
        // A reply that cannot be parsed leaves both lists untouched.
        if (al == null) return
        routeList.clear()
        // Any active search filter is discarded here, because displayList gets the whole new
        // result.
        displayList.clear()
        routeList += al
        displayList += al
        // An empty result still clears the screen before the message is shown.
        if (al.isEmpty()) showInfo("No routes avilable")
        routeAdapter!!.notifyDataSetChanged()
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        val h = WebHandler(this)
        // Each call builds a new WebHandler, whose reply comes back through webResult.
        h.addDialogMsg(this)
        h.execute("GetRoutes")
    }
}

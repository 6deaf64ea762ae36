/*
 * Builds a sales order on one screen: it loads a company list from the server, then the items for
 * the chosen company, filters them by typed text, lets the user set quantity, rate and discount
 * for one item in a detail panel, and keeps an ordered list with running totals until the whole
 * list is posted. The flags getCompanyList and sendOrder are shared state: connectToServer reads
 * them to pick the endpoint and webResult reads them in the same order to decide how to parse the
 * reply, so they must be set before each request. changeSetting switches between three views: the
 * option list, the ordered list and the detail panel. Adding, editing and removing all finish
 * through updateTotal, which also locks the company choice once the order has lines.
 */
package com.calvanor.finpro

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvanor.finpro.adapter.AdapterOrderedItem
import com.calvanor.finpro.adapter.SpnnrAdapter2
import com.calvanor.finpro.models.ItemOrdered
import com.calvanor.finpro.models.ReportListItem
import com.calvanor.finpro.models.ServerRequest
import kotlinx.android.synthetic.main.activity_take_order.*

class TakeOrder : AppCompatActivity(), AdapterOrderedItem.onClick, WebHandler.WebResult {


    // Lines of the order being built; bound to orderedAdapter and sent as the whole body of
    // PlaceOrder, so every change here must be followed by notifyDataSetChanged.
    var orderdItems: MutableList<ItemOrdered> = arrayListOf()
    // Every item from the last item reply; optionItems holds the same objects, filtered by the
    // search text or refilled from this list.
    var allItems: MutableList<ItemOrdered> = arrayListOf()
    var optionItems: MutableList<ItemOrdered> = arrayListOf()
    var optionAdapter: AdapterOrderedItem? = null
    var orderedAdapter: AdapterOrderedItem? = null

    var companyList: MutableList<ReportListItem> = arrayListOf()
    var companyAdapter:SpnnrAdapter2? = null
    // When true, the next request and its reply are the company list; this flag is checked before
    // sendOrder in both connectToServer and webResult.
    var getCompanyList: Boolean= false
    var sendOrder: Boolean= false
    // Item loaded into the detail panel; while null, updateList reports success without adding
    // anything.
    var selectedItem: ItemOrdered? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_take_order)
        setSupportActionBar(to_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if(isFinpro()){
            to_package.visibility= View.GONE
        }
        to_customer.text = ORDER_TITLE
        // The toolbar title set here is reused as the order button's caption below.
        if(IS_PLACING_ORDER){
            to_discount_cnt.visibility= View.GONE
            to_toolbar.title = "Place Order"
        }else{
            to_discount_cnt.visibility= View.VISIBLE
            to_toolbar.title = "Take Order"
        }

        val optionManager = LinearLayoutManager(this)
        optionManager.orientation = LinearLayoutManager.VERTICAL
        optionAdapter = AdapterOrderedItem(true,optionItems,this)
        to_ord_itm_opt.setLayoutManager(optionManager)
        to_ord_itm_opt.setAdapter(optionAdapter)

        val orderManager = LinearLayoutManager(this)
        orderManager.orientation = LinearLayoutManager.VERTICAL
        orderedAdapter = AdapterOrderedItem(false,orderdItems,this)
        to_ord_itm_lst.setLayoutManager(orderManager)
        to_ord_itm_lst.setAdapter(orderedAdapter)

        if(orderdItems.size>0){
            selectedItem = orderdItems.get(0)
        }

        // With no ordered lines this shows the option list, and the null item hides the detail
        // panel.
        changeSetting((orderdItems.size == 0),selectedItem)
        to_btn_add.setOnClickListener({
            // updateList shows an error dialog and returns false on bad input, so the screen only
            // returns to the search list after a successful add or update.
            if(updateList()){
                backtoSearch()
            }
        })

        to_btn_canel.setOnClickListener({
            changeSetting(false,null)
            // backtoSearch still needs selectedItem to scroll to that item, so selectedItem is
            // cleared only afterwards; backtoSearch also reopens the option list that
            // changeSetting just hid.
            backtoSearch()
            selectedItem = null
        })

        to_place_order_cancel.setOnClickListener({
            finish()
            backtoSearch()
        })

        to_place_order.setText(to_toolbar.title.toString())
        to_place_order.setOnClickListener({
            // Set before connectToServer so that it takes the PlaceOrder branch, unless
            // getCompanyList is still true, which wins.
            sendOrder = true
            connectToServer()
        })

        view_order.setOnClickListener({
            to_detail.visibility = View.GONE
            to_ord_itm_lst.visibility= View.VISIBLE
            to_ord_itm_opt.visibility= View.GONE
        })

        val listiner = object:AdapterView.OnItemSelectedListener{

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // A company choice clears both flags, so connectToServer fetches the item list
                // filtered by the selected company's ids.
                getCompanyList = false
                sendOrder = false
                connectToServer()
            }


        }

        to_ord_itm_cmp.onItemSelectedListener = listiner
        companyAdapter = SpnnrAdapter2(this, companyList)
        to_ord_itm_cmp.adapter = companyAdapter
        makeSearchable()
        // Starts the chain: company list first, then items once a company is selected or none
        // exist.
        refreshData()
        updateViewButton()
    }

    private fun refreshData() {

        // The label is hidden until an order line exists; upadateCompListing shows it again.
        getCompanyList = true
        to_cmp_label.visibility= View.GONE
        connectToServer()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
            return true
        }

        if (id == R.id.refresh) {
            refreshData()

            return true
        }

        return super.onOptionsItemSelected(item)
    }


    fun makeSearchable() {
        to_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {

                // Typing while the option list is hidden brings it back, hiding the detail panel
                // and ordered list.
                if(to_ord_itm_opt.visibility== View.GONE){
                    changeSetting(true, null)
                }

                val text = to_search.text.toString().toUpperCase()
                optionItems.clear()
                // Blank text leaves optionItems empty and shows the ordered list instead of the
                // options.
                if (text.trim() == "") {
                    changeSetting(false,null)
                }else {
                    // match by item name, otherwise by stock text
                    for (itm in allItems) {
                        // Items without a parent cannot be matched or shown in detail, so they are
                        // skipped.
                        if(itm.parent==null) continue
                        // Both sides are uppercased for the name test, so typing "pa" matches a
                        // name containing "Pa"; the stock test compares the uppercased text to
                        // stock as stored. Each match is reset to quantity 1.0 and stamped with
                        // the current user and ORDER_GLCODE, which changes the shared objects in
                        // allItems too.
                        if (itm.parent!!.itemName.toUpperCase().contains(text)) {
                            itm.qty = 1.0
                            itm.userCode = Current_User
                            itm.glCode = ORDER_GLCODE
                            optionItems.add(itm)
                        }else{
                            if (itm.parent!!.stock.contains(text)) {
                                itm.qty = 1.0
                                itm.userCode = Current_User
                                itm.glCode = ORDER_GLCODE
                                optionItems.add(itm)
                            }
                        }
                    }
                }
                optionAdapter!!.notifyDataSetChanged()
            }
        })
    }

    fun updateList(): Boolean {
        // Nothing is being edited, so the caller may go straight back to the search list.
        if(selectedItem == null ) return true

        var msg = "Quantity is mandatory."
        // A blank or non-numeric quantity parses as 0.0 and fails with "Quantity is mandatory.".
        if((findViewById<EditText>(R.id.to_qty).text.toString().toDoubleOrNull() ?: 0.0)>0) {
            var allow = true
            // Stock is only enforced when negatives are disallowed: with stock "5" and quantity 7
            // the line is rejected with the stock message; with quantity 5 it passes.
            if(selectedItem!!.parent!!.allowNegative==false && selectedItem!!.parent!!.stock.toDouble() < findViewById<EditText>(R.id.to_qty).text.toString().toDouble() ){
                allow = false
            }
            if (allow) {
                changeSetting(false, null)
                // A new line is appended before its fields are written, and an edited line is
                // already in the list and is changed in place, so both end up with the entered
                // values.
                if (isEdit == false) orderdItems.add(selectedItem!!)
                selectedItem!!.qty = findViewById<EditText>(R.id.to_qty).text.toString().toDouble()
                selectedItem!!.rate = findViewById<EditText>(R.id.to_rate).text.toString().toDouble()
                selectedItem!!.discount = findViewById<EditText>(R.id.to_disocunt).text.toString().toDouble()
                updateTotal()
                return true
            }else{
                msg = "No stock available!!"
            }
        }
        // Error path: refreshes the company label and shows the message, returning false so the
        // detail panel stays open.
        upadateCompListing()
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setMessage(msg)
        builder.setPositiveButton("Ok") { _, _ ->
        }
        builder.show()
        return false
    }

    fun backtoSearch() {
        // Focus and keyboard are handled first, even when there is no selected item to scroll to.
        to_search.requestFocus()
        this.hideKeyboard(to_search)
        if(selectedItem==null) return
        if(selectedItem!!.parent==null) return
        val search = (selectedItem!!.parent!!.itemName)
        if(to_ord_itm_opt.visibility== View.GONE){
            changeSetting(true, null)
        }
        if(search!=null){
            val pSerach = search.toUpperCase()
            var index = 0
            optionItems.clear()
            // Refills the options with every item, then scrolls to the first whose name equals the
            // selected item's name, ignoring case; the trailing notify runs only when no name
            // matched.
            optionItems.addAll(allItems)
            optionAdapter!!.notifyDataSetChanged()
            for (itm in optionItems) {
                if(itm.parent!!.itemName.toUpperCase()==pSerach) {
                    to_ord_itm_opt.scrollToPosition(index)
                    return
                }
                index++
            }
            optionAdapter!!.notifyDataSetChanged()

        }
    }

    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun updateTotal() {
        var totalQty: Double = 0.0
        var totalAmt: Double = 0.0

        for(itm in orderdItems) {
            totalQty+=itm.qty
            // Each line adds quantity times rate less its discount percent: quantity 2, rate 50,
            // discount 10 gives 100 - 10 = 90.
            totalAmt+=(itm.qty*itm.rate)-((itm.qty*itm.rate)*itm.discount/100)
        }
        to_lbl_total_items.text = orderdItems.size.toString()
        to_lbl_total_qty.text = formatQty(totalQty)
        to_lbl_total_amount.text = formatAmount(totalAmt)
        to_ord_itm_lst.adapter!!.notifyDataSetChanged()
        updateViewButton()
        // Runs last so the company spinner or label reflects whether the order now has lines.
        upadateCompListing()
    }

    fun updateViewButton() {
        if(orderdItems.size>0){
            view_order.visibility = View.VISIBLE
        }else{
            view_order.visibility = View.GONE
        }
    }

    // forPopUp shows the option list in place of the detail panel and ordered list
    fun changeSetting(forPopUp: Boolean, item: ItemOrdered?) {

        // A null item always hides the detail panel, so changeSetting(false, null) leaves only the
        // ordered list visible; a non-null item is loaded through showItem.
        val visibility1 = if(forPopUp) View.GONE else View.VISIBLE
        val visibility2 = if(forPopUp) View.VISIBLE else View.GONE

        to_detail.visibility= visibility1
        to_ord_itm_lst.visibility= visibility1
        to_ord_itm_opt.visibility= visibility2

        if(item==null){
            to_detail.visibility= View.GONE
            return
        }else{
            showItem(item)
        }
    }

    var isEdit: Boolean= false

    // Looks for an order line with the same initialId and itemCode, ignoring case: a match is
    // edited in place and the button reads "Update"; otherwise the item's clone is shown and the
    // button reads "Add". isEdit is set here and overrides any value a caller set before.
    fun showItem(item: ItemOrdered?) {
        val itemCode = item!!.itemCode.toUpperCase()
        val intialId = item.initialId.toUpperCase()
        selectedItem = item
        isEdit = false
        for(itm in orderdItems){
            if(itm.initialId.toUpperCase()!=intialId) continue
            if(itm.itemCode.toUpperCase()==itemCode){
                selectedItem = itm
                isEdit = true
                break
            }
        }

        if(selectedItem == null) return
        if(isEdit){
            findViewById<Button>(R.id.to_btn_add).text = "Update"
        }else{
            findViewById<Button>(R.id.to_btn_add).text = "Add"
            selectedItem = selectedItem!!.clone
        }

        val prod = selectedItem!!.parent!!
        findViewById<TextView>(R.id.to_item_name).text = prod.itemName
        findViewById<TextView>(R.id.to_unit).text = selectedItem!!.unit
        findViewById<EditText>(R.id.to_rate).setText(prod.salesRate)
        if (selectedItem!!.parent != null) {
            // showStock "3" blanks both stock and unit; "2" keeps the stock text but replaces the
            // stock colour below.
            if (selectedItem!!.parent!!.showStock == "3") {
                findViewById<TextView>(R.id.to_stock).text = ""
                findViewById<TextView>(R.id.to_unit).text = ""
            } else {
                findViewById<TextView>(R.id.to_stock).text = selectedItem!!.parent!!.stock
            }
            // stockColor "0" to "3" maps from low to excess; any other value leaves the colour
            // from the previously shown item.
            when (selectedItem!!.parent!!.stockColor) {
                "0" -> {
                    findViewById<TextView>(R.id.to_stock_color).setBackgroundColor(baseContext.resources.getColor(R.color.stock_low))
                }
                "1" -> {
                    findViewById<TextView>(R.id.to_stock_color).setBackgroundColor(baseContext.resources.getColor(R.color.stock_moderate))
                }
                "2" -> {
                    findViewById<TextView>(R.id.to_stock_color).setBackgroundColor(baseContext.resources.getColor(R.color.stock_enough))
                }
                "3" -> {
                    findViewById<TextView>(R.id.to_stock_color).setBackgroundColor(baseContext.resources.getColor(R.color.stock_excess))
                }
            }
            // Applied after the colour mapping so it overrides it.
            if (selectedItem!!.parent!!.showStock == "2") {
                findViewById<TextView>(R.id.to_stock_color).setBackgroundColor(baseContext.resources.getColor(R.color.card_backcolor))
            }
        }
        findViewById<TextView>(R.id.to_pack).text = selectedItem!!.pack
        to_packagedetails.text = selectedItem!!.packageDetails

        findViewById<TextView>(R.id.to_scheme).text = prod.scheme
        findViewById<EditText>(R.id.to_qty).setText(formatQty(selectedItem!!.qty,selectedItem!!.parent!!.stock))
        findViewById<EditText>(R.id.to_disocunt).setText(formatAmount(selectedItem!!.discount))
        // ED shows an editable rate, HD hides it and disables it, SD shows it read-only; any other
        // value keeps the rate field's state from the previous item.
        when(selectedItem!!.parent!!.rateControl.toUpperCase()){
            "ED"->{
                changeRateVisibility(View.VISIBLE)
                findViewById<EditText>(R.id.to_rate).isEnabled = true
            }
            "HD"->{
                changeRateVisibility(View.GONE)
                findViewById<EditText>(R.id.to_rate).isEnabled = false
            }
            "SD"->{
                changeRateVisibility(View.VISIBLE)
                findViewById<EditText>(R.id.to_rate).isEnabled = false
            }
            else->{}
        }
        upadateCompListing()
        orderedAdapter!!.notifyDataSetChanged()
    }

    private fun changeRateVisibility(visibile: Int) {
        findViewById<EditText>(R.id.to_rate).visibility = visibile
        findViewById<TextView>(R.id.to_rate_lbl).visibility = visibile
        findViewById<TextView>(R.id.to_rate_lbl).visibility = visibile
        // The total amount block is shown or hidden together with the rate.
        findViewById<LinearLayout>(R.id.to_order_total_amount).visibility = visibile

    }

    private fun upadateCompListing() {
        // The company can only be changed while the order is empty; once lines exist the spinner
        // is replaced by a label with the chosen company's caption.
        if(orderdItems.size==0){
            to_ord_itm_cmp.visibility= View.VISIBLE
            to_cmp_label.visibility= View.GONE
        }else{
            to_ord_itm_cmp.visibility= View.GONE
            to_cmp_label.visibility= View.VISIBLE
            if(to_ord_itm_cmp.selectedItem != null){
                to_cmp_label.text = (to_ord_itm_cmp.selectedItem as ReportListItem).caption
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.refresh, menu)
        return super.onCreateOptionsMenu(menu)

    }

    // Matches on initial id and itemCode, as showItem does, and removes that line.
    fun removeItem(item: ItemOrdered?) {
        // A null item is ignored.
        if(item==null) return
        val itemCode = item.itemCode.toUpperCase()
        // selectedItem is reused to hold the matching line, and it stays null if no line matches,
        // so nothing is removed.
        selectedItem = null
        for(itm in orderdItems){
            if(itm.initialId.toUpperCase()!=item.initialId.toUpperCase()) continue
            if(itm.itemCode.toUpperCase()==itemCode){
                selectedItem = itm
                break
            }
        }

        if(selectedItem == null) return
        orderdItems.remove(selectedItem!!)
        orderedAdapter!!.notifyDataSetChanged()

        // Cleared so the detail panel no longer refers to the removed line; changeSetting then
        // shows only the ordered list.
        selectedItem = null
        changeSetting(forPopUp = false,null)

        updateTotal()

    }

    override fun remove(isOption: Boolean, item: ItemOrdered?, index: Int) {
        // Rows in the option list cannot be removed from the order; only ordered rows are handled.
        if(isOption) return
        removeItem(item)
        upadateCompListing()
    }

    override fun edit(isOption: Boolean, item: ItemOrdered?, index: Int) {
        if(isOption){
            // Clearing the search fires the text watcher, which empties optionItems and shows the
            // ordered list before the item is loaded into detail.
            to_search.setText("")
            // showItem sets isEdit again from whether the item is already ordered, so the value
            // set here does not decide add or update.
            isEdit = false
            changeSetting(false,item)
            focusQty()
        }else {
            isEdit = true
            changeSetting(false, item)
            focusQty()
        }
    }

    fun focusQty() {
        to_qty.requestFocus()
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        // Replies are dispatched in the same flag order that connectToServer uses, so the flags
        // must not change between request and reply.
        if(getCompanyList){
            val ini=webHandler.json.toReportItemList(result)
            // On an expired token the reply is dropped and the token refresh runs; lists and flags
            // are left as they were.
            if(TOKEN_EXPIRED) {
                refreshToken(this)
                return
            }
            companyList.clear()
            companyList.addAll(ini)
            sendOrder = false
            getCompanyList = false
            companyAdapter!!.notifyDataSetChanged()
            // With no companies the container is hidden and items are requested at once, with both
            // flags already cleared and no company ids.
            to_cmp_cnt.visibility= if(ini.size==0) View.GONE else View.VISIBLE
            if(ini.size==0){
                connectToServer()
            }
        }else if(sendOrder){
            val response = webHandler.json.toServerResponse(result)
            if(TOKEN_EXPIRED) {
                refreshToken(this)
                return
            }
            showInfo(response!!.response)
            // An error reply leaves the screen open so the order can be resent; success closes it.
            if(response.error)return
            finish()
        }else {
            val data = webHandler.json.toItemList(result)
            if(TOKEN_EXPIRED) {
                refreshToken(this)
                return
            }
            allItems.clear()
            optionItems.clear()
            // Each server item is converted once and the same object goes into both lists, so
            // edits made through the options also show in allItems.
            data.forEach {
                val ord = it.createOrderItem()
                allItems.add(ord)
                optionItems.add(ord)
            }
            optionAdapter!!.notifyDataSetChanged()
        }
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        // Each call creates a new handler with a progress dialog; the endpoint is chosen from
        // getCompanyList, then sendOrder, then the item list.
        val web = WebHandler(this)
        web.addDialogMsg(this)
        val request = ServerRequest()
        if(getCompanyList){
            // End users ask by the company code of ITEM_COMAPANY; others ask by the selected
            // customer's name.
            if(US_END_USER) {
                request.requestId = ITEM_COMAPANY!!.companyCode
                web.execute("GetProductCompanyForEUOrder", web.json.toJson(request))
            }else{
                request.requestId = Selected_Customer!!.customerName
                web.execute("GetProductCompanyForAgentOrder", web.json.toJson(request))
            }
        }else {
            if(sendOrder){
                // An order with no lines is refused with a toast before anything is sent.
                if(orderdItems.size==0){
                    showInfo("Atleast one item in mandatory!!")
                    return
                }
                // For non-end users every line's glCode is replaced by the customer name; all
                // users get the current remarks text on every line.
                if(US_END_USER==false) {
                    for (item in orderdItems) {
                        item.glCode = Selected_Customer!!.customerName
                        item.remarks = to_remarks.text.toString()
                    }
                }else{
                    for (item in orderdItems) {
                        item.remarks = to_remarks.text.toString()
                    }
                }
                web.execute("PlaceOrder", web.json.toJson(orderdItems))
            }else {
                request.requestId = ORDER_GLCODE
                // requestId ends up as the company code when placing an order, otherwise as the
                // customer name.
                if (IS_PLACING_ORDER) {
                    request.requestId = ITEM_COMAPANY!!.companyCode
                } else {
                    request.requestId = Selected_Customer!!.customerName
                }

                // Company ids are only sent when the spinner has a selection; with none the item
                // list is requested without them.
                if (to_ord_itm_cmp.selectedItem != null) {
                    request.requestId2 = (to_ord_itm_cmp.selectedItem as ReportListItem).id
                    request.requestId3 = (to_ord_itm_cmp.selectedItem as ReportListItem).id2
                }
                web.execute("GetItemListForOrder", web.json.toJson(request))
            }
        }
    }
}

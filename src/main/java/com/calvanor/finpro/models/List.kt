/*
 * Binds a report option to a plain or searchable spinner, filled from static items or from a web
 * reply. initiate attaches a selection listener, then fills at once when url is empty or calls
 * connectToServer, which sends the parent option's selected id if there is a parent. webResult
 * parses the reply and hands it to fillCombo. fillCombo copies the items into the list the adapter
 * wraps and calls valueChanged, so each child option reloads.
 */
package com.calvanor.finpro.models

import android.view.View
import android.widget.BaseAdapter
import android.widget.Spinner
import android.widget.Toast

import com.calvanor.finpro.TOKEN_EXPIRED
import com.calvanor.finpro.WebHandler
import com.calvanor.finpro.adapter.SpnnrAdapter2
import com.calvanor.finpro.refreshToken
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

internal class List( var actualId:String,
                               var label:String, id:String) : IRptOption(label,id), WebHandler.WebResult {
    /**
     * Shared with the adapter, so fillCombo changes it in place rather than replacing it.
     */
    var list=mutableListOf<ReportListItem>()
    var adapter:BaseAdapter?=null

    private fun getCombo()= view as Spinner

    private fun getSearchableCombo()=view as SearchableSpinner
    override val id: String get()= actualId

    /**
     * Builds a new List with layoutId as its id and copies url and each item's clone; with no
     * items the range 0..-1 runs zero times.
     */
    override val clone:IRptOption get(){
        val l=List(actualId,label,layoutId)
        l.url=this.url
        val size=list.size-1
        for (it in 0..size)
            l.list.add(list[it].getClone())
        return l
    }
    override fun parentValueChanged() {
        connectToServer()
    }
    private val selectedItem:Any?
        get(){
            if(view is SearchableSpinner)
                return getSearchableCombo()?.selectedItem
            else
                return getCombo()?.selectedItem
        }

    /**
     * Gives an empty string when nothing is selected; otherwise the selected entry is cast to
     * ReportListItem.
     */
    override val value:String get() {
        val si=selectedItem?:return ""
        return (si as ReportListItem).id
    }

    override val displayValue: String get() {
        val si=selectedItem?:return ""
        return (si as ReportListItem).caption
    }

    /**
     * Appends to the static list and returns this so calls can be chained.
     */
    override fun addListItem(id: String, caption: String): IRptOption {
        val item= ReportListItem()
        item.id = id
        item.caption = caption
        list.add(item)

        return this
    }



    override fun fillCombo(lst: kotlin.collections.List<ReportListItem>) {
        if(adapter==null){
            if(view is SearchableSpinner){
                adapter=SpnnrAdapter2( mainActivity!!,list)
                getSearchableCombo()?.setAdapter(adapter)
            }
            else {
                adapter = SpnnrAdapter2(
                    mainActivity!!,
                    list
                )
                getCombo()?.setAdapter(adapter)
            }

        }
        // != compares contents, so passing this.list itself, as initiate does, skips the clear
        // that would otherwise empty it before addAll.
        if(this.list!=lst) {
            this.list.clear()
            this.list.addAll(lst)
        }

        // Only a non-empty list cascades to children; an empty one gets a single blank
        // ReportListItem so the spinner still has an entry.
        if (list.size>0) {
            container!!.visibility = View.GONE
            valueChanged()
        }
        else
            list.add(ReportListItem())
        adapter!!.notifyDataSetChanged()
        container!!.visibility = View.VISIBLE

    }
    fun valueChanged(){
        val size=childSpinner.size-1
        for(it in 0..size)
            childSpinner[it].parentValueChanged()
    }
    /**
     * A null parse shows an error toast; otherwise TOKEN_EXPIRED decides between
     * refreshToken(this) and filling.
     */
    override fun webResult(webHandler : WebHandler, result: String) {


        val lst=webHandler.json.toReportItemList(result)
        if(lst==null) {
            showInfo("Error while connection")
            return
        }
        if (TOKEN_EXPIRED)
            refreshToken(this)
        else
            fillCombo(lst)

    }

    override fun showInfo(msg: String){
        Toast.makeText(mainActivity!!, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {

                if (url=="")    //fill static data only
                    return


        val web = WebHandler(this)
        if (!setting!!.initiating)
            web.addDialogMsg(mainActivity!!)
                // Without a parent the url is requested with no body.
                if (parent==null) {
                    web.execute(url)
                    return
                }

        val value=(parent as IRptOption).value
        // A parent with no selection sends nothing; parent value "7" becomes requestId "7" in the
        // JSON body.
        if(value=="")
            return
        val dto= ServerRequest()
        dto.requestId = value

        loadRequest2(dto)
        web.execute(url, web.json.toJson(dto))

    }

    override fun initiate() {

        val listiner=object : android.widget.AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}


            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                valueChanged()
            }}

        if (view is Spinner){
            getCombo().onItemSelectedListener=listiner
        }
        else if(view is SearchableSpinner){
            getSearchableCombo().onItemSelectedListener=listiner
        }
        if(url=="")   //if no connection is required fill static data
            fillCombo(list)
        else
            connectToServer()
    }
}

/*
 * A report option bound to a TextView that holds a date, picked by a tap and sent as
 * formatDateToSend renders it. Without a url, a "from" field defaults to one month back and a "to"
 * field defaults to today. With a url, the first Date to connect becomes the setting's dateGetter
 * and fetches the sync info. Later Dates register as its children and are filled from that info,
 * at once if it is present and again when the getter's reply arrives. The layoutId values "from",
 * "to" and "ason" choose which date each field shows.
 */
package com.calvanor.finpro.models

import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.calvanor.finpro.WebHandler
import com.calvanor.finpro.formatDate
import com.calvanor.finpro.formatDateToSend
import com.calvanor.finpro.formatDateToShow
import com.calvanor.finpro.pickDate
import com.calvanor.finpro.refreshToken
import com.calvanor.finpro.TOKEN_EXPIRED
import java.util.Calendar

class Date(id: String) : IRptOption("", id), WebHandler.WebResult {

     /**
      * Set once this Date has fetched or joined a getter, so a child registers with the getter
      * only once.
      */
     var loaded = false;
     override var id: String = "";
     var childDate: MutableList<Date> = mutableListOf()

    init {
        this.id = id;
    }

    override fun initiate() {
        if(getView() == null) return;
        val txt: TextView = getView() as TextView
        txt.setOnClickListener { pickDate(mainActivity, txt) }

        if(this.url.trim() == "") {
            if(layoutId == "from") {
                loadCurrentDate(-1)
            }

            if(layoutId == "to") {
                loadCurrentDate()
            }
        }
    }

    override val value: String
        get() = formatDateToSend((getView() as TextView).text.toString())

    override val displayValue: String
        get() = (getView() as TextView).text.toString()

    override fun webResult(webHandler: WebHandler, result: String) {
        val lst = webHandler.json.toSyncInfo(result)
        if(lst == null) {
            showInfo("Error while connection")
            return
        }

        if(TOKEN_EXPIRED) {
            refreshToken(this)
            return
        }

        // The sync info is stored on the shared setting before loadData, so the getter and all its
        // children read the same dates.
        setting!!.syncInfo = lst;
        loadData();
    }

    override fun showInfo(msg: String) {
        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {

        if(this.url.trim() == "") {
            return;
        }

        if(setting == null) return;

        if(setting!!.dateGetter == null) {
            setting!!.dateGetter = this
        }

        // A Date that is not the getter sends no request and instead joins the getter's children
        // on its first connect.
        if(setting!!.dateGetter != this) {

            if(!loaded) {
                loaded = true;
                setting!!.dateGetter!!.childDate.add(this);
                loadData(this)
            }
            return;
        }

        loaded = true;
        val web = WebHandler(this)
        // No progress dialog is shown while the setting is still initiating.
        if(!setting!!.initiating)
            web.addDialogMsg(mainActivity!!)

        // With a parent, the parent's value goes out as the requestId, and an empty parent value
        // sends nothing.
        if(parent == null) {
            web.execute(url)
        }
        else {
            val id = parent!!.value;
            if(id == "") return
            val dat = ServerRequest()
            dat.requestId = id;
            loadRequest2(dat)
            web.execute(url, web.json.toJson(dat))
        }
    }

    override val clone: IRptOption get() {

        // A clone starts unloaded with no children, and only url, layoutId, mainLabel and id are
        // copied.
        val dat = Date(this.id);
        dat.url = this.url
        dat.layoutId = this.layoutId
        dat.mainLabel = this.mainLabel
        dat.id = this.id
        return dat
    }

    override fun parentValueChanged() {
        connectToServer()
    }

    fun loadData() {

        // The getter fills itself first and then each registered child from the same sync info.
        loadData(this);
        val siz = childDate.size;

        for(i in 0 until siz) {
            loadData(childDate[i])
        }
    }

    fun loadCurrentDate() {
        val cal = Calendar.getInstance()
        val year: Int = cal.get(Calendar.YEAR);
        val month: Int = cal.get(Calendar.MONTH);
        val days: Int = cal.get(Calendar.DAY_OF_MONTH);

        val txt = view as TextView
        txt.text = formatDate(year, month + 1, days);
    }

    /**
     * The month argument is an offset, and the day is read after the shift: with -1, Calendar
     * moves back one month and clamps the day to that month's length. The result is bumped by 1
     * because Calendar months are zero-based.
     */
    fun loadCurrentDate(month: Int) {
        val cal = Calendar.getInstance()
        cal.add(Calendar.MONTH, month);

        val year: Int = cal.get(Calendar.YEAR);
        val mnt: Int = cal.get(Calendar.MONTH);
        val days: Int = cal.get(Calendar.DAY_OF_MONTH);

        val txt = view as TextView
        txt.text = formatDate(year, mnt + 1, days);
    }

    fun loadData(date: Date) {
        if(date.layoutId == "from") {
            // a Date that joins a getter still waiting for its reply is filled when it comes
            setting!!.syncInfo?.let { date.showDate(it.fromDate) }
        }
        else if(date.layoutId == "to") {
            // A "to" field leans on the exception when setting or syncInfo is null, logs which of
            // them is missing, and leaves the field's text unchanged.
            try {
                date.showDate(setting!!.syncInfo!!.toDate)
            }
            catch (ex: Exception) {
                if(setting == null) {
                    Log.i("EFE", "setting null")
                }
                else {
                    if(setting!!.syncInfo == null) {
                        Log.i("EFE", "syncInfo null")
                    }
                }
            }
        }
        else if(date.layoutId == "ason") {
            // An "ason" field always shows today and needs no sync info.
            date.loadCurrentDate()
        }
    }

    fun showDate(date: String) {
        // Dashes become slashes before formatting, so "a-b-c" turns into "a/b/c", and a string
        // with no dash passes through unchanged.
        val dateArray = date.split('-');
        var dt: String = dateArray[0];

        if(dateArray.size > 0) {
            for(i in 1 until dateArray.size) {
                dt+="/" + dateArray[i];
            }
        }

        val txt = view as TextView
        txt.text = formatDateToShow(dt);
    }
}

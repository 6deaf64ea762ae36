/*
 * Lists ItemCompany entries, showing each company name and, for end users only, a colored status
 * line derived from the request status. When a holder is created it attaches the same handler to
 * the name view, the code view and the row container, and each passes currentItem to onClick.click
 * at click time. Binding therefore only assigns currentItem and calls load, which redraws the name
 * and the status line from that item.
 */
package com.calvanor.finpro.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.R
import com.calvanor.finpro.US_END_USER
import com.calvanor.finpro.models.ItemCompany

class AdapterCompanyList(var companyList: List<ItemCompany>, var listener: onClick) :
    RecyclerView.Adapter<AdapterCompanyList.AdapterCompanyHolder>() {


    class AdapterCompanyHolder(itemView: View, listener: onClick) :
        RecyclerView.ViewHolder(itemView) {
        var name: TextView? = null
        var code: TextView? = null
        var currentItem:ItemCompany? = null
        init {
            itemView.findViewById<TextView>(R.id.cmp_itm_name)
                .setOnClickListener { listener.click(currentItem) }
            itemView.findViewById<TextView>(R.id.cmp_itm_code)
                .setOnClickListener { listener.click(currentItem) }
            itemView.findViewById<LinearLayout>(R.id.cmp_itm_cnt)
                .setOnClickListener { listener.click(currentItem) }
           // These are the same views the listeners were attached to above; they are kept so that
           // load can update them.
           name = itemView.findViewById<TextView>(R.id.cmp_itm_name)
           code = itemView.findViewById<TextView>(R.id.cmp_itm_code)
        }

        fun load(){
            if(currentItem == null)return
            name!!.text = currentItem!!.companyName
            // Both branches set visibility, so a recycled holder never keeps a visibility state
            // left over from an earlier bind.
            if (US_END_USER) {
                code!!.visibility = View.VISIBLE
                // The status is normalized first: "" + turns null into "null", and trim with
                // uppercase makes " a " match "A". For example, " a " shows Request Accepted in
                // the btn_send color, while null or an unknown code falls to the else branch.
                when (("" + currentItem!!.requestStatus).trim().toUpperCase()) {
                    "P" -> {
                        code!!.setTextColor(itemView.resources.getColor(R.color.card_forecolor))
                        code!!.text = "Request sent"
                    }
                    "R" -> {
                        code!!.setTextColor(itemView.resources.getColor(R.color.btn_delete))
                        code!!.text = "Request Rejected"
                    }
                    "A" -> {
                        code!!.setTextColor(itemView.resources.getColor(R.color.btn_send))
                        code!!.text = "Request Accepted"
                    }
                    "1" -> {
                        code!!.setTextColor(itemView.resources.getColor(R.color.btn_send))
                        code!!.text = "Registered"
                    }
                    else -> {
                        code!!.setTextColor(itemView.resources.getColor(R.color.card_forecolor))
                        code!!.text = "Request not send"
                    }
                }
            } else {
                code!!.visibility = View.GONE
            }
        }
    }

    interface onClick{
        fun click(company:ItemCompany?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterCompanyHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_company, parent, false)
        return AdapterCompanyHolder(itemView, listener)
    }

    override fun getItemCount() = companyList.size

    override fun onBindViewHolder(holder: AdapterCompanyHolder, position: Int) {
        // The holder's click handlers pick up this item, because they read currentItem only when
        // clicked.
        holder.currentItem = companyList[position]
        holder.load()
    }
}

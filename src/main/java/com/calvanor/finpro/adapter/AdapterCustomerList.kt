/*
 * Shows a list of ItemCustomer records in a RecyclerView and reports taps on a row through
 * onCustomerClick. onCreateViewHolder inflates one row and hands the holder the listener.
 * onBindViewHolder stores the customer at that position in the holder, then calls load to fill the
 * text views. Because holders are reused, the click handler reads currentItem when the row is
 * tapped, so it reports whichever customer was bound to that row last.
 */
package com.calvanor.finpro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvanor.finpro.R
import com.calvanor.finpro.models.ItemCustomer

class AdapterCustomerList(var parent: Context, var customers:List<ItemCustomer>,
    var listner:onCustomerClick?):RecyclerView.Adapter<AdapterCustomerList.AdapterCustomerHolder>() {

    class AdapterCustomerHolder(itemView: View, listner: onCustomerClick?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by onBindViewHolder just before load; it stays null until the holder's first bind.
         */
        var currentItem:ItemCustomer?=null
        var tv_name:TextView?
        var tv_code:TextView?
        var tv_amount:TextView?

        init {
            val layout=itemView.findViewById<LinearLayout>(R.id.item_customer)
            layout!!.setOnClickListener {
                listner!!.click(currentItem)
            }
            tv_name=itemView.findViewById(R.id.cst_itm_name)
            tv_code=itemView.findViewById(R.id.cst_itm_code)
            tv_amount=itemView.findViewById(R.id.cst_itm_amount)

        }
        fun load(){
            if(currentItem==null){
                return
            }
            tv_name!!.text=currentItem!!.customerName
            // The code label is cleared on every bind rather than filled from the customer.
            tv_code!!.text=""
            tv_amount!!.text=currentItem!!.amount
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterCustomerHolder {
        val item=LayoutInflater.from(parent.context).inflate(R.layout.item_custromer,parent,false)
        return AdapterCustomerHolder(item,listner)
    }

    override fun getItemCount(): Int {
        return customers.size
    }

    override fun onBindViewHolder(holder: AdapterCustomerHolder, position: Int) {
        holder.currentItem=customers[position]
        holder.load()
    }

    /**
     * The screen hosting the list implements this to receive the tapped customer, which is null if
     * the row was never bound.
     */
    interface onCustomerClick{
        fun click(item:ItemCustomer?)
    }

}

/*
 * Binds ItemOrder records into RecyclerView rows that show order number, party, date, amount, item
 * count, status, user and remarks. onCreateViewHolder inflates a row and gives the holder the
 * click listener. onBindViewHolder sets currentOrder and then calls loadData, in that order,
 * because loadData dereferences currentOrder without a null check. A tap on the row container
 * passes the holder's current order to the listener. The order is read at tap time, so a recycled
 * row reports its latest binding.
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
import com.calvanor.finpro.models.ItemOrder

class AdapterOrderList(var context: Context, var orders:List<ItemOrder>
    , var clickListner:onOrderListClickListner?) :
        RecyclerView.Adapter<AdapterOrderList.OrderListHolder>() {

    /**
     * The listener may be null; the holder calls it only when it is non-null, so taps are then
     * ignored.
     */
    class OrderListHolder(itemView: View, clickListner: onOrderListClickListner?) : RecyclerView.ViewHolder(itemView) {
        var currentOrder:ItemOrder?=null
        val tv_partyName:TextView
        val tv_number:TextView
        val tv_date:TextView
        val tv_amount:TextView
        val tv_itemCout:TextView
        val tv_status:TextView
        val tv_user:TextView
        val tv_rem:TextView
        init {
            val item=itemView.findViewById<LinearLayout>(R.id.itm_ordlst_cnt)
            item.setOnClickListener {
                clickListner?.click(currentOrder)
            }
            tv_partyName=itemView.findViewById(R.id.itm_ordlst_partyName)
            tv_number=itemView.findViewById(R.id.itm_ordlst_no)
            tv_date=itemView.findViewById(R.id.itm_ordlst_date)
            tv_amount=itemView.findViewById(R.id.itm_ordlst_amount)
            tv_itemCout=itemView.findViewById(R.id.itm_ordlst_items)
            tv_status=itemView.findViewById(R.id.itm_ordlst_status)
            tv_user=itemView.findViewById(R.id.itm_ordlst_user)
            tv_rem=itemView.findViewById(R.id.itm_ordlst_remarks)
        }

        /**
         * Every field is rewritten on each bind, so no text from an order bound earlier stays on a
         * recycled row.
         */
        fun loadData(){
            tv_number.text=currentOrder!!.orderNo
            tv_partyName.text=currentOrder!!.partyName
            tv_date.text=currentOrder!!.orderDate
            tv_amount.text=currentOrder!!.amount
            tv_status.text=currentOrder!!.status
            tv_itemCout.text=currentOrder!!.itemCount
            tv_user.text=currentOrder!!.user
            tv_rem.text=currentOrder!!.remarks
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderListHolder {
        val item=LayoutInflater.from(parent.context).inflate(R.layout.item_order,parent,false)
        return OrderListHolder(item,clickListner)
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: OrderListHolder, position: Int) {
        holder.currentOrder=orders[position]
        holder.loadData()
    }
    /**
     * The hosting screen implements this to receive the tapped order, which is null only if the
     * row is tapped before any bind.
     */
    interface onOrderListClickListner{
        fun click(order:ItemOrder?)
    }

}

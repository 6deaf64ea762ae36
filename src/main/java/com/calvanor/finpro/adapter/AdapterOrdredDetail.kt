/*
 * Lists the lines of an order as read-only rows, showing each line's item name, qty with unit,
 * rate, amount and status as given. On bind the adapter stores the element and position in the
 * holder, then load copies the fields into the row's TextViews. Rows have no click handling.
 */
package com.calvanor.finpro.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.R
import com.calvanor.finpro.models.ItemOrderDetails

class AdapterOrdredDetail(
    var items: List<ItemOrderDetails>
) : RecyclerView.Adapter<AdapterOrdredDetail.AdapterOrderedDetailHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterOrderedDetailHolder {
        return AdapterOrderedDetailHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_order_detail, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AdapterOrderedDetailHolder, position: Int) {
        holder.currentItem = items[position]
        holder.index = position
        holder.load()
    }

    class AdapterOrderedDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var currentItem: ItemOrderDetails? = null
        var index: Int = 0

        fun load() {
            // onBindViewHolder sets currentItem from the list before calling load, so this return
            // matters only when load is called some other way, and it leaves the row's earlier
            // text in place.
            if (currentItem == null) return
            itemView.findViewById<TextView>(R.id.itm_ord_det_amount).text =
                currentItem!!.amount
            itemView.findViewById<TextView>(R.id.itm_ord_det_rate).text =
                currentItem!!.rate
            // Qty and unit are joined by one space, so 3 and kg show as 3 kg.
            itemView.findViewById<TextView>(R.id.itm_ord_itm_qty).text =
                currentItem!!.qty + " " + currentItem!!.unit
            itemView.findViewById<TextView>(R.id.itm_ord_det_status).text =
                currentItem!!.status
            itemView.findViewById<TextView>(R.id.itm_ord_det_name).text =
                currentItem!!.item

        }
    }

}

/*
 * Shows an order's items in one of two modes set by option. With option true, a row shows the
 * parent inventory item's sales rate and stock with a colored stock badge, and the whole row is
 * tappable. Otherwise it shows the ordered qty and rate with edit and cancel buttons. Each holder
 * fixes its layout and listeners when it is created, the adapter gives it an item and position on
 * each bind, and taps come back through onClick.
 */
package com.calvanor.finpro.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.R
import com.calvanor.finpro.formatAmount
import com.calvanor.finpro.formatQty
import com.calvanor.finpro.models.ItemOrdered
import com.calvanor.finpro.toDouble

/**
 * option and listner reach a holder only when it is created, while load reads option again at each
 * bind, so the two modes agree only if option stays unchanged once holders exist.
 */
class AdapterOrderedItem(
    var option: Boolean,
    var items: List<ItemOrdered>,
    var listner: onClick
) : RecyclerView.Adapter<AdapterOrderedItem.AdapterOrderedItemHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterOrderedItemHolder {
        return AdapterOrderedItemHolder(
            option, LayoutInflater.from(parent.context).inflate(
                R.layout.item_orderd_item, parent, false
            ), listner
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AdapterOrderedItemHolder, position: Int) {
        // The listeners read these values at tap time, so index is the position from the last
        // bind.
        holder.currentItem = items[position]
        holder.index = position
        holder.load(option)
    }

    class AdapterOrderedItemHolder(isOption: Boolean, itemView: View, listner: onClick) :
        RecyclerView.ViewHolder(itemView) {

        var currentItem: ItemOrdered? = null
        var index: Int = 0

        init {
            if (isOption) {
                // Option mode: collapse the action column and show stock instead of rate
                val guideLine = itemView.findViewById<Guideline>(R.id.bs_summary_gd_1)
                val params = guideLine.layoutParams as ConstraintLayout.LayoutParams
                params.guidePercent = 1.0f
                guideLine.layoutParams = params

                itemView.findViewById<TextView>(R.id.itm_ord_itm_qty_lbl).text = "Stock Qty :"
                itemView.findViewById<Button>(R.id.itm_ord_itm_edit).visibility = View.GONE
                itemView.findViewById<Button>(R.id.itm_ord_itm_edit).visibility = View.GONE
                itemView.findViewById<Button>(R.id.itm_ord_itm_cancel).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.itm_ord_itm_rate_lbl).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.itm_ord_discount).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.itm_ord_itm_rate).visibility = View.GONE

                // This tap passes currentItem as it stands, which is null before any bind; the
                // buttons below call back only when an item is bound.
                itemView.findViewById<ConstraintLayout>(R.id.itm_ord_container).setOnClickListener {
                    listner.edit(isOption, currentItem, index)
                }
            } else {
                itemView.findViewById<Button>(R.id.itm_ord_itm_edit).setOnClickListener {
                    currentItem?.let { item ->
                        listner.edit(
                            isOption, item, index
                        )
                    }
                }

                itemView.findViewById<Button>(R.id.itm_ord_itm_cancel).setOnClickListener {
                    currentItem?.let { item -> listner.remove(isOption, item, index) }
                }
            }
        }

        fun load(option: Boolean) {

            if (currentItem == null) return
            // A missing parent throws here, so each bound item needs one.
            val itemIventory = currentItem!!.parent!!
            itemView.findViewById<TextView>(R.id.itm_ord_itm_name).text =
                itemIventory.itemName
            itemView.findViewById<TextView>(R.id.itm_ord_itm_unit).text =
                currentItem!!.unit
            // A discount of exactly 0.0 clears the label; any other value, such as 5.0, goes
            // through formatAmount and is followed by a percent sign.
            itemView.findViewById<TextView>(R.id.itm_ord_discount).text = if (currentItem!!.discount == 0.0) "" else "Disocunt(" + formatAmount(
                currentItem!!.discount
            ) + "%)"
            var hideRate = false;
            // Only HD masks the rate, and each branch writes the mask after the rate so that it
            // replaces the rate.
            if (itemIventory.rateControl == "HD") hideRate = true

            if (option) {
                itemView.findViewById<TextView>(R.id.itm_ord_itm_rate).text =
                    itemIventory.salesRate
                // Qty and unit are written on every bind before the showStock check, so blanking
                // them for one item does not carry over to a reused holder.
                itemView.findViewById<TextView>(R.id.itm_ord_itm_qty).text =
                    itemIventory.stock
                if (hideRate) itemView.findViewById<TextView>(R.id.itm_ord_itm_rate).text = "*****"
                val stkCode = currentItem!!.parent!!.stockColor
                val tvStkTxt = itemView.findViewById<TextView>(R.id.itm_ord_stock_color)
                if (currentItem!!.parent!!.showStock == "3") {
                    itemView.findViewById<TextView>(R.id.itm_ord_itm_qty).text =
                        ""
                    itemView.findViewById<TextView>(R.id.itm_ord_itm_unit).text =
                        ""
                }

                // A stockColor of 0 gives low, 1 gives moderate and 2 gives enough; any other
                // value, null included, gives excess.
                when (stkCode) {
                    "0" -> tvStkTxt.setBackgroundColor(
                        itemView.resources.getColor(
                            R.color.stock_low
                        )
                    )

                    "1" -> tvStkTxt.setBackgroundColor(
                        itemView.resources.getColor(
                            R.color.stock_moderate
                        )
                    )

                    "2" -> tvStkTxt.setBackgroundColor(
                        itemView.resources.getColor(
                            R.color.stock_enough
                        )
                    )

                    else -> tvStkTxt.setBackgroundColor(
                        itemView.resources.getColor(
                            R.color.stock_excess
                        )
                    )
                }
                // Because this runs after the switch, a showStock of 2 replaces the chosen color
                // with the card background.
                if (currentItem!!.parent!!.showStock == "2") {
                    tvStkTxt.setBackgroundColor(
                        itemView.resources.getColor(
                            R.color.card_backcolor
                        )
                    )
                }
            } else {
                // formatQty also gets the parent's stock, and its text is parsed back into the
                // item, so binding changes the ItemOrdered held in the adapter's list.
                itemView.findViewById<TextView>(R.id.itm_ord_itm_qty).text =
                    formatQty(currentItem!!.qty, itemIventory.stock)
                // Keep the stored qty in sync with the formatted value shown
                currentItem!!.qty =
                    itemView.findViewById<TextView>(R.id.itm_ord_itm_qty).text.toString().toDouble()
                itemView.findViewById<TextView>(R.id.itm_ord_itm_rate).setText(
                    formatAmount(currentItem!!.rate)
                )
                if (hideRate) itemView.findViewById<TextView>(R.id.itm_ord_itm_rate).text = "*****"
            }

        }
    }

    /**
     * edit may receive null from a tap in option mode, while remove is called only in the other
     * mode and always with a bound item.
     */
    interface onClick {
        fun edit(isOption: Boolean, item: ItemOrdered?, index: Int)
        fun remove(isOption: Boolean, item: ItemOrdered?, index: Int)
    }

}

/*
 * Lists ItemInventory records in a RecyclerView, showing name, stock, sales rate and manufacturer
 * name, with a coloured marker for the stock level. Each bind copies the item at a position into
 * the holder's currentItem and calls load, which writes the texts and then picks the marker
 * colour. Taps on a row go to onClickListener with the holder's current item, read at the moment
 * of the tap. items is nullable but is dereferenced in getItemCount and onBindViewHolder, so it
 * has to be set before the list is laid out.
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
import com.calvanor.finpro.models.ItemInventory

class AdapterInventoryList (var parent:Context, var items: List<ItemInventory>?,
        var listner: onClickListener):RecyclerView.Adapter<AdapterInventoryList.InventoryListHolder>() {

    class InventoryListHolder(itemView: View, listner: onClickListener?) : RecyclerView.ViewHolder(itemView) {

        var currentItem:ItemInventory?=null
        var item:TextView
        var stock:TextView
        var stockColor:TextView
        var rate:TextView
        var cmp:TextView

        init {
            val itm=itemView.findViewById<LinearLayout>(R.id.item_inventory)
            itm.setOnClickListener {
                listner!!.click(currentItem)
            }
            item=itemView.findViewById(R.id.inv_itm_name)
            stock=itemView.findViewById(R.id.inv_itm_stock)
            stockColor=itemView.findViewById(R.id.inv_itm_stock_color)
            rate=itemView.findViewById(R.id.inv_itm_rate)
            cmp=itemView.findViewById(R.id.inv_itm_company)
        }

        fun load(){
            if(currentItem==null){
                return
            }
            item.text=currentItem!!.itemName
            stock.text=currentItem!!.stock
            rate.text=currentItem!!.salesRate
            cmp.text=currentItem!!.manfacturerName
            // A showStock of "3" blanks the stock number written just above, but the marker colour
            // below is still set.
            if(currentItem!!.showStock=="3"){
                stock.text=""
            }
            // "0" maps to the low colour, "1" to moderate and "2" to enough; any other value,
            // including null, falls to excess, so "5" gives the excess colour.
            when(currentItem!!.stockColor){
                "0"->{
                    stockColor.setBackgroundColor(itemView.resources.getColor(R.color.stock_low))
                }
                "1"->{
                    stockColor.setBackgroundColor(itemView.resources.getColor(R.color.stock_moderate))
                }
                "2"->{
                    stockColor.setBackgroundColor(itemView.resources.getColor(R.color.stock_enough))
                }else->{
                    stockColor.setBackgroundColor(itemView.resources.getColor(R.color.stock_excess))
                }
            }
            // This runs after the when block, so a showStock of "2" replaces whatever stock colour
            // was chosen with the card background, which hides the marker.
            if(currentItem!!.showStock=="2"){
                stockColor.setBackgroundColor(itemView.resources.getColor(R.color.card_backcolor))
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryListHolder {
        val item=LayoutInflater.from(parent.context).inflate(R.layout.item_inventory,parent,false)
        return InventoryListHolder(item,listner)
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: InventoryListHolder, position: Int) {
        holder.currentItem=items!![position]
        holder.load()
    }

    interface onClickListener{
        fun click(item:ItemInventory?)
    }
}

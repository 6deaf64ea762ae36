/*
 * Lists ItemRoute entries by route name, with a button in each row that reports that row's route
 * to the owner through onClick. Each holder wires its click listener once, when it is created, and
 * reads currentItem only at click time, so binding just swaps currentItem and refreshes the text.
 */
package com.calvanor.finpro.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.R
import com.calvanor.finpro.models.ItemRoute

class AdapterCallplanList(var routes: List<ItemRoute>, var listener:onClick) : RecyclerView.Adapter<AdapterCallplanList.CallPlanHolder>() {
    class CallPlanHolder(itemView: View,listener:onClick) : RecyclerView.ViewHolder(itemView) {
        var txt:TextView? = null
        /**
         * Replaced on every bind; because the button reads it when clicked, a recycled holder
         * reports the route it currently shows.
         */
        var currentItem:ItemRoute? = null
        init {

            itemView.findViewById<Button>(R.id.lst_cp_btn).setOnClickListener {listener.itemClick(currentItem)}
            txt = itemView.findViewById<TextView>(R.id.lst_cp_txt)
        }

        fun load(){
            // An unbound holder keeps whatever text it had before.
            if(currentItem == null)return
            txt!!.text = currentItem!!.routeName
        }
    }

    interface onClick{
        fun itemClick(route:ItemRoute?)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallPlanHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_call_plan, parent, false)
        return CallPlanHolder(itemView,listener)

    }

    override fun getItemCount() = routes.size

    override fun onBindViewHolder(holder: CallPlanHolder, position: Int) {

        holder.currentItem = routes[position]
        holder.load()
    }
}

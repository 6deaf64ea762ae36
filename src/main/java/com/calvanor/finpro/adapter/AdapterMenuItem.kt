package com.calvanor.finpro.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvanor.finpro.R
import com.calvanor.finpro.models.MenuItem

/**
 * Shows one MenuItem per row, with an image and two text lines.
 */
class AdapterMenuItem(private val menuList: List<MenuItem>) : RecyclerView.Adapter<AdapterMenuItem.MenuItemViewHolder>() {

    // ViewHolder class
    class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, so binding does no lookups.
         */
        val imageView: ImageView = itemView.findViewById(R.id.menu_item_image)
        val textView1: TextView = itemView.findViewById(R.id.menu_item__text1)
        val textView2: TextView = itemView.findViewById(R.id.menu_item__text2)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false)
        return MenuItemViewHolder(itemView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        // All three views are set on every bind, so a recycled row keeps nothing from its earlier
        // item.
        val currentItem = menuList[position]
        holder.imageView.setImageResource(currentItem.imageResource)
        holder.textView1.text = currentItem.text1
        holder.textView2.text = currentItem.text2
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = menuList.size
}

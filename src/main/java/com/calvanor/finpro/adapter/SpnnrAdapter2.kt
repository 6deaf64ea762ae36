/*
 * Spinner adapter over ReportListItem that shows each item's caption in the R.layout.spinner
 * layout, using the spinner_item text view.
 */
package com.calvanor.finpro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.calvanor.finpro.R
import com.calvanor.finpro.models.ReportListItem

class SpnnrAdapter2(context: Context, var items: List<ReportListItem>) : ArrayAdapter<ReportListItem>(context, R.layout.spinner, items) {
    /**
     * Inflates a new view on every call without reusing convertView, then fills spinner_item with
     * the caption of the item at that position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.spinner, parent, false)

        val txtLabel: TextView = view.findViewById(R.id.spinner_item)
        txtLabel.text = items[position].caption
        return view
    }

    /**
     * Reads from the items property and returns it typed as ReportListItem, so a selected position
     * maps straight to its item.
     */
    override fun getItem(position: Int): ReportListItem {
        return items[position]
    }
}

/*
 * Shows a list of report captions and passes the tapped report to a listener. Each holder caches
 * its caption view and sets its click handler once. Binding only swaps the report the holder
 * keeps, and a tap forwards that report to onReportMenuListClickListner.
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
import com.calvanor.finpro.models.ReportItemMenuList

class AdapterReportList(
    var context: Context,
    var reports: List<ReportItemMenuList>,var clickListner: onReportMenuListClickListner?
) :
    RecyclerView.Adapter<AdapterReportList.AdapterReportListHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterReportListHolder {
        return AdapterReportListHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_report_list, parent, false),clickListner
        )
    }

    override fun getItemCount(): Int {
        return reports.size
    }

    override fun onBindViewHolder(holder: AdapterReportListHolder, position: Int) {
        holder.currentReport = reports[position]
        holder.loadData()
    }

    /**
     * The listener is handed over only when the holder is created, so assigning a new clickListner
     * to the adapter later does not reach holders that already exist.
     */
    class AdapterReportListHolder(itemView: View,clickListner: onReportMenuListClickListner?) :
        RecyclerView.ViewHolder(itemView) {
        val caption: TextView
        var currentReport: ReportItemMenuList? = null

        init {
            // The handler reads currentReport when the row is tapped, not when the handler is set,
            // so a recycled row passes the report it was last bound to.
            itemView.findViewById<LinearLayout>(R.id.rpt_lst_item_cnt).setOnClickListener {
                // Passes the report from the last bind. It is null if the row is tapped before
                // binding.
                clickListner!!.click(currentReport)
            }
            caption = itemView.findViewById<TextView>(R.id.rpt_lst_item)

        }

        /**
         * currentReport must be set first, or this throws.
         */
        fun loadData() {
            caption.text = currentReport!!.caption
        }
    }

    interface onReportMenuListClickListner{
        fun click(report: ReportItemMenuList?)
    }


}

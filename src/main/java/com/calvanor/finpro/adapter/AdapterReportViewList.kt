/*
 * Shows report rows in a RecyclerView, with three text cells per row. onBindViewHolder gives the
 * holder its ReportItem and then calls loadData, which reads that item, so the item must be set
 * first. Row 0 and any row flagged total are drawn bold and ignore taps. A tap on any other row
 * passes the bound item to the ReportView listener. Each column's alignment comes from a
 * REPORT_HELPER flag, and total rows are right-aligned in every column.
 */
package com.calvanor.finpro.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.REPORT_HELPER
import com.calvanor.finpro.R
import com.calvanor.finpro.ReportView
import com.calvanor.finpro.models.ReportItem

class AdapterReportViewList(
    var context: Context,
    var items: List<ReportItem>,
    var clickListner: ReportView?
) : RecyclerView.Adapter<AdapterReportViewList.ReportViewListHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewListHolder {
        return ReportViewListHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_report_view, parent, false), clickListner
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ReportViewListHolder, position: Int) {
        // Set before loadData, because loadData dereferences currentItem with !! on every cell.
        holder.currentItem = items[position]
        holder.loadData(position, items.size - 1)
    }

    /**
     * The click listener is attached once, at creation. It reads currentItem and unClicklable when
     * the tap happens, so a recycled holder reports whichever item was bound to it last.
     */
    class ReportViewListHolder(itemView: View, clickListner: ReportView?) : RecyclerView.ViewHolder(itemView) {
        var listner: ReportView? = null
        var currentItem: ReportItem? = null
        val cell_1: TextView = itemView.findViewById(R.id.rpt_cell1)
        val cell_2: TextView = itemView.findViewById(R.id.rpt_cell2)
        val cell_3: TextView = itemView.findViewById(R.id.rpt_cell3)
        var unClicklable = false

        init {
            val rl: LinearLayout = itemView.findViewById(R.id.rpt_view_row)
            rl.setOnClickListener {
                listner = clickListner
                if (!unClicklable)
                    clickListner!!.click(currentItem)
            }
        }

        fun loadData(position: Int, last: Int) {
            cell_1.text = currentItem!!.data1
            cell_2.text = currentItem!!.data2
            cell_3.text = currentItem!!.data3
            // Total rows are styled and aligned like the last row
            val isTotal = currentItem!!.total
            updateCell(cell_1, position, isTotal)
            updateCell(cell_2, position, isTotal)
            updateCell(cell_3, position, isTotal)
            // Recomputed on every bind because holders are recycled. Otherwise a holder that once
            // showed the header would stay unclickable when it later shows a data row.
            unClicklable = isTotal || position == 0
            // The helper flag chooses right alignment per column, and isTotal overrides it to
            // right. For example, with data1RightAlignment false, a total row is still
            // right-aligned in cell_1.
            REPORT_HELPER.alginText(cell_1, REPORT_HELPER.data1RightAlignment || isTotal)
            REPORT_HELPER.alginText(cell_2, REPORT_HELPER.data2RightAlignment || isTotal)
            REPORT_HELPER.alginText(cell_3, REPORT_HELPER.data3RightAlignment || isTotal)
        }

        /**
         * Bold for the header at position 0 or for any total row. The plain branch resets a bold
         * typeface that a recycled view may still carry.
         */
        fun updateCell(cell: TextView, position: Int, total: Boolean) {
            cell.typeface =
                if (position == 0 || total) Typeface.DEFAULT_BOLD
                else
                    Typeface.DEFAULT
        }
    }

}

/*
 * Shows an in/out report in a RecyclerView: four cells, a direction icon and an optional remarks
 * line per row. Row 0 is a header whose third cell shows REPORT_HELPER.getLabel(). The final row
 * is a summary that shows data3. Every other row shows either the outgoing amount (data3) with the
 * out icon or the incoming amount (data4) with the in icon. onBindViewHolder sets currentItem
 * before loadData reads it. Header and final rows are bold and ignore taps; the other rows pass
 * their item to the ReportView listener.
 */
package com.calvanor.finpro.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.REPORT_HELPER
import com.calvanor.finpro.R
import com.calvanor.finpro.ReportView
import com.calvanor.finpro.models.ReportItem

class AdapterReportViewListInOut(
    var context: Context,
    var items: List<ReportItem>,
    var clickListner: ReportView?
) : RecyclerView.Adapter<AdapterReportViewListInOut.ReportViewListInOutHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewListInOutHolder {
        return ReportViewListInOutHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_report_inout, parent, false), clickListner
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ReportViewListInOutHolder, position: Int) {
        holder.currentItem = items[position]
        // last is the index of the final row; with 5 items it is 4. With a single item, position 0
        // is both header and last, and the header branch wins because it is tested first.
        holder.loadData(context, position, items.size - 1)
    }

    class ReportViewListInOutHolder(itemView: View, clickListner: ReportView?) : RecyclerView.ViewHolder(itemView) {
        var currentItem: ReportItem? = null
        var unClicklable = false
        val cell_1: TextView = itemView.findViewById(R.id.rpt_cell1)
        val cell_2: TextView = itemView.findViewById(R.id.rpt_cell2)
        val cell_3: TextView = itemView.findViewById(R.id.rpt_cell3)
        val cell_4: TextView = itemView.findViewById(R.id.rpt_cell4)
        /**
         * Both are assigned in init, so they are ready before any call to hideInOut, showInOut or
         * loadData.
         */
        lateinit var inout: ImageView
        lateinit var narration: TextView

        init {
            val rl: LinearLayout = itemView.findViewById(R.id.rpt_view_row)
            rl.setOnClickListener {
                if (!unClicklable)
                    clickListner!!.click(currentItem)
            }
            inout = itemView.findViewById(R.id.rpt_in_out)
            narration = itemView.findViewById(R.id.rpt_narration)
        }

        /**
         * Hiding the icon also removes the 40-pixel right padding that showInOut puts on cell_3,
         * so a recycled row keeps no empty gap.
         */
        fun hideInOut() {
            inout.visibility = View.GONE
            cell_3.setPadding(0, 0, 0, 0)
        }

        fun showInOut() {
            inout.visibility = View.VISIBLE
            cell_3.setPadding(0, 0, 40, 0)
        }

        fun loadData(context: Context, position: Int, last: Int) {
            val isLast = position == last
            cell_1.text = currentItem!!.data1
            cell_2.text = currentItem!!.data2
            // Each branch sets the visibility of the icon, cell_4 and the remarks line, because a
            // recycled holder may still show what its previous row needed.
            if (position == 0) {
                // Header row
                cell_2.text = ""
                cell_3.text = REPORT_HELPER.getLabel()
                hideInOut()
                cell_4.visibility = View.GONE
                narration.visibility = View.GONE
            } else if (isLast) {
                hideInOut()
                cell_3.text = currentItem!!.data3
                cell_4.visibility = View.GONE
                narration.visibility = View.GONE
            } else {
                // data3 holds the outgoing amount, data4 the incoming one
                cell_4.visibility = View.VISIBLE
                // A non-empty data3 wins even when data4 is also set. When both are empty, the row
                // shows neither an amount nor an icon.
                if (currentItem!!.data3 != "") {
                    showInOut()
                    cell_3.text = currentItem!!.data3
                    inout.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_out))
                } else if (currentItem!!.data4 == "") {
                    cell_3.text = ""
                    hideInOut()
                } else {
                    showInOut()
                    cell_3.text = currentItem!!.data4
                    inout.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_in))
                }
                cell_4.text = currentItem!!.data5
                if (currentItem!!.data6 == "") {
                    narration.visibility = View.GONE
                } else {
                    narration.visibility = View.VISIBLE
                    // Shown only when data6 is non-empty; otherwise the remarks line is removed
                    // from the layout entirely.
                    narration.text = "Remarks: ${currentItem!!.data6}"
                }
            }
            // Only the first three cells get bold or plain styling. cell_4 appears only on data
            // rows and is not restyled here.
            updateCell(cell_1, position, last)
            updateCell(cell_2, position, last)
            updateCell(cell_3, position, last)

            // Recomputed on each bind, like the branch visibilities above, so recycled holders
            // follow their current position.
            unClicklable = isLast || position == 0
            REPORT_HELPER.alginText(cell_1, REPORT_HELPER.data1RightAlignment || isLast)
            REPORT_HELPER.alginText(cell_2, REPORT_HELPER.data2RightAlignment || isLast)
            // The amount columns are always right-aligned. The first two columns follow the helper
            // flags and are forced right on the summary row.
            REPORT_HELPER.alginText(cell_3, true)
            REPORT_HELPER.alginText(cell_4, true)
        }

        fun updateCell(cell: TextView, position: Int, last: Int) {
            cell.typeface =
                if (position == 0 || position == last) Typeface.DEFAULT_BOLD
                else
                    Typeface.DEFAULT
        }
    }

}

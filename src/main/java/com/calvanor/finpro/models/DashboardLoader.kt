/*
 * Collects dashboard items and lays them into table rows as the caller walks the card slots in
 * order, two slots per row by the index parity check. Each addItem resets the cursor and the clear
 * flag, so initiateDashItem must be run again over every slot after the items change. Slots are
 * filled one item at a time. Once the items run out, the remaining slots and rows are hidden, and
 * after an odd count the last shown card is widened to fill its row.
 */
package com.calvanor.finpro.models

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class DashboardLoader(var context: AppCompatActivity) {

    private val dashboardItems: MutableList<DashboardItem> = mutableListOf();
    private var index: Int = 0;
    private var clear: Boolean = false;//all index clear
    /**
     * The card filled most recently, kept so it can be widened when the final row holds only one
     * item.
     */
    var previous: LinearLayout? = null

    /**
     * Items built here open their Intent on click, and a given report is selected on that click.
     */
    @JvmOverloads
    fun addItem(intent: Intent, label: String, image: Int, report: ReportItemMenuList? = null) {
        this.index = 0;
        this.clear = false;
        val itm = DashboardItem(context, intent, label, image);
        itm.report = report;
        this.dashboardItems.add(itm);
    }

    fun addItem(label: String, image: Int,url: String, leftHeader: String, rightHeader: String) {
       this.index = 0;
        this.clear = false;
        val itm = DashboardItem(context, null, label, image);
       itm.url = url;
       itm.leftHeader = leftHeader;
       itm.rightHeader = rightHeader;

        this.dashboardItems.add(itm);
    }

    /**
     * Must be called once per slot, in row order, because the index advances with each filled
     * card.
     */
    fun initiateDashItem(row: TableRow, card: LinearLayout, icon: ImageView, label: TextView) {

        if(clear) {
            row.visibility = View.GONE;
            return
        }

        if(index < this.dashboardItems.size) {

            previous = card;

            val prm: LinearLayout.LayoutParams = card.layoutParams as LinearLayout.LayoutParams
            prm.weight = 1.0f;
            card.layoutParams = prm

            row.visibility = View.VISIBLE;
            card.visibility = View.VISIBLE;
            this.dashboardItems[index].load(card, icon, label);
            index++;
        }
        else {
            // The first slot past the items decides the final layout, and every later call just
            // hides its row because clear is now set.
            clear = true;

            // An odd index means the current row already holds one card: with 3 items, the fourth
            // slot sees index 3, so card 3 takes weight 2 while this slot is hidden, and its end
            // margin is cleared on API 17 and up.
            if(index %2 == 1) {
                if(previous != null) {
                    val prm: LinearLayout.LayoutParams = previous!!.layoutParams as LinearLayout.LayoutParams
                    prm.weight = 2.0f;

                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        prm.marginEnd = 0
                    }

                    previous!!.layoutParams = prm
                    previous = null;
                }
                card.visibility = View.GONE;
            }
            else {
                // An even index means this row has no card yet, so the whole row is hidden.
                previous = null;
                row.visibility = View.GONE;
            }
        }
    }
}

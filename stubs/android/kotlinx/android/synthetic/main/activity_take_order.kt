// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_take_order
// (the plugin only runs on Kotlin 1.7, which cannot build this project): the views TakeOrder
// uses, each a findViewById of the id of that name.
package kotlinx.android.synthetic.main.activity_take_order

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.calvanor.finpro.R

/**
 * Each property here calls findViewById on every read, whereas the plugin's synthetic properties
 * keep a per-activity cache of the views they have found.
 */
val Activity.to_toolbar: Toolbar get() = findViewById(R.id.to_toolbar)
val Activity.to_customer: TextView get() = findViewById(R.id.to_customer)
val Activity.to_cmp_cnt: LinearLayout get() = findViewById(R.id.to_cmp_cnt)
val Activity.to_ord_itm_cmp: Spinner get() = findViewById(R.id.to_ord_itm_cmp)
val Activity.to_cmp_label: TextView get() = findViewById(R.id.to_cmp_label)
val Activity.to_search: EditText get() = findViewById(R.id.to_search)
val Activity.to_ord_itm_opt: RecyclerView get() = findViewById(R.id.to_ord_itm_opt)
val Activity.to_detail: LinearLayout get() = findViewById(R.id.to_detail)
val Activity.to_package: LinearLayout get() = findViewById(R.id.to_package)
val Activity.to_packagedetails: TextView get() = findViewById(R.id.to_packagedetails)
val Activity.to_qty: EditText get() = findViewById(R.id.to_qty)
val Activity.to_discount_cnt: LinearLayout get() = findViewById(R.id.to_discount_cnt)
val Activity.to_btn_add: Button get() = findViewById(R.id.to_btn_add)
val Activity.to_btn_canel: Button get() = findViewById(R.id.to_btn_canel)
val Activity.to_ord_itm_lst: RecyclerView get() = findViewById(R.id.to_ord_itm_lst)
val Activity.to_lbl_total_items: TextView get() = findViewById(R.id.to_lbl_total_items)
val Activity.to_lbl_total_qty: TextView get() = findViewById(R.id.to_lbl_total_qty)
val Activity.to_lbl_total_amount: TextView get() = findViewById(R.id.to_lbl_total_amount)
val Activity.to_remarks: EditText get() = findViewById(R.id.to_remarks)
val Activity.view_order: Button get() = findViewById(R.id.view_order)
val Activity.to_place_order: Button get() = findViewById(R.id.to_place_order)
val Activity.to_place_order_cancel: Button get() = findViewById(R.id.to_place_order_cancel)

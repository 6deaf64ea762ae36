// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_call_plan
// (the plugin only runs on Kotlin 1.7, which cannot build this project): the views CallPlan
// uses, each a findViewById of the id of that name.
package kotlinx.android.synthetic.main.activity_call_plan

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

import com.calvanor.finpro.R

val Activity.cp_toolbar: Toolbar get() = findViewById(R.id.cp_toolbar)
val Activity.cp_btn_profile: Button get() = findViewById(R.id.cp_btn_profile)
val Activity.cp_btn_take_order: Button get() = findViewById(R.id.cp_btn_take_order)
val Activity.cp_btn_collect: Button get() = findViewById(R.id.cp_btn_collect)
val Activity.rpt_ageing: LinearLayout get() = findViewById(R.id.rpt_ageing)
val Activity.rpt_billwise: TextView get() = findViewById(R.id.rpt_billwise)
val Activity.rpt_billwise_value: TextView get() = findViewById(R.id.rpt_billwise_value)
val Activity.rpt_duewise: TextView get() = findViewById(R.id.rpt_duewise)
val Activity.rpt_duewise_value: TextView get() = findViewById(R.id.rpt_duewise_value)

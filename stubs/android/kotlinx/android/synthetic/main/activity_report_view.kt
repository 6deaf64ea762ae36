// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_report_view
// (the plugin only runs on Kotlin 1.7, which cannot build this project): the views ReportView
// uses, each a findViewById of the id of that name.
package kotlinx.android.synthetic.main.activity_report_view

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.calvanor.finpro.R

val Activity.rpt_view_header: Toolbar get() = findViewById(R.id.rpt_view_header)
val Activity.rpt_title: TextView get() = findViewById(R.id.rpt_title)
val Activity.rpt_date: TextView get() = findViewById(R.id.rpt_date)
val Activity.rpt_hdr_container: LinearLayout get() = findViewById(R.id.rpt_hdr_container)
val Activity.rpt_header1: TextView get() = findViewById(R.id.rpt_header1)
val Activity.rpt_header2: TextView get() = findViewById(R.id.rpt_header2)
val Activity.rpt_header3: TextView get() = findViewById(R.id.rpt_header3)
val Activity.rpt_view_list: RecyclerView get() = findViewById(R.id.rpt_view_list)
val Activity.rpt_sync_date: TextView get() = findViewById(R.id.rpt_sync_date)
val Activity.rpt_export: Button get() = findViewById(R.id.rpt_export)

/*
 * Checks that SpnnrAdapter2 shows each ReportListItem's caption as a TextView, both in the closed
 * spinner and in the open drop-down list.
 */
package com.calvanor.finpro

import android.widget.FrameLayout
import android.widget.TextView
import com.calvanor.finpro.adapter.SpnnrAdapter2
import com.calvanor.finpro.models.ReportListItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpinnerAdapterTest {
    @Test
    fun listAndOpenDropDownShowCaptions() {
        val ctx = RuntimeEnvironment.getApplication()
        val items = listOf(ReportListItem().apply { id = "1"; caption = "Sunrise" }, ReportListItem().apply { id = "2"; caption = "Valley" })
        val adapter = SpnnrAdapter2(ctx, items)
        // A null convertView makes the adapter build a new view; the FrameLayout serves only as
        // its parent.
        assertEquals("Sunrise", (adapter.getView(0, null, FrameLayout(ctx)) as TextView).text.toString())
        assertEquals("Valley", (adapter.getDropDownView(1, null, FrameLayout(ctx)) as TextView).text.toString())
    }
}

/*
 * Opens a date dialog seeded from a TextView's current text and writes the picked date back into
 * that same TextView. pickDate uses the text's day, month and year when it splits into three
 * parts, otherwise today's date. onDateSet adds one to the dialog's month before formatting.
 */
package com.calvanor.finpro

import android.app.DatePickerDialog
import android.content.Context
import android.widget.TextView
import java.util.Calendar

class DatePicker(date: TextView) : DatePickerDialog.OnDateSetListener {
    var date: TextView

    init {

        this.date = date
    }

    fun pickDate(context: Context?) {
        if (context == null)
            return
        val cal = Calendar.getInstance()
        var year = cal.get(Calendar.YEAR)
        var month = cal.get(Calendar.MONTH)
        var day = cal.get(Calendar.DAY_OF_MONTH)
        // Existing text is expected as day/month/year, separated by '/' or '-'
        if (date.text != "") {
            var str = date.text.toString().split("/".toRegex()).toTypedArray()
            if (date.text.toString().contains("-"))
                str = date.text.toString().split("-".toRegex()).toTypedArray()
            if (str.size == 3) {
                year = Integer.parseInt(str[2])
                // Calendar and the dialog count months from zero, so a middle part of 1 becomes 0
                // here. A part that is not a number makes parseInt throw.
                month = Integer.parseInt(str[1]) - 1
                day = Integer.parseInt(str[0])
            }
        }
        DatePickerDialog(context, this, year, month, day).show()
    }

    override fun onDateSet(view: android.widget.DatePicker?, year: Int, month: Int, day: Int) {
        date.text = com.calvanor.finpro.formatDate(year, month + 1, day)
    }
}

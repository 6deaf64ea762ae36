/*
 * Holds one list entry with two ids and a caption; toString returns the caption, and getClone
 * copies all four fields into a new instance.
 */
package com.calvanor.finpro.models

class ReportListItem {

    var tokenExpired : Boolean = false
    var id : String = ""
    var id2 : String = ""
    var caption : String = ""

    fun getClone() : ReportListItem {
        val cpy = ReportListItem()
        cpy.tokenExpired = tokenExpired
        cpy.id = id
        cpy.id2 = id2
        cpy.caption = caption

        return cpy
    }

    override fun toString(): String {
        return caption
    }
}

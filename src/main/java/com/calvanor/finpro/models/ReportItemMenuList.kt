/*
 * Describes one report menu entry: its view and download URLs, display text, type flags and a
 * ReportSetting. getClone copies these fields, clones the setting, and sets the clone's
 * setting.reportUrl to url.
 */
package com.calvanor.finpro.models

class ReportItemMenuList {

    var url : String = ""
    var downloadUrl : String = ""
    var label : String = ""
    var isInOutReport : Boolean = false
    var isOrder : Boolean = false
    var isPayment : Boolean = false
    var caption : String = ""
    var setting : ReportSetting = ReportSetting()

    fun getClone() : ReportItemMenuList {
        val cpy = ReportItemMenuList()
        cpy.url = url
        cpy.downloadUrl = downloadUrl
        cpy.label = label
        cpy.isOrder = isOrder
        cpy.isPayment = isPayment
        cpy.caption = caption
        cpy.setting = setting.getClone()
        cpy.isInOutReport = isInOutReport

        cpy.setting.reportUrl = url

        return cpy
    }
}

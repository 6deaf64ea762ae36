/*
 * Holds one report row as fourteen string columns, data1 to data14, which ReportHelper.getData
 * reads by index, plus total and tokenExpired flags.
 */
package com.calvanor.finpro.models

class ReportItem {
    var tokenExpired : Boolean = false
    var data1 : String = ""
    var data2 : String = ""
    var data3 : String = ""
    var data4 : String = ""
    var data5 : String = ""
    var data6 : String = ""
    var data7 : String = ""
    var data8 : String = ""
    var data9 : String = ""
    var data10 : String = ""
    var data11 : String = ""
    var data12 : String = ""
    var data13 : String = ""
    var data14 : String = ""
    var total : Boolean = false
}

/*
 * Holds one order's summary fields as strings; details stays null until a list of lines is
 * assigned.
 */
package com.calvanor.finpro.models

class ItemOrder {
    var tokenExpired = false
    var orderNo = ""
    var orderDate = ""
    var partyName = ""
    var itemCount = ""
    var amount = ""
    var status = ""
    var user = ""
    var remarks = ""
    var details: MutableList<ItemOrderDetails>? = null


}

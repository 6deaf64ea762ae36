/*
 * Defines tblNotification with a user code and three INT columns; getNew gives readData an empty
 * instance to fill per row.
 */
package com.calvanor.finpro.dao

class  DtoNotification :BaseContract("tblNotification") {

    var userCode = addColumn("userCode", "VARCHAR(50)")
    var status = addColumn("status", "INT")
    var paymentCount = addColumn("paymentCount", "INT")
    var ordertCount = addColumn("orderCount", "INT")

    override fun getNew():BaseContract{
        return DtoNotification()
    }
}

/*
 * Defines tblOrder with customer and product codes, a DECIMAL quantity and an INT column; getNew
 * supplies blank rows for readData.
 */
package com.calvanor.finpro.dao

class DtoOrder :BaseContract("tblOrder") {

    var customerCode = addColumn("customerCode", "VARCHAR(50)")
    var productCode = addColumn("productCode", "VARCHAR(50)")
    var qty = addColumn("qty", "DECIMAL(16,6)")
    var intiailId = addColumn("intiailId", "INT")

    override fun getNew():BaseContract{
        return DtoOrder()
    }
}

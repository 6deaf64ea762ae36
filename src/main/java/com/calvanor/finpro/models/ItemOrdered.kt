/*
 * Holds one order line, with numeric discount, quantity and rate, and an optional reference to the
 * inventory item it came from.
 */
package com.calvanor.finpro.models

class ItemOrdered(
        var initialId: String,
        var companyCode: String,
        var discount: Double,
        var userCode: String,
        var glCode: String,
        var itemCode: String,
        var rateControl: String,
        var qty: Double,
        var rate: Double,
        var unit: String,
        var pack: String,
        var packageDetails: String,
        var parent: ItemInventory? = null, var remarks: String) {

    /**
     * Copies all fields and also clones parent, so parent must be non-null here or the !! throws.
     */
    val clone: ItemOrdered
        get() = ItemOrdered(
                initialId,
                companyCode,
                discount,
                userCode,
                glCode,
                itemCode, rateControl,
                qty,
                rate,
                unit,
                pack,
                packageDetails,
                parent!!.clone, remarks)

}

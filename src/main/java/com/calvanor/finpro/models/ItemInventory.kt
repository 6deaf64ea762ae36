/*
 * Holds one inventory item as strings and flags, and builds order lines from it. createOrderItem
 * reads the item's fields, and clone supplies a detached copy that each new order line keeps as
 * its parent.
 */
package com.calvanor.finpro.models

import com.calvanor.finpro.ORDER_GLCODE
import com.calvanor.finpro.Current_User
import com.calvanor.finpro.toDouble

data class ItemInventory(
        var tokenExpired: Boolean,
        var initialId: String,
        var itemCode: String,
        var itemName: String,
        var rateControl: String,
        var scheme: String,
        var manfacturer: String,
        var manfacturerName: String,
        var unit: String,
        var stock: String,
        var salesRate: String,
        var showStock: String,
        var stockColor: String,
        var allowNegative: Boolean,
        var pack: String,
        var packageDetails: String) {

    /**
     * Builds a new instance from every constructor field. Each field is a String or Boolean, so
     * reassigning a field on one copy leaves the other unchanged.
     */
    val clone: ItemInventory
        get() = ItemInventory(
                tokenExpired,
                initialId,
                itemCode,
                itemName,
                rateControl,
                scheme,
                manfacturer,
                manfacturerName,
                unit,
                stock,
                salesRate,
                showStock,
                stockColor,
                allowNegative,
                pack,
                packageDetails)

    fun createOrderItem(): ItemOrdered {

        return ItemOrdered(
                this.initialId,
                this.manfacturer,
                0.0,
                Current_User,
                ORDER_GLCODE,
                itemCode,
                rateControl,
                0.0,
                 salesRate.toDouble(),
                unit,
                pack,
                 packageDetails,
                this.clone,
                ""
        )
    }
}

/*
 * Holds one order line's item, unit, quantity, rate, amount and status as strings.
 */
package com.calvanor.finpro.models

class ItemOrderDetails {
    var item = ""
    var unit = ""
    var qty = ""
    var rate = ""
    var amount = ""
    var status = ""
}

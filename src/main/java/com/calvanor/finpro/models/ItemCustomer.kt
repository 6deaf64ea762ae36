/*
 * Customer record whose fields are all required constructor arguments; amount is held as text.
 */
package com.calvanor.finpro.models

data class ItemCustomer(
    var tokenExpired: Boolean,

    var initialId: String,

    var company: String,

    var customerCode: String,

    var customerName: String,

    var email: String,

    var phoneNo: String,

    var address: String,

    var amount: String
)

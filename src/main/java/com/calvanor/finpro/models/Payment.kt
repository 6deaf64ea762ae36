/*
 * Mutable payment record implementing SendDTO; all ten fields are strings defaulting to empty.
 */
package com.calvanor.finpro.models

class Payment : SendDTO {
    var glCode: String=""
    var bankName: String=""
    var amount: String=""
    var isPDC: String=""
    var chequeNo: String=""
    var chequeDate=""
    var miti=""
    var receiptNo=""
    var remarks=""
    var initialId=""
}

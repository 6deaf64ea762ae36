/*
 * Mutable profile record implementing SendDTO, with empty-string defaults and a tokenExpired flag.
 */
package com.calvanor.finpro.models

class ItemProfile : SendDTO {
    var userName: String=""
    var address: String=""
    var email: String=""
    var phoneNo: String=""

    var tokenExpired:Boolean=false

}

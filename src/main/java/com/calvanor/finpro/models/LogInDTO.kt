/*
 * Mutable login credentials record implementing SendDTO; every field defaults to empty.
 */
package com.calvanor.finpro.models

class LogInDTO : SendDTO {
    var username: String=""
    var password: String=""
    var portalRoute: String=""
    var imei:String=""
}

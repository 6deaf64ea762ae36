/*
 * Mutable response holder; error starts false and every string starts empty.
 */
package com.calvanor.finpro.models

class ServerResponse {
    var error: Boolean = false
    var response: String = ""
    var category: String = ""
    var userType: String = ""
    var userTask: String = ""
}

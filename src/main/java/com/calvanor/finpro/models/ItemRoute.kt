/*
 * Mutable route name and id record implementing SendDTO, plus a tokenExpired flag.
 */
package com.calvanor.finpro.models

class ItemRoute : SendDTO {
    var routeName: String = ""
    var routeId:String=""
    var tokenExpired:Boolean=false

}

/*
 * Initial record sent as a SendDTO; its strings start empty and tokenExpired false.
 */
package com.calvanor.finpro.models

class ItemInitial : SendDTO {
    var initialId: String
    var initial: String
    var description: String
    var tokenExpired: Boolean = false

    init{
        initialId = ""
        initial = ""
        description = ""
    }
}

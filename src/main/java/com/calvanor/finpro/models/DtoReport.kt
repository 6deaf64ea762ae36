/*
 * Carries optional initial and party strings, both empty by default, as a SendDTO payload.
 */
package com.calvanor.finpro.models

class DtoReport: SendDTO {
    var initial: String? = ""
    var party: String? = ""
    constructor()
}

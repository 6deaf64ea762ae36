/*
 * Request model usable as a SendDTO; all three string fields start empty.
 */
package com.calvanor.finpro.models

class ServerRequest : SendDTO {
    var requestId: String = ""
    var requestId2: String = ""
    var requestId3: String = ""
}

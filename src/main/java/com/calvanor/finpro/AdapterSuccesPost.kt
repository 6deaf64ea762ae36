/*
 * Forwards a success callback to a WebResult's connectToServer, skipping it when none is set.
 */
package com.calvanor.finpro

internal class AdapterSuccesPost : SuccessPost {

        var webHandler: WebHandler.WebResult? = null

        override fun succeeded() {
            if (webHandler==null)
                return

            webHandler!!.connectToServer()
        }

}

package com.calvanor.finpro

// this class is to get the token
internal class TokenGetter(var webHandler: WebHandler.WebResult):
    WebHandler.WebResult {
    /**
     * False by default, so a fresh token triggers a retry of the wrapped request.
     */
    var isLogIn: Boolean = false
    // handles the server response of the token request
    override fun webResult(webHandler: WebHandler, result: String) {
        // converting json in dto object
        val serverDTO = webHandler.json.toServerResponse(result)
        // if server dto is null then the response could not be read
        if(serverDTO == null) {
            // "Failed" is shown only when isError returns false for this handler.
            if(! isError(this))
                showInfo("Failed")
            return
        }
        // if error in server
        if(serverDTO.error) {
            showInfo("Error:" + serverDTO.response)
            return
        }
        // initializing the global variables that persist throughout the application
        TOKEN = serverDTO.response
        USER_TYPE = serverDTO.userType
        USER_CATEGORY = serverDTO.category
        // Every role flag is reset first so flags from an earlier login never carry over.
        TOKEN_EXPIRED = false
        US_COMPANY_USER = false
        US_ADMIN_USER = false
        US_END_USER = false
        US_COMPANY_USER_ADMIN = false
        US_COMPANY_USER_AGENT_BOTH = false
        US_COMPANY_USER_AGENT_PAYMENT = false
        US_COMPANY_USER_AGENT_ORDER  = false
        US_END_USER_REPORT = false
        val uType = USER_TYPE.trim().toUpperCase()
        val category = USER_CATEGORY.trim().toUpperCase()
        // Category is trimmed and upper-cased, so "cu " matches. Anything other than CU or AU
        // counts as an end user.
        if(category ==  "CU") {
            US_COMPANY_USER = true
            US_COMPANY_USER_ADMIN = uType == "ADMIN"
            // Admin company users get no agent-task flag.
            if (!US_COMPANY_USER_ADMIN) {
                // A null userTask becomes "NULL", which matches no task letter.
                val userTask = (""+ serverDTO.userTask ).toUpperCase()
                US_COMPANY_USER_AGENT_BOTH = userTask == "B"
                US_COMPANY_USER_AGENT_PAYMENT = userTask == "P"
                US_COMPANY_USER_AGENT_ORDER  = userTask == "O"
            }
        }else if(category ==  "AU") {
            US_ADMIN_USER = true
        }else{
            US_END_USER = true
            US_END_USER_REPORT = uType == "AGENT (REPORTING ONLY)"
        }
        // On login the original result goes to the wrapped handler; otherwise the wrapped request
        // is sent again.
        if(isLogIn)
            this.webHandler.webResult(webHandler, result)
        else
            connectToServer()
    }

    override fun showInfo(msg: String) {
        webHandler.showInfo(msg)
    }

    override fun connectToServer() {
        webHandler.connectToServer()
    }
}

/*
 * Defines tblUser with five VARCHAR columns. Only PortalRoute starts with a value, PORTAL_ROUTE,
 * so insert writes it unless it is changed, while the others default to empty strings.
 */
package com.calvanor.finpro.dao

import com.calvanor.finpro.PORTAL_ROUTE

class DtoUser :BaseContract("tblUser") {

    var portalRoute = addColumn("PortalRoute", "VARCHAR(75)", PORTAL_ROUTE)
    var userName = addColumn("Username", "VARCHAR(75)")
    var password = addColumn("Password", "VARCHAR(75)")
    var id = addColumn("Id", "VARCHAR(75)")
    var enableNotification = addColumn("EnableNotification", "VARCHAR(5)")
    override fun getNew():BaseContract{
        return DtoUser()
    }
}

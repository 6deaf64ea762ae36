package com.calvanor.finpro.dao

import com.calvanor.finpro.PORTAL_ROUTE

class DtoUser :BaseContract("tblUser") {

    var PortalRoute = addColumn("PortalRoute", "VARCHAR(75)", PORTAL_ROUTE)
    var UserName = addColumn("Username", "VARCHAR(75)")
    var Password = addColumn("Password", "VARCHAR(75)")
    var Id = addColumn("Id", "VARCHAR(75)")
    var EnableNotification = addColumn("EnableNotification", "VARCHAR(5)")
    override fun getNew():BaseContract{
        return DtoUser()
    }
}

/*
 * Company record sent as a SendDTO; every string starts empty, registeredCount at zero and both
 * flags false, so no field is null after construction.
 */
package com.calvanor.finpro.models

class ItemCompany : SendDTO {
    var companyCode: String
    var allowNegativeStock : Boolean = false
    var companyName: String
    var companyEmail: String
    var contactPerson: String
    var phoneNo: String
    var contactPerson2: String
    var phoneNo2: String
    var requestStatus: String
    var tokenExpired: Boolean = false
    public var registeredCount: Int


    init{
        registeredCount = 0
        companyCode = ""
        companyName = ""
        companyEmail = ""
        contactPerson = ""
        phoneNo = ""
        contactPerson2 = ""
        phoneNo2 = ""
        requestStatus = ""
    }
}

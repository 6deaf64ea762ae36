/*
 * Sign-up form model usable as a SendDTO; every field is a mutable string that starts empty.
 */
package com.calvanor.finpro.models

class SignUpDTO : SendDTO{

    var fullName: String = ""
    var userName: String = ""
    var email: String = ""
    var phoneNo: String = ""
    var address: String = ""
    var password: String = ""
    var confirmPassword: String = ""
    var portalroute: String = ""
    var userType: String = ""
}

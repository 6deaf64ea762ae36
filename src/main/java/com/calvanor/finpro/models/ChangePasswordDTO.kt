/*
 * Carries the current and the new password as a SendDTO payload.
 */
package com.calvanor.finpro.models

class ChangePasswordDTO: SendDTO {
    var password = ""
    var newPassword = ""
}

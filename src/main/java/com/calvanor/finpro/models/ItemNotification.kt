/*
 * Holds a notification message and code, plus a token-expiry flag.
 */
package com.calvanor.finpro.models

class ItemNotification : SendDTO {
    var tokenExpired = false
    var message = ""
    var notificationCode = ""
}

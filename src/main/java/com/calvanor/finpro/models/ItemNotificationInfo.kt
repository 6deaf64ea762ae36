/*
 * Holds a notification message and a token-expiry flag, nothing more.
 */
package com.calvanor.finpro.models

class ItemNotificationInfo : SendDTO {
    var tokenExpired = false
    var message = ""
}

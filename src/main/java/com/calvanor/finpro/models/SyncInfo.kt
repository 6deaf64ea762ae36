/*
 * Sync state holder: tokenExpired starts false, and the three date strings start empty.
 */
package com.calvanor.finpro.models

class SyncInfo {
    var tokenExpired: Boolean = false
    var fromDate: String = ""
    var toDate: String = ""
    var lastSyncDate: String = ""
}

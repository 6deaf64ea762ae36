/*
 * Checks that the login screen opens with empty user and password fields and shows
 * Screens.DEVICE_ID in upper case.
 */
package com.calvanor.finpro

import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogInTest : AppHost() {
    @Test
    fun opensWithFieldsAndDeviceId() {
        val logIn = launchLogIn()
        assertEquals(Screens.DEVICE_ID.uppercase(), logIn.findViewById<TextView>(R.id.tv_imei).text.toString())
        assertEquals("", logIn.findViewById<EditText>(R.id.tv_User).text.toString())
        assertEquals("", logIn.findViewById<EditText>(R.id.txtPassword).text.toString())
    }
}

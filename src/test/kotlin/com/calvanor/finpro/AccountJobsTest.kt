package com.calvanor.finpro

import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AppHost() {
    @Test
    fun logInOpensDashboardAndSavesUserForNextStart() {
        val dashboard = logIn("agentb", "agent123")
        assertTrue(US_COMPANY_USER_AGENT_BOTH)
        assertTrue(dashboard.findViewById<Toolbar>(R.id.toobar).title.startsWith("FinPro"))
        // the next start fills the saved user in and logs in by itself
        Current_User = ""; Current_Password = ""
        val again = launchLogIn()
        assertEquals("agentb", text(again, R.id.tv_User))
        assertEquals("agent123", text(again, R.id.txtPassword))
        follow(again, Dashboard::class.java)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val logIn = launchLogIn()
        type(logIn, R.id.tv_User, "agentb")
        type(logIn, R.id.txtPassword, "nope")
        logIn.findViewById<android.view.View>(R.id.btnLogIn).performClick()
        awaitToast("Error:")
        assertNull(shadowOf(logIn).nextStartedActivity)
    }
}

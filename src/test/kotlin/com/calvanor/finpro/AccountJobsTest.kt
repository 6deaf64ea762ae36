/*
 * Robolectric tests of the account screens and of the app state they leave behind: log in, sign
 * up, forgotten password, profile, password change, log out, the notification job, token refresh,
 * role flags and the saved-user row. Most tests start LogIn, type and tap as a user would, then
 * use follow to open whatever activity the tapped screen started. They use await or awaitToast so
 * the app's AsyncTask requests and their main-looper replies can complete. Assertions read the
 * screens, the app's globals (TOKEN, the US_ role flags, Current_User and the like), which AppHost
 * resets before each test, and the server's records through api.data.
 */
package com.calvanor.finpro

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.calvanor.finpro.dao.DatabaseHandler
import com.calvanor.finpro.dao.DtoUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AppHost() {
    /**
     * Clicks the view with [id] in [a] and returns performClick's result, which the callers here
     * do not read.
     */
    private fun click(a: android.app.Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun logInOpensDashboardAndSavesUserForNextStart() {
        val dashboard = logIn("agentb", "agent123")
        // The login reply sets the role flags, and for agentb the test expects the flag for an
        // agent with both tasks.
        assertTrue(US_COMPANY_USER_AGENT_BOTH)
        assertTrue(dashboard.findViewById<Toolbar>(R.id.toobar).title.startsWith("FinPro"))
        // the next start fills the saved user in and logs in by itself
        Current_User = ""; Current_Password = ""
        // With the globals cleared, the filled-in fields can only come from the user row that the
        // previous login saved in the database.
        val again = launchLogIn()
        assertEquals("agentb", text(again, R.id.tv_User))
        assertEquals("agent123", text(again, R.id.txtPassword))
        // follow waits for Dashboard to start without any tap, so the saved user is logged in by
        // itself.
        follow(again, Dashboard::class.java)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val logIn = launchLogIn()
        typeAndSubmit(logIn, "agentb", "nope")
        // awaitToast matches a substring, so only the prefix before the server's message is
        // checked.
        awaitToast("Error:")
        // No activity was started: a failed login leaves the user on LogIn.
        assertNull(shadowOf(logIn).nextStartedActivity)
    }

    @Test
    fun signUpChecksInOrderThenRegisters() {
        // SignUp is reached the way a user reaches it, through LogIn's sign-up button.
        val signUp = run { val l = launchLogIn(); click(l, R.id.lg_btn_sign_up); follow(l, SignUp::class.java) }
        // The pairs follow the order in which the form reports missing fields; the loop relies on
        // that order, since each click must name the first field that is still empty.
        val steps = listOf(R.id.sgn_user_name to "Full name", R.id.sgn_address to "Address", R.id.sgn_user_code to "Username",
            R.id.sgn_email to "Email", R.id.sgn_password to "Password")
        for ((id, field) in steps) {
            click(signUp, R.id.sgn_sign_up)
            awaitToast("$field is mandatory!")
            // Username and password get the values used to log in at the end, and the other fields
            // take any non-empty text.
            type(signUp, id, if (id == R.id.sgn_user_code) "newshop" else if (id == R.id.sgn_password) "pw1" else "x@y")
        }
        click(signUp, R.id.sgn_sign_up)
        // Every mandatory field is now filled but the confirmation is still empty, so the password
        // match fails next.
        awaitToast("Password mismatched!")
        type(signUp, R.id.sgn_confirm_password, "pw1")
        // Position 2 of the type spinner is the account type chosen here, and the flags asserted
        // after logging in are the ones the test expects for it.
        signUp.findViewById<Spinner>(R.id.sgn_spnr_type).setSelection(2)
        click(signUp, R.id.sgn_sign_up)
        // Registration replies asynchronously, and the screen finishing is the sign that it
        // succeeded.
        await("sign up to close") { signUp.isFinishing }
        // logIn clears the saved user first, so this logs in with the new account's own
        // credentials.
        logIn("newshop", "pw1")
        assertTrue(US_END_USER && US_END_USER_REPORT)
    }

    @Test
    fun forgotPasswordNeedsBothFieldsAndAKnownPair() {
        val forget = run { val l = launchLogIn(); click(l, R.id.lg_btn_forget); follow(l, ForgetPassword::class.java) }
        click(forget, R.id.fg_send_request)
        // The username is checked before the email, and the pair is checked against the server
        // only after both are present.
        awaitToast("Username is mandatory!!")
        type(forget, R.id.fg_username, "retailer")
        click(forget, R.id.fg_send_request)
        awaitToast("Email is mandatory!!")
        type(forget, R.id.fg_email, "wrong@mail")
        click(forget, R.id.fg_send_request)
        awaitToast("do not match")
        // A mismatched pair keeps the screen open.
        assertFalse(forget.isFinishing)
        // This uses the email the server holds for retailer, so the pair matches.
        type(forget, R.id.fg_email, api.data.users.first { it.username == "retailer" }.email)
        click(forget, R.id.fg_send_request)
        await("forget password to close") { forget.isFinishing }
    }

    @Test
    fun profileShowsAndUpdates() {
        val dashboard = logIn("retailer", "retail123")
        click(dashboard, R.id.nav_profile)
        val profile = follow(dashboard, Profile::class.java)
        val user = api.data.users.first { it.username == "retailer" }
        // The email appears only once the profile reply has been handled, so the test waits for
        // it.
        await("profile") { text(profile, R.id.profile_email) == user.email }
        click(profile, R.id.profile_edit)
        // The edit button toggles: its text becomes Save while the fields are editable, and the
        // second click sends the update.
        assertEquals("Save", text(profile, R.id.profile_edit))
        type(profile, R.id.profile_phone_et, "9800000001")
        click(profile, R.id.profile_edit)
        awaitToast("Profile updated")
        // The server's user record itself changed, not just the screen.
        assertEquals("9800000001", user.phoneNo)
        // A fresh Profile built directly fetches the user again, which shows that the phone number
        // was stored.
        val again = Robolectric.buildActivity(Profile::class.java).setup().get()
        await("profile again") { text(again, R.id.profile_phone) == "9800000001" }
    }

    @Test
    fun changePasswordChecksThenUpdates() {
        val dashboard = logIn("agento", "agent123")
        click(dashboard, R.id.nav_change_password)
        val change = follow(dashboard, ChangePassword::class.java)
        // Fills all three fields and taps update, overwriting the text of the previous attempt
        // each time.
        fun attempt(old: String, new: String, confirm: String) {
            type(change, R.id.chg_old_password, old); type(change, R.id.chg_new_password, new); type(change, R.id.chg_cfm_password, confirm)
            click(change, R.id.chg_btn_update)
        }
        // Each attempt breaks one rule, in the order the screen checks them: wrong old password,
        // new password equal to the old one, mismatched confirmation, empty, then spaces.
        attempt("bad", "x", "x"); awaitToast("Invalid old password")
        attempt("agent123", "agent123", "agent123"); awaitToast("same")
        attempt("agent123", "n1", "n2"); awaitToast("mismatched")
        attempt("agent123", "", ""); awaitToast("empty")
        attempt("agent123", "a b", "a b"); awaitToast("spaces")
        // the server cannot be reached: the failure shows and the screen stays open
        val server = page; page = "http://127.0.0.1:1/"
        // page is the app's global base address, and loopback port 1 takes no connection, so the
        // request fails and a connection error toast shows.
        attempt("agent123", "fresh1", "fresh1"); awaitToast("Connection Error")
        // The server address is restored only after the check that the failure left the screen
        // open.
        assertFalse(change.isFinishing); page = server
        attempt("agent123", "fresh1", "fresh1")
        await("change password to close") { change.isFinishing }
        // the new password is kept: a token refresh logs in with it, and so does the next start
        api.expireTokens()
        // With the tokens expired, the profile request needs a token refresh, and that refresh
        // succeeds only if the app now logs in with fresh1.
        click(dashboard, R.id.nav_profile)
        val profile = follow(dashboard, Profile::class.java)
        await("profile after refresh") { text(profile, R.id.profile_email) == api.data.users.first { it.username == "agento" }.email }
        // an error reply is no profile: it says so instead of crashing
        profile.webResult(WebHandler(profile), "{\"error\":true,\"response\":\"Server error\"}")
        // The error reply, handed straight to webResult, produces the generic connection message
        // instead of an exception.
        assertEquals("Error while connecting server!!", ShadowToast.getTextOfLatestToast())
        // A new LogIn reaching Dashboard on its own shows that the saved row holds the new
        // password.
        follow(launchLogIn(), Dashboard::class.java)
    }

    @Test
    fun logOutDeletesSavedUser() {
        val dashboard = logIn("agentp", "agent123")
        click(dashboard, R.id.nav_log_out)
        // Logging out asks for confirmation first, and only the positive button carries it
        // through.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val logIn = follow(dashboard, LogIn::class.java)
        // After logging out, the user field is empty and no DtoUser row is left in the database.
        assertEquals("", text(logIn, R.id.tv_User))
        assertTrue(DatabaseHandler(dashboard).readData(DtoUser()).isEmpty())
    }

    @Test
    fun notificationSwitchSchedulesAndJobPostsThenClears() {
        val dashboard = logIn("retailer", "retail123")
        val jobs = dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // After login the job is already pending under JOB_ID.
        assertNotNull(jobs.getPendingJob(JOB_ID))
        val switch = dashboard.findViewById<SwitchCompat>(R.id.nav_notification)
        // Unchecking the switch cancels the job at once.
        switch.isChecked = false
        assertNull(jobs.getPendingJob(JOB_ID))
        // Setting the global to true and then reloading it from the database shows that the switch
        // also saved false in the user row.
        Notification_Enabled = true
        assertTrue(loadUserFromDB())
        assertFalse(Notification_Enabled)
        // Checking the switch again schedules the job anew.
        switch.isChecked = true
        assertNotNull(jobs.getPendingJob(JOB_ID))
        // the system starts the job in a fresh process: no token yet (the Dashboard's own requests
        // done first, or one of them would meet the empty token and refresh it in the job's place)
        awaitRequests()
        TOKEN = ""
        // Two notifications are waiting for retailer on the server, and each must become one
        // system notification.
        val pending = api.data.notifications.count { it.user == "retailer" }
        assertEquals(2, pending)
        // The job service is built and started by hand, with null parameters.
        val job = Robolectric.buildService(PortalNotification::class.java).create().get()
        job.onStartJob(null)
        val nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The job empties the server's list for retailer; once it is empty, the number of posted
        // notifications must equal the number that were waiting.
        await("notifications cleared") { api.data.notifications.none { it.user == "retailer" } }
        assertEquals(pending, shadowOf(nm).allNotifications.size)
        // The job counts as finished only after its requests are done.
        await("the job to finish") { shadowOf(job).isJobFinished }
    }

    @Test
    fun expiredTokenLogsInAgainAndRepeatsTheRequest() {
        val dashboard = logIn("retailer", "retail123")
        // The old token is kept to show that the refresh replaces it.
        val old = TOKEN
        api.expireTokens()
        click(dashboard, R.id.nav_profile)
        val profile = follow(dashboard, Profile::class.java)
        await("profile after refresh") { text(profile, R.id.profile_email) == api.data.users.first { it.username == "retailer" }.email }
        // A changed TOKEN shows that the profile request went through a fresh login before
        // repeating.
        assertNotEquals(old, TOKEN)
    }

    @Test
    fun roleFlagsFollowCategoryTypeAndTask() {
        // Records every callback in order: replies as their text, retries as the word retry, and
        // messages as their text.
        val seen = mutableListOf<String>()
        val sink = object : WebHandler.WebResult {
            override fun webResult(webHandler: WebHandler, result: String) { seen += result }
            override fun connectToServer() { seen += "retry" }
            override fun showInfo(msg: String) { seen += msg }
        }
        // Feeds one success reply through a new TokenGetter, with isLogIn chosen by the caller.
        fun reply(category: String, type: String, task: String, isLogIn: Boolean = true) {
            val getter = TokenGetter(sink); getter.isLogIn = isLogIn
            getter.webResult(WebHandler(sink), """{"error":false,"category":"$category","response":"T1","userType":"$type","userTask":"$task"}""")
        }
        // A category with spaces and lower case still counts as CU, and the type Admin wins over
        // the task B, so the both-tasks flag stays off.
        reply(" cu ", "Admin", "B")
        assertTrue(US_COMPANY_USER && US_COMPANY_USER_ADMIN && !US_COMPANY_USER_AGENT_BOTH)
        // A lower-case o is taken as the order task and the earlier admin flag is cleared, so each
        // reply sets the flags afresh.
        reply("CU", "Agent", "o")
        assertTrue(US_COMPANY_USER_AGENT_ORDER && !US_COMPANY_USER_ADMIN && !US_COMPANY_USER_AGENT_PAYMENT)
        reply("CU", "Agent", "P")
        assertTrue(US_COMPANY_USER_AGENT_PAYMENT && !US_COMPANY_USER_AGENT_ORDER)
        // AU with Administrator sets the admin-user flag and clears the company and end-user
        // flags.
        reply("AU", "Administrator", "")
        assertTrue(US_ADMIN_USER && !US_COMPANY_USER && !US_END_USER)
        // EU with the reporting-only agent type sets the report flag along with the end-user flag.
        reply("EU", "Agent (Reporting Only)", "")
        assertTrue(US_END_USER && US_END_USER_REPORT && !US_ADMIN_USER)
        // The unknown category XX is still treated as end user, and the Retailer type leaves the
        // report flag off.
        reply("XX", "Retailer", "", isLogIn = false)
        assertTrue(US_END_USER && !US_END_USER_REPORT)
        // The response field of a success reply is stored as the token.
        assertEquals("T1", TOKEN)
        // With isLogIn false, the getter went on to connectToServer instead of stopping at the
        // login.
        assertEquals("retry", seen.last())
        val getter = TokenGetter(sink)
        // An error reply reaches showInfo as Error: followed by the response text.
        getter.webResult(WebHandler(sink), """{"error":true,"category":"","response":"Invalid password","userType":"","userTask":""}""")
        assertEquals("Error:Invalid password", seen.last())
    }

    @Test
    fun savedUserIsOneRowWithItsNotificationChoice() {
        // Opens the database without any activity, so DB_HANDLER is set for the calls below.
        initiateDB(RuntimeEnvironment.getApplication())
        Current_User = "u1"; Current_Password = "p1"; Current_Imei = "ID1"; Notification_Enabled = true
        saveUserInDB()
        Current_User = "u2"; Notification_Enabled = false
        // The second save changes only the user name and the notification choice.
        saveUserInDB()
        Current_User = ""; Notification_Enabled = true
        // Loading overwrites the globals set just before it, so the asserted values come from the
        // row.
        assertTrue(loadUserFromDB())
        assertEquals(listOf("u2", "p1", "ID1"), listOf(Current_User, Current_Password, Current_Imei))
        assertFalse(Notification_Enabled)
        // Two saves leave one row: a save replaces the row and does not add another.
        assertEquals(1, DB_HANDLER!!.readData(DtoUser()).size)
        DB_HANDLER!!.deleteData(DtoUser().portalRoute)
        // Once the row is deleted, loading reports false.
        assertFalse(loadUserFromDB())
    }
}

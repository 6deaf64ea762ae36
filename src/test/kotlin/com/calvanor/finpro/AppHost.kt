package com.calvanor.finpro

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.calvanor.finpro.dao.DtoUser
import com.calvanor.finpro.models.ReportHelper
import com.calvanor.finpro.stub.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base of the tests that run the app against the API stand-in: a fresh server and fresh app
 * globals per test (the globals live as long as Robolectric's sandbox, across tests).
 */
abstract class AppHost {
    lateinit var api: ApiServer
    /** The app's requests not yet done, counted from execute(): a pool thread may pick one up later. */
    private val requests = AtomicInteger()

    @Before
    fun startHost() {
        api = ApiServer()
        page = api.start()
        TOKEN = ""; USER_TYPE = ""; USER_CATEGORY = ""; TOKEN_EXPIRED = false; ISERROR = false; ERRORMSG = ""
        US_END_USER = false; US_END_USER_REPORT = false; US_COMPANY_USER = false; US_COMPANY_USER_ADMIN = false
        US_COMPANY_USER_AGENT_BOTH = false; US_COMPANY_USER_AGENT_ORDER = false; US_COMPANY_USER_AGENT_PAYMENT = false
        US_ADMIN_USER = false; COMPANY_LIST_FOR_ORDER = false; IS_PLACING_ORDER = false
        Current_User = ""; Current_Password = ""; Current_Imei = ""; Notification_Enabled = false
        DB_HANDLER = null; BASE_CONTEXT = null; REPORT_POLICY = null; REPORT_HELPER = ReportHelper()
        Selected_Customer = null; Selected_Order = null; Selected_RouteId = ""; ITEM_COMAPANY = null
        ORDER_TITLE = ""; ORDER_GLCODE = ""
        // and the token refresh's repeat guard: an earlier test's refresh would drop this test's first
        Class.forName("com.calvanor.finpro.AppDataKt").getDeclaredField("refreshing").run { isAccessible = true; setLong(null, 0L) }
        Screens.giveDeviceId()
        // the app's own executor (serial, as AsyncTask.execute), with each request counted
        ShadowPausedAsyncTask.overrideExecutor { r ->
            requests.incrementAndGet()
            AsyncTask.SERIAL_EXECUTOR.execute { try { r.run() } finally { requests.decrementAndGet() } }
        }
    }

    /** Requests still in flight finish against this test's server, not fail into the next test's globals. */
    @After
    fun stopHost() {
        awaitRequests()
        api.stop()
    }

    /** Every request of the app is done and its reply handled (a reply may send the next). */
    fun requestsDone() = requests.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle

    fun awaitRequests() = await("requests in flight") { requestsDone() }

    /** Runs the main looper until [done] holds: the app's requests run on AsyncTask threads. */
    fun await(what: String = "the app", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Waits for [from] to start an activity of [cls] and opens it from that intent, as the phone does. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var next: Intent? = null
        await("${cls.simpleName} to start") { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(cls.name, next!!.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    fun launchLogIn(): LogIn = Robolectric.buildActivity(LogIn::class.java).setup().get()

    /** LogIn as a user types it: fields, then the button; gives the Dashboard it opens. */
    fun logIn(user: String, password: String): Dashboard {
        // another user of the same test logs out first, or LogIn would log the saved one in
        DB_HANDLER?.deleteAllData(DtoUser())
        val logIn = launchLogIn()
        typeAndSubmit(logIn, user, password)
        return follow(logIn, Dashboard::class.java)
    }

    /** Types [user] and [password] into LogIn and taps its button. */
    fun typeAndSubmit(logIn: LogIn, user: String, password: String) {
        type(logIn, R.id.tv_User, user)
        type(logIn, R.id.txtPassword, password)
        logIn.findViewById<TextView>(R.id.btnLogIn).performClick()
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

    /** Waits for a toast with [text] and returns it. */
    fun awaitToast(text: String): String {
        await("toast '$text'") { ShadowToast.getTextOfLatestToast()?.toString()?.contains(text) == true }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    fun <T> notNull(v: T?): T { assertNotNull(v); return v!! }

    fun views(v: View, out: MutableList<View> = mutableListOf()): List<View> {
        out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        return out
    }

    /** Taps what shows [label], as a finger would: its nearest clickable view. */
    fun tap(a: Activity, label: String) {
        var v: View? = views(a.window.decorView).first { it is TextView && it.isShown && it.text.toString() == label }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /** A layout pass: spinners report their selection and recyclers bind rows only when laid out. */
    fun layout(a: Activity) = a.findViewById<View>(android.R.id.content).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    /** Lays the screen out so its RecyclerView rows exist, and gives the row at [pos]. */
    fun row(a: Activity, list: Int, pos: Int): View {
        layout(a)
        return a.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun search(a: Activity, toolbar: Int, query: String) {
        await("the search action") { a.findViewById<Toolbar>(toolbar).menu.findItem(R.id.toolbar_search) != null }
        (a.findViewById<Toolbar>(toolbar).menu.findItem(R.id.toolbar_search).actionView as SearchView).setQuery(query, false)
    }
}

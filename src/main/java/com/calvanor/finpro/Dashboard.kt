/*
 * The dashboard screen shown after login. It builds its toolbar title and its set of tiles from
 * global user-role flags, wires the drawer's log-out, profile and password buttons, and turns a
 * periodic notification job on or off from a persisted switch. Server calls go through WebHandler:
 * connectToServer picks the request from the getReportPolicy flag, and webResult parses the reply
 * using the same flag. For "CU" users the company logo is fetched first, then the flag flips and a
 * second request loads the report policy. Other users request the policy only.
 */
package com.calvanor.finpro

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.calvanor.finpro.dao.DatabaseHandler
import com.calvanor.finpro.dao.DtoUser
import com.calvanor.finpro.models.DashboardLoader
import com.calvanor.finpro.models.ReportItemMenuList

class Dashboard : AppCompatActivity(), WebHandler.WebResult {

    /**
     * Set only for the "CU" category; onCreate uses it to decide whether the logo request is sent
     * before the report-policy request.
     */
    private var loadLogo = false
    private var mDrawer: ActionBarDrawerToggle? = null
    /**
     * Must be set before connectToServer runs, because it chooses both the request sent and the
     * parser webResult applies to the reply.
     */
    private var getReportPolicy = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs ahead of every other setup step in onCreate.
        initiateDB(this)
        setContentView(R.layout.activity_dashboard)

        // APP_NAME is reloaded from resources on every creation, so the suffixes added below never
        // pile up when the activity is recreated.
        APP_NAME = resources.getString(R.string.app_name)

        //set app name by user category
        val ucat = USER_CATEGORY.toUpperCase()
        // Example: category "cu" becomes "CU" and the title becomes app name + " - " + USER_TYPE.
        // Otherwise admins get "Administrator", and all remaining users are marked as end users.
        if (ucat == "CU") {
            loadLogo = true
            APP_NAME += " - " + USER_TYPE
        } else {
            if (US_ADMIN_USER) {
                APP_NAME = "Administrator"
            } else {
                // This must happen before loadMenu, which reads US_END_USER to relabel tiles and
                // filters as "Supplier" instead of "Company".
                US_END_USER = true
                if (US_END_USER_REPORT) {
                    APP_NAME += "- Reporting User"
                }
            }
        }
        findViewById<TextView>(R.id.version_no).text = "version : ${BuildConfig.VERSION_NAME}"

        findViewById<TextView>(R.id.nav_email).text = Current_User

        // Ties the drawer to the toolbar's navigation button; syncState makes the indicator match
        // the drawer's current open or closed state.
        mDrawer = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer),
            findViewById<Toolbar>(R.id.toobar),
            R.string.open,
            R.string.close
        )
        mDrawer!!.syncState()
        findViewById<Toolbar>(R.id.toobar).title = APP_NAME

        loadNavigation()
        loadMenu()


        findViewById<SwitchCompat>(R.id.nav_notification).isChecked = Notification_Enabled
        // The listener compares against the global value, so a callback that does not change the
        // state neither writes to the database nor touches the job. A real change is saved first
        // and then starts or stops the job.
        findViewById<SwitchCompat>(R.id.nav_notification).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked != Notification_Enabled) {
                Notification_Enabled = isChecked
                saveUserInDB()
                if (Notification_Enabled) {
                    runNotificationServices()
                } else {
                    stopNotificationServices()
                }
            }
        }

        // Runs on every creation while notifications are enabled; runNotificationServices cancels
        // any job with the same id before scheduling, so this does not queue a second copy.
        if (Notification_Enabled) {
            runNotificationServices()
        }
        //get company logo if found
        getReportPolicy = false
        // With the flag false the first reply is treated as the logo, and webResult chains the
        // policy request afterwards. Other users go straight to the policy request, and the logo
        // view is hidden.
        if (loadLogo) {
            connectToServer()
        } else {
            getReportPolicy = true
            connectToServer()
            findViewById<ImageView>(R.id.img_logo).visibility = View.GONE
        }

    }

    private fun loadNavigation() {
        // Log out asks for confirmation. On "Yes" it calls deleteData with DtoUser().portalRoute,
        // shows the button's own text as a toast, and opens LogIn.
        findViewById<Button>(R.id.nav_log_out).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.LEFT)
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Conformation")
            builder.setMessage("Do you want to log out?")
            builder.setCancelable(false)
            builder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialogInterface, i ->
                val logOut = Intent(this, LogIn::class.java)
                DatabaseHandler(this).deleteData(DtoUser().portalRoute)
                showToast(findViewById<Button>(R.id.nav_log_out).text.toString())
                changeTab(logOut)
            })
            builder.setNegativeButton("No", DialogInterface.OnClickListener { dialogInterface, i -> })
            builder.show()
        }
        findViewById<Button>(R.id.nav_profile).setOnClickListener {
            val profile = Intent(this, Profile::class.java)
            changeTab(profile)
        }
        findViewById<Button>(R.id.nav_change_password).setOnClickListener {
            val chgPassword = Intent(this, ChangePassword::class.java)
            changeTab(chgPassword)
        }
    }

    /**
     * Items are registered conditionally from the role flags, and then ten slot views (rows 1 to
     * 5, two per row) are handed to initiateDashItem.
     */
    private fun loadMenu() {

        val dashboard = DashboardLoader(this)
        if (!US_ADMIN_USER) {
            // Non-admin users get three items built with the five-argument form: a label, an icon,
            // a request name such as "GetTopParty", a title and a subtitle. End users see
            // "Supplier" wording here.
            dashboard.addItem(
                if (US_END_USER) "Top Supplier(s)" else "Top Customer(s)",
                R.drawable.imgtop,
                "GetTopParty",
                if (US_END_USER) "Top Supplier(s)" else "Top Customer(s)",
                "(in Amount)"
            )

            dashboard.addItem(
                "Top Products(s)",
                R.drawable.imgtop,
                "GetTopProduct",
                "Top Products(s)",
                "(in Quantity)"
            )

            dashboard.addItem(
                "Overall Summary",
                R.drawable.imgsummaries,
                "GetSummary",
                "Summary",
                ""
            )
        }


        // Any of the three agent roles adds Call Plan, which opens ListCallPlan.
        if (US_COMPANY_USER_AGENT_BOTH || US_COMPANY_USER_AGENT_PAYMENT || US_COMPANY_USER_AGENT_ORDER) {
            dashboard.addItem(
                Intent(this, ListCallPlan::class.java),
                "Call Plan",
                R.drawable.img_call
            )
        }

        if (US_COMPANY_USER) {
            dashboard.addItem(
                Intent(this, ListCustomer::class.java),
                "Customers",
                R.drawable.img_customer
            )
        }
        // Admins and end users share one screen, ListCompany, labelled "Suppliers" for end users
        // and "Companies" for admins.
        if (US_ADMIN_USER || US_END_USER) {
            dashboard.addItem(
                Intent(this, ListCompany::class.java),
                if (US_END_USER) "Suppliers" else "Companies",
                R.drawable.img_customer
            )
        }
        if (US_COMPANY_USER_ADMIN || US_COMPANY_USER_AGENT_BOTH || US_COMPANY_USER_AGENT_ORDER || US_END_USER_REPORT) {
            dashboard.addItem(
                Intent(this, ListInventory::class.java),
                "Product Catalog",
                R.drawable.imgproduct
            )
        }

        // Both branches attach the configuration from showOrderList. End users open OrderOption,
        // and every other user opens ReportMenu.
        if (hasOrderViewRight()) {
            if (US_END_USER) {
                dashboard.addItem(
                    Intent(this, OrderOption::class.java),
                    "Orders",
                    R.drawable.imgorder,
                    showOrderList()
                )
            } else {
                dashboard.addItem(
                    Intent(this, ReportMenu::class.java),
                    "Orders",
                    R.drawable.imgorder,
                    showOrderList()
                )

            }
        }
        if (hasPaymentViewRight()) {
            dashboard.addItem(
                Intent(this, ReportMenu::class.java),
                "Payment",
                R.drawable.imgpayment,
                showPaymentList()
            )
        }
        if (!US_ADMIN_USER) {
            dashboard.addItem(
                Intent(this, ReportList::class.java),
                "ERP Reports",
                R.drawable.imgreports,
                showPaymentList()
            )
        }
        // Each call passes a row together with one cell's container, icon and label views.
        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row1),
            findViewById<LinearLayout>(R.id.dash_cnt_1_1),
            findViewById<ImageView>(R.id.dash_icon_1_1),
            findViewById<TextView>(R.id.dash_lbl_1_1)
        )
        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row1),
            findViewById<LinearLayout>(R.id.dash_cnt_1_2),
            findViewById<ImageView>(R.id.dash_icon_1_2),
            findViewById<TextView>(R.id.dash_lbl_1_2)
        )

        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row2),
            findViewById<LinearLayout>(R.id.dash_cnt_2_1),
            findViewById<ImageView>(R.id.dash_icon_2_1),
            findViewById<TextView>(R.id.dash_lbl_2_1)
        )
        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row2),
            findViewById<LinearLayout>(R.id.dash_cnt_2_2),
            findViewById<ImageView>(R.id.dash_icon_2_2),
            findViewById<TextView>(R.id.dash_lbl_2_2)
        )
        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row3),
            findViewById<LinearLayout>(R.id.dash_cnt_3_1),
            findViewById<ImageView>(R.id.dash_icon_3_1),
            findViewById<TextView>(R.id.dash_lbl_3_1)
        )
        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row3),
            findViewById<LinearLayout>(R.id.dash_cnt_3_2),
            findViewById<ImageView>(R.id.dash_icon_3_2),
            findViewById<TextView>(R.id.dash_lbl_3_2)
        )
        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row4),
            findViewById<LinearLayout>(R.id.dash_cnt_4_1),
            findViewById<ImageView>(R.id.dash_icon_4_1),
            findViewById<TextView>(R.id.dash_lbl_4_1)
        )
        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row4),
            findViewById<LinearLayout>(R.id.dash_cnt_4_2),
            findViewById<ImageView>(R.id.dash_icon_4_2),
            findViewById<TextView>(R.id.dash_lbl_4_2)
        )

        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row5),
            findViewById<LinearLayout>(R.id.dash_cnt_5_1),
            findViewById<ImageView>(R.id.dash_icon_5_1),
            findViewById<TextView>(R.id.dash_lbl_5_1)
        )
        dashboard.initiateDashItem(
            findViewById<TableRow>(R.id.dash_row5),
            findViewById<LinearLayout>(R.id.dash_cnt_5_2),
            findViewById<ImageView>(R.id.dash_icon_5_2),
            findViewById<TextView>(R.id.dash_lbl_5_2)
        )
    }

    /**
     * Builds the order filter configuration. The first list is the party list (Supplier or
     * Company); it is the title source, loads from "GetAllInitial", and anchors the date range.
     * Company admins also get a user list, attached as a child of the party list, and their status
     * filter then takes "listing2". Everyone else has only the status filter, in "listing1".
     */
    fun showOrderList(): ReportItemMenuList {


        val rpt = ReportItemMenuList()
        val lst = rpt.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        rpt.setting.setTitle(lst)
        lst.loadConnection("GetAllInitial")
        rpt.setting.addDateRange(lst, "GetInitialInformation")

        if (US_COMPANY_USER_ADMIN) {
            val lstUsr = rpt.setting.addUserlist("listing1")
            lst.loadChild(lstUsr.loadConnection("GetOrderUserList"))
            val lstStatus = rpt.setting.addStatus("listing2")
            lstStatus.loadConnection("GetStatus")
        } else {
            val lstStatus = rpt.setting.addStatus("listing1")
            lstStatus.loadConnection("GetStatus")
        }

        rpt.isOrder = true
        rpt.url = "GetOrderList"
        rpt.caption = "Orders"
        return rpt
    }

    /**
     * Returns early with a toast below API 21. Otherwise it cancels the existing job and schedules
     * a persisted periodic job, PortalNotification, that runs on any network whether or not the
     * device is charging. The period is 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
     */
    fun runNotificationServices() {
        if (!allowNotification()) {
            showInfo("Android version atlest LOLLIPOP is required")
            return
        }
        stopNotificationServices()
        //By calling this method you can schedule new job

        val serviceName = ComponentName(this, PortalNotification::class.java)

        val jobInfo = JobInfo.Builder(JOB_ID, serviceName)
            .setRequiresCharging(false)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setPeriodic(15 * 60 * 1000L)
            .build()//here job id will be a unique number for your particular job

        //Then you have to initialize job scheduler
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // schedule returns RESULT_SUCCESS or RESULT_FAILURE; either outcome is only logged, and
        // the switch stays as the user set it.
        val resultCode = jobScheduler.schedule(jobInfo) //start scheduling the job
        if (resultCode == JobScheduler.RESULT_SUCCESS)
            Log.i("run", "Notification service started")
        else
            Log.i("run", "Notification service failed to start")

    }

    /**
     * Cancels by JOB_ID, and any exception is swallowed, so turning notifications off never
     * interrupts the caller. Below API 21 it does nothing, matching the guard in
     * runNotificationServices.
     */
    fun stopNotificationServices() {
        if (!allowNotification()) {
            return
        }
        //Then you have to initialize job scheduler
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        try {
            jobScheduler.cancel(JOB_ID)
        } catch (e: Exception) {

        }//cancel the job
    }

    /**
     * Mirrors showOrderList without the user list: the status filter always takes "listing1", and
     * the result is flagged as a payment list.
     */
    fun showPaymentList(): ReportItemMenuList {

        val rpt = ReportItemMenuList()
        val lst = rpt.setting.addInitial(if (US_END_USER) "Supplier" else "Company")
        rpt.setting.setTitle(lst)
        lst.loadConnection("GetAllInitial")

        rpt.setting.addDateRange(lst, "GetInitialInformation")
        val lstStatus = rpt.setting.addStatus("listing1")
        lstStatus.loadConnection("GetStatus")

        rpt.isPayment = true
        rpt.url = "GetPaymentList"
        rpt.caption = "Collection List"
        return rpt
    }

    fun showReport(rpt: ReportItemMenuList) {
        val listReport = Intent(this, ReportMenu::class.java)
        startActivity(listReport)
    }

    /**
     * Closes the drawer before starting the new activity, so the drawer is already shut when the
     * user returns here.
     */
    private fun changeTab(newTab: Intent) {
        findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.LEFT)
        startActivity(newTab)
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * JobScheduler was added in API 21 (LOLLIPOP), so both notification methods check this first.
     */
    fun allowNotification(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Creates a new WebHandler on each call, so the logo and policy requests each get their own
     * handler.
     */
    override fun connectToServer() {
        val web = WebHandler(this)
        if (getReportPolicy) {
            web.execute("GetReportPolicy")
        } else
            web.execute("GetCompanyLogo")
    }

    /**
     * The reply is interpreted by the current flag value. In the policy branch TOKEN_EXPIRED is
     * checked after parsing, and if it is set the token is refreshed and the parsed policy is
     * discarded. In the logo branch an expired token or a server error stops the chain, so the
     * report policy is not requested in that case.
     */
    override fun webResult(webHandler: WebHandler, result: String) {
        if (getReportPolicy) {
            val res = webHandler.json.toReportPolicy(result)
            if (TOKEN_EXPIRED) {
                refreshToken(this)
                return
            }
            REPORT_POLICY = res
        } else {
            val res = webHandler.json.toServerResponse(result)
            if (TOKEN_EXPIRED || isTokenExpired(res)) {
                refreshToken(this)
                return
            }
            if (res!!.error) {
                showInfo(res.response)
                return
            }
            loadImage(res.response)
            if (getReportPolicy) {
                return
            }
            // Flipping the flag before the second call sends the next reply to the report-policy
            // branch above.
            getReportPolicy = true //load report policy
            connectToServer()
        }
    }

    /**
     * An empty response hides the logo view and returns before any decoding.
     */
    private fun loadImage(response: String) {

        if (response == "") {
            findViewById<ImageView>(R.id.img_logo).visibility = View.GONE
            return
        }
        findViewById<ImageView>(R.id.img_logo).visibility = View.VISIBLE
        Log.i("logo", response)

        // drop the data-URI prefix before the first comma
        val strSplit = response.split(',')
        // The parts after the first comma are rejoined with commas, so only the prefix is dropped.
        // Example: "data:image/png;base64,AAA" gives "AAA", and "a,b,c" gives "b,c". A response
        // with no comma leaves pImge empty.
        var pImge = ""
        for (t in 1 until strSplit.size) {
            if (t > 1) pImge += ","
            pImge += strSplit[t]
        }

        val imageBytes = Base64.decode(pImge, Base64.DEFAULT)
        var decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        findViewById<ImageView>(R.id.img_logo).setImageBitmap(decodedImage)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The logo fills the screen width minus 10 px and keeps a 385:85 aspect ratio. Example: a
        // 1080 px screen gives width 1070 and height 1070 * 85 / 385 = 236 after integer division.
        var width = displayMetrics.widthPixels - 10


        val params = findViewById<ImageView>(R.id.img_logo).layoutParams
        params.width = width
        params.height = (width * 85) / 385
        findViewById<ImageView>(R.id.img_logo).layoutParams = params
    }
}

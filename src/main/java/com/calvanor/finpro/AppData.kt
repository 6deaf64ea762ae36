/*
 * Keeps process-wide session state in top-level mutable globals: credentials, token, role flags,
 * and the selected customer and order. Credentials move between these globals and a single stored
 * DtoUser row through loadUserFromDB and saveUserInDB, which do nothing until initiateDB or
 * refreshToken has set DB_HANDLER. postData sends requests through a Hitter. refreshToken and
 * dologIn send the current credentials to the "LogIn" action through a WebHandler built on a
 * TokenGetter. ISERROR and ERRORMSG form a one-shot error slot that isError consumes, and the
 * remaining helpers format dates, money and quantities.
 */
package com.calvanor.finpro

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calvanor.finpro.dao.DatabaseHandler
import com.calvanor.finpro.dao.DtoUser
import com.calvanor.finpro.models.ItemCompany
import com.calvanor.finpro.models.ItemCustomer
import com.calvanor.finpro.models.ItemInventory
import com.calvanor.finpro.models.ItemOrder
import com.calvanor.finpro.models.LogInDTO
import com.calvanor.finpro.models.ReportHelper
import com.calvanor.finpro.models.ReportPolicy
import com.calvanor.finpro.models.SendDTO
import com.calvanor.finpro.models.ServerResponse
import java.io.File
import java.util.Calendar

var IS_PLACING_ORDER:Boolean= false
var ISERROR:Boolean= false
var ERRORMSG:String= ""
/**
 * Time in milliseconds of the last refreshToken call, used to drop calls that arrive less than 500
 * ms after the previous one.
 */
private var refreshing:Long= 0
val PORTAL_ROUTE:String= "FINPRO"
var BASE_CONTEXT:Context?= null
var TOKEN:String= ""
var USER_TYPE:String= ""
var USER_CATEGORY:String= ""
var APP_NAME:String= ""
var Selected_RouteId:String= ""
var Selected_Customer: ItemCustomer?= null
var Selected_Order: ItemOrder?= null
var ITEM_COMAPANY: ItemCompany?= null
var ORDER_TITLE:String= ""
var JOB_ID:Int= 543289
var US_END_USER:Boolean= false
var US_END_USER_REPORT:Boolean= false
var US_COMPANY_USER:Boolean= false
var US_COMPANY_USER_ADMIN:Boolean= false
var US_COMPANY_USER_AGENT_BOTH:Boolean= false
var US_COMPANY_USER_AGENT_ORDER:Boolean= false
var US_COMPANY_USER_AGENT_PAYMENT:Boolean= false
var COMPANY_LIST_FOR_ORDER:Boolean= false
var TOKEN_EXPIRED:Boolean= false
var US_ADMIN_USER:Boolean= false
var REPORT_POLICY: ReportPolicy?= null
var ITEMS: List<ItemInventory>?= null

val CHANNEL_ID:String= "${PORTAL_ROUTE}_NOTIFICATIONS"
val CHANNEL_NAME:String= "${PORTAL_ROUTE} NOTIFICATIONS"
val CHANNEL_DESCRIPTION:String= "${PORTAL_ROUTE} related notification"
val NOTIFIACTION_ID= 10

var Current_User= ""
var Current_Password= ""
var Current_Imei= ""
var Notification_Enabled= false
var ORDER_GLCODE= ""
var REPORT_HELPER:ReportHelper= ReportHelper()

// This build always targets the FINPRO portal
fun isFinpro(): Boolean
{
    return true
}

fun loadSearchTextboxSetting(textSearch:EditText, context: Context){
    textSearch.setTextColor(context.resources.getColor(R.color.app_header_forecolor))
    textSearch.setHintTextColor(context.resources.getColor(R.color.app_header_hint_forecolor))
}

var DB_HANDLER: DatabaseHandler?= null

/**
 * Creates the handler only once, so later calls keep the handler built from the first context.
 */
fun initiateDB(context: Context)
{
    if (DB_HANDLER!=null)
        return;

    DB_HANDLER= DatabaseHandler(context)
}

fun currentDate(): String
{
    val cal= Calendar.getInstance()
    val year= cal.get(Calendar.YEAR)
    val month= cal.get(Calendar.MONTH)
    val day= cal.get(Calendar.DAY_OF_MONTH)
    // Calendar.MONTH is zero-based
    return formatDate(year,month+1,day)
}

/**
 * Only day and month are zero-padded; the year is printed as given.
 */
fun formatDate(year:Int,month:Int,digit:Int) : String
{
    return pad(digit)+"/"+pad(month)+"/"+year
}

private fun pad(digit:Int):String
{
    if (digit<10)
        return "0"+digit
    return "$digit"
}

/**
 * Wraps the WebResult in an AdapterSuccesPost so it can take the SuccessPost path below.
 */
fun postData(post: WebHandler.WebResult,context: Context,url:String,data: SendDTO?)
{
    val aPost= AdapterSuccesPost()
    aPost.webHandler=post
    postData(aPost,context,url,data)
}

fun Boolean.toVisibility(): Int
{
    if (this)
        return View.VISIBLE
    return View.GONE
}

/**
 * A fresh Hitter is set up for each call and connects at once.
 */
fun postData(post: SuccessPost,context: Context,url:String,data: SendDTO?)
{
    val h= Hitter()
    h.context= context
    h.url= url
    h.post= post
    h.data= data
    h.connectToServer()
}

fun pickDate(context:Context?,txtDate: TextView)
{
    val cls= DatePicker(txtDate)
    cls.pickDate(context)
}

/**
 * Splits on '/' or, if that gives fewer than three parts, on '-', then reverses the first three
 * parts, so "dd/MM/yyyy" becomes "yyyy/MM/dd". The output always uses '/', and text that splits
 * into fewer than three parts both ways gives "".
 */
fun formatDateToSend(date: String):String
{
    if (date=="")
        return date
    var ar= date.split('/')
    if (ar.size<3)
    {
        ar=date.split('-')
        if (ar.size<3)
            return ""
    }
    return ar[2]+"/"+ar[1]+"/"+ar[0]
}

/**
 * Same reversal as formatDateToSend, so "yyyy-MM-dd" becomes "dd/MM/yyyy".
 */
fun formatDateToShow(date: String):String
{
    if (date=="")
        return date
    var ar= date.split('/')
    if (ar.size<3)
    {
        ar=date.split('-')
        if (ar.size<3)
            return ""
    }
    return ar[2]+"/"+ar[1]+"/"+ar[0]
}

private fun getDtoLogIn(): LogInDTO
{
    val dto= LogInDTO()
    dto.imei= Current_Imei
    dto.username= Current_User
    dto.password= Current_Password
    dto.portalRoute=PORTAL_ROUTE
    return dto
}

/**
 * Copies the first stored row into the credential globals. The notification flag is set only when
 * the stored value is exactly "1".
 */
fun loadUserFromDB():Boolean
{
    if (DB_HANDLER==null)
        return false;
    var user= DtoUser()
    val hndlr= DB_HANDLER as DatabaseHandler
    val lst=hndlr.readData(user,user.portalRoute)
    if (lst.size==0)
        return false
    user=lst[0] as DtoUser
    Current_User= user.userName.value
    Current_Password=user.password.value
    Current_Imei=user.id.value
    Notification_Enabled= user.enableNotification.value=="1"
    return true;
}

/**
 * Deletes every stored user row before inserting, so at most one row, holding the current globals,
 * remains.
 */
fun saveUserInDB()
{
    if (DB_HANDLER==null)
        return;
    val user= DtoUser()
    (DB_HANDLER as DatabaseHandler).deleteAllData(user)
    user.password.value= Current_Password
    user.userName.value= Current_User
    user.id.value= Current_Imei
    user.enableNotification.value= if(Notification_Enabled) "1" else "0"
    (DB_HANDLER as DatabaseHandler).insert(user)
}

/**
 * Shows the pending message once and clears both the flag and the text, so the next call returns
 * false.
 */
fun isError(webHandler: WebHandler.WebResult): Boolean
{
    if (!ISERROR)
        return false
    ISERROR= false
    webHandler.showInfo(ERRORMSG)
    ERRORMSG= ""
    return true
}

fun refreshToken(webHandler: WebHandler.WebResult)
{
    if (isError(webHandler))
        return;

    // The timestamp is updated even when a call is dropped, so calls that keep arriving every 400
    // ms never get past this check.
    var time= System.currentTimeMillis()
    if (time-refreshing<500)
    {
        refreshing= time
        return;
    }
    refreshing= time
    // With no user in memory, loads one from the database. The handler is created from webHandler
    // when it is a Context, and a user name that is still empty stops the refresh.
    if (Current_User=="")
    {
        if (DB_HANDLER==null && webHandler is Context)
            DB_HANDLER= DatabaseHandler(webHandler)
        loadUserFromDB()
        if (Current_User=="")
        {
                webHandler.showInfo("Must relogin")
            return
        }
    }
    val web= WebHandler(TokenGetter(webHandler))
    web.message= "Refreshing token"
    var json=web.json.toJson(getDtoLogIn())
    web.execute("LogIn",json)
}

/**
 * True only for an error response whose text, ignoring case, is "TOKEN EXPIRED". A null response
 * or a success gives false.
 */
fun isTokenExpired(response: ServerResponse?):Boolean{
    if (response==null)
        return false;
    if(!response.error)
        return false
    var s= response.response.toUpperCase()
    return s=="TOKEN EXPIRED"
}

fun dologIn(webHandler: WebHandler.WebResult, context: AppCompatActivity)
{
    // Unlike refreshToken, marks the TokenGetter as a login and attaches a dialog to the given
    // activity. When webHandler is itself an activity, a dialog is attached to it as well.
    var cls= TokenGetter(webHandler)
    cls.isLogIn= true
    val web= WebHandler(cls)
    web.message= "Logging"
    web.addDialogMsg(context)
    if (webHandler is AppCompatActivity)
        web.addDialogMsg(webHandler)
    val json=web.json.toJson(getDtoLogIn())
    web.execute("LogIn",json)
}

fun hasOrderViewRight(): Boolean{
    // End users get this right only when they are not report-only users.
    return US_COMPANY_USER_ADMIN
    || US_COMPANY_USER_AGENT_BOTH
    || US_COMPANY_USER_AGENT_ORDER
    || (US_END_USER && !US_END_USER_REPORT)
}

fun hasPaymentViewRight(): Boolean{
    return US_COMPANY_USER_ADMIN
            || US_COMPANY_USER_AGENT_BOTH
            || US_COMPANY_USER_AGENT_PAYMENT
            || (US_END_USER && !US_END_USER_REPORT)
}

/**
 * Truncates to thousandths, then rounds to cents on the third decimal. For example, 0.125 gives
 * 125, cent 12, which rounds up to "0.13". A cent count of 100 carries into the whole part:
 * 3.99609375 gives 3996, then 99 rounds to 100, so the result is "4.00".
 */
fun formatAmount(amount: Double): String{
    var totalRslt= (amount*1000).toLong()
    var cent= totalRslt%1000
    var rslt= cent/10
    if (totalRslt%10>4)
        rslt++
    if (rslt==100L) { rslt= 0; totalRslt+= 1000 }
    var taka= totalRslt/1000
    var s= "$rslt"
    if (rslt<10)
        s= "0$s"
    return applyComma(taka) + "." + s
}

/**
 * Rounds to three decimals and keeps trailing zeros. For example, 1234.5 gives 1234500, so the
 * result is "1,234.500", while a zero fraction prints only the whole part, as with 2.0 giving "2".
 */
fun formatQty(qty: Double): String{
    var totalRslt= Math.round(qty*1000)
    var cent= totalRslt%1000
    var rslt= cent
    var taka= totalRslt/1000
    var s= "$rslt".padStart(3, '0')
    if (rslt<1)
        return applyComma(taka)

    return applyComma(taka) + "." + s
}

/**
 * The number of characters after the '.' in format sets the decimals. With "0.00", mp is 100 and
 * 3.14159 rounds to 314, giving "3.14". A format without a '.' gives mp 1, so only the whole part
 * is printed.
 */
fun formatQty(qty: Double, format:String): String{
    var ar= format.split('.')
    var dscLen=0
    if (ar.size==2)
        dscLen= ar[1].length
    var mp=1
    for (i in 1..dscLen)
        mp=mp*(10)
    var totalRslt= Math.round(qty*mp)
    var cent= totalRslt%mp
    var rslt= cent
    var taka= totalRslt/mp
    var s= "$rslt".padStart(dscLen, '0')
    if (rslt<1)
        return applyComma(taka)

    return applyComma(taka) + "." + s
}

/**
 * Strips spaces and commas, so "1,234.5" parses as 1234.5 and blank text gives 0.0. Any other
 * non-numeric text makes parseDouble throw NumberFormatException.
 */
fun String.toDouble(): Double
{
    val str= this.trim().replace(",","")
    if (str=="")
        return 0.0
    return  java.lang.Double.parseDouble(str)
}

// Groups digits the Indian way: first group of three, then groups of two
private fun applyComma(taka: Long):String{
    var amt=taka
    var rslt=""
    var commstart= false
    var cnt=0
    // Values below 1, including negatives, print as "0".
    if (amt<1)
        return "0"

    // Builds the result from right to left, one digit per pass. A comma goes in before the 4th
    // digit and then before every second digit after it, so 1234567 becomes "12,34,567".
    while (amt>0)
    {
        if (!commstart)
        {
            if (cnt==3)
            {
                commstart=true
                rslt= ",$rslt"
            }
        }
        else
        {
            if ((cnt-3) %2==0)
                rslt= ",$rslt"
        }

        cnt++;
        var rem= amt%10
        amt=amt/10
        rslt="$rem"+rslt
    }
    return rslt;
}

/**
 * Deletes the cache directory itself along with its contents, and ignores any exception thrown on
 * the way.
 */
fun deleteCache(context: Context) {
    try {
        val dir: File = context.cacheDir
        deleteDir(dir)
    } catch (e: Exception) {
    }
}

/**
 * Deletes depth-first, removing the children before their directory, and stops with false at the
 * first failed delete. A null path, or one that is neither a file nor a directory, also gives
 * false.
 */
private fun deleteDir(dir: File?): Boolean {
    if (dir != null && dir.isDirectory()) {
        val children: Array<String> = dir.list()
        for (i in children.indices) {
            val success: Boolean = deleteDir(File(dir, children[i]))
            if (!success) {
                return false
            }
        }
        return dir.delete()
    } else if (dir != null && dir.isFile()) {
        return dir.delete()
    } else {
        return false
    }
}

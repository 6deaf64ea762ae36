/*
 * Background job that fetches notifications from the server and posts them on the device.
 * onStartJob hands off to doWork, which runs Notify.connectToServer on a new thread. Notify first
 * sends "GetNotification" and posts each returned item, then sends "ClearNotification" and calls
 * jobFinished once that reply arrives. The clear flag tracks which of the two requests is in
 * flight, and onStopJob sets disabled so replies arriving later are dropped.
 */
package com.calvanor.finpro

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.calvanor.finpro.models.ItemNotification

class PortalNotification: JobService(){
    var notify = Notify(this)
    var jobParams: JobParameters? = null
    override fun onStartJob(params: JobParameters?):Boolean {
        Log.i("notification", "job started")
        jobParams = params
        doWork()
        // Returning true tells the system the work continues after this method, so jobFinished
        // must be called later, which Notify does after the clear request.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Log.i("notification", "job cancelled")
        notify.disabled = true
        // Returning true asks the system to reschedule the job.
        return true
    }

    fun doWork(){
        initiateDB(this)
        // JobService callbacks run on the main thread, so the server round trip is moved to a
        // worker thread.
        Thread(Runnable{

            if (!notify.disabled)
                notify.connectToServer()

        }).start()

    }


    fun displayNotification(append:Int,code: String, message: String){
        createNotificationChannel()

        val dashboardIntent = Intent(this,Dashboard::class.java )
        dashboardIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val resultPendingIntent = PendingIntent.getActivity(this, 0,
            dashboardIntent, PendingIntent.FLAG_ONE_SHOT)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.img_logo)
            .setContentTitle("${resources.getString(R.string.app_name)} Alerts")
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentIntent(resultPendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        with(NotificationManagerCompat.from(this)) {
            // Ids are NOTIFIACTION_ID plus the item's index, so items in one batch get separate
            // notifications, while a later batch replaces those with the same index.
            notify(NOTIFIACTION_ID+append, builder.build())
        }
    }


    fun createNotificationChannel() {

        // Channels exist only from Android 8.0, and creating one again with the same id is
        // allowed, so this can run before every post.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return
        // Create the NotificationChannel
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
        mChannel.description = CHANNEL_DESCRIPTION
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }

    class Notify : WebHandler.WebResult{
        var parent: PortalNotification
        var clear = false
        var disabled = false
        constructor(parPage: PortalNotification ): super() {
            parent = parPage
        }


        override fun webResult(webHandler: WebHandler, result: String) {
            // Once the job is stopped the reply is ignored, and clear is reset so any later
            // request would be "GetNotification".
            if (disabled){
                clear = false
                return
            }

            val list:List<ItemNotification> = webHandler.json.toNotificationItem(result)
            if (TOKEN_EXPIRED){
                refreshToken(this)
                return
            }

            // This is the reply to "ClearNotification"; passing false means no reschedule.
            if (clear){
                clear = false
                // the round is over: the system may release the job
                parent.jobFinished(parent.jobParams, false)
                return
            }

            for (i in list.indices){
                val it = list[i]
                parent.displayNotification(i,it.notificationCode, it.message)
            }
            // The next request becomes "ClearNotification". For example, two items are posted with
            // ids NOTIFIACTION_ID and NOTIFIACTION_ID+1, and then the clear request goes out.
            clear = true
            connectToServer()
        }

        override fun showInfo(msg: String) {
        }

        override fun connectToServer() {

            // With no token, refreshToken is called with this Notify, and no request is sent now.
            if (TOKEN == ""){
                refreshToken(this)
                return
            }
            val act = if (clear) "ClearNotification" else "GetNotification"
            val handler = WebHandler(this)
            handler.execute(act)


        }
    }

}

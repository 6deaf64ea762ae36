/*
 * Signs the user in from the first screen, showing the device's ANDROID_ID and sending it along
 * with the user name and password. If loadUserFromDB reports stored credentials, the fields are
 * filled and a login starts at once; otherwise the user presses the login button. connectToServer
 * copies the fields into globals and calls dologIn with this activity as the result receiver, and
 * webResult saves the user and opens Dashboard.
 */
package com.calvanor.finpro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

class LogIn  : AppCompatActivity(), WebHandler.WebResult {

    override fun onCreate(inst: Bundle?) {
        super.onCreate(inst)
        initiateDB(this)

        // Keeps this activity in the global BASE_CONTEXT.
        BASE_CONTEXT = this

        setContentView(R.layout.activity_main)
        // permitAll lifts every StrictMode thread check, disk and network included, for the main
        // thread.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        findViewById<TextView>(R.id.tv_imei).setText(id(this))

        if (loadUserFromDB()) {
            findViewById<EditText>(R.id.tv_User).setText(Current_User)
            findViewById<EditText>(R.id.txtPassword).setText(Current_Password)
            connectToServer()
        }
        else
            Notification_Enabled = true

        findViewById<Button>(R.id.btnLogIn).setOnClickListener {
            connectToServer()
        }
        findViewById<Button>(R.id.lg_btn_forget).setOnClickListener {
            val intent =  Intent(this, ForgetPassword::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.lg_btn_sign_up).setOnClickListener {
            val intent =  Intent(this, SignUp::class.java)
            startActivity(intent)
        }
    }

    @Synchronized
    fun id(context: Context): String {
        // ANDROID_ID, upper-cased, is shown in tv_imei and sent as Current_Imei.
        var uniqueID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        uniqueID = uniqueID.uppercase(Locale.getDefault())
        return uniqueID
    }

    /**
     * The reply text is not read; each call here saves the user through saveUserInDB and starts
     * Dashboard.
     */
    override fun webResult(webHandler: WebHandler, result: String) {

        saveUserInDB()

        val intent =  Intent(this, Dashboard::class.java)
        startActivity(intent)
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Reads the three fields into Current_User, Current_Password and Current_Imei on every
     * attempt, so a retry uses what is on screen now.
     */
    override fun connectToServer() {
        Current_User = findViewById<EditText>(R.id.tv_User).text.toString()
        Current_Password = findViewById<EditText>(R.id.txtPassword).text.toString()
        Current_Imei = findViewById<TextView>(R.id.tv_imei).text.toString()

        dologIn(this, this)
    }


}

/*
 * Collects registration fields from the form, checks them locally, and sends them as JSON to the
 * server through a WebHandler under the "RegisterEndUser" action. The activity is its own
 * WebHandler.WebResult, so the reply comes back through webResult. Validation stops at the first
 * failing rule with a toast and sends nothing. An unreadable reply shows a connection error, an
 * error reply shows the server's message and keeps the form open, and a successful reply shows the
 * message and closes the screen.
 */
package com.calvanor.finpro

import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.calvanor.finpro.models.SignUpDTO

class SignUp : AppCompatActivity(), WebHandler.WebResult {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_sign_up)
        setSupportActionBar(findViewById<Toolbar>(R.id.sign_up_header))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The spinner's entries come from the user_type array, and their positions are turned into
        // user type codes in connectToServer.
        val adpter = ArrayAdapter.createFromResource(
            this, R.array.user_type, R.layout.spinner_static
        )
        adpter.setDropDownViewResource(R.layout.spinner)
        findViewById<Spinner>(R.id.sgn_spnr_type).adapter = adpter
        findViewById<Button>(R.id.sgn_sign_up).setOnClickListener{
            connectToServer()
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null result from toServerResponse counts as a failed connection; otherwise the server's
     * message is shown whether or not it is an error.
     */
    override fun webResult(webHandler: WebHandler, result: String) {
        val dto = webHandler.json.toServerResponse(result)
        if(dto == null) {
            showInfo("Error while connecting server!!")
            return
        }
        showInfo(dto.response)
        if(dto.error)
            return
        finish()
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Every field is copied into the DTO before any check, so the checks test trimmed text while
     * the untrimmed text is what gets sent.
     */
    override fun connectToServer() {
        val dto = SignUpDTO()
        dto.userName = findViewById<EditText>(R.id.sgn_user_code).text.toString()
        dto.address = findViewById<EditText>(R.id.sgn_address).text.toString()
        dto.confirmPassword = findViewById<EditText>(R.id.sgn_confirm_password).text.toString()
        dto.email = findViewById<EditText>(R.id.sgn_email).text.toString()
        dto.fullName = findViewById<EditText>(R.id.sgn_user_name).text.toString()
        dto.password = findViewById<EditText>(R.id.sgn_password).text.toString()
        dto.phoneNo = findViewById<EditText>(R.id.sgn_contact).text.toString()
        dto.portalroute = PORTAL_ROUTE
        // The user type is 4 minus the spinner position: position 0 sends "4" and position 2 sends
        // "2", so reordering the user_type array changes the codes sent.
        dto.userType = (4 - findViewById<Spinner>(R.id.sgn_spnr_type).selectedItemPosition).toString()

        // Each failing branch returns from connectToServer, so web is assigned only in the else
        // branch. Whitespace-only input counts as empty, but the password comparison is exact, so
        // "abc " and "abc" mismatch.
        val web =
            when {
                dto.fullName.trim() == "" ->{
                    showInfo("Full name is mandatory!")
                    return
                }
                dto.address.trim() == "" -> {
                    showInfo("Address is mandatory!")
                    return
                }
                dto.userName.trim() == "" -> {
                    showInfo("Username is mandatory!")
                    return
                }
                dto.email.trim() == "" -> {
                    showInfo("Email is mandatory!")
                    return
                }
                dto.password.trim() == "" -> {
                    showInfo("Password is mandatory!")
                    return
                }
                dto.password != dto.confirmPassword -> {
                    showInfo("Password mismatched!")
                    return
                }
                else ->{
                    val web = WebHandler(this)
                   web.addDialogMsg(this)
                    web
                }
            }
        // The first argument is the action name and the second the JSON body, spread into the
        // vararg execute call.
        web.execute(*arrayOf<String>("RegisterEndUser", web.json.toJson(dto)))
    }
}

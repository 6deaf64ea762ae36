/*
 * Screen that sends a username and email to the server's ForgetPassword call and reports the
 * answer. The send button runs connectToServer, which checks both fields, packs them into a
 * LogInDTO and starts a WebHandler. WebHandler then calls webResult, which shows the server's
 * message and closes the screen only when the response carries no error flag.
 */
package com.calvanor.finpro

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.calvanor.finpro.models.LogInDTO

class ForgetPassword : AppCompatActivity(),WebHandler.WebResult {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_forget_password)
        setSupportActionBar(findViewById<View>(R.id.forget_toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Button>(R.id.fg_send_request).setOnClickListener { connectToServer() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        val pr = webHandler.json.toServerResponse(result)
        // A reply that cannot be read as a server response is reported as a connection error, and
        // the screen stays open.
        if (pr == null) {
            showInfo("Error while connecting server!!")
            return
        }
        showInfo(pr.response)
        // On an error the screen stays open, so the user can correct the fields and send again.
        if (pr.error) return
        finish()
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        val h = WebHandler(this)
        h.addDialogMsg(this)
        val dto = LogInDTO()
        dto.username = findViewById<EditText>(R.id.fg_username).text.toString()
        // A blank or whitespace-only value stops here, before any request is started.
        if (dto.username!!.trim() == "") {
            showInfo("Username is mandatory!!")
            return
        }
        // The email is carried in the DTO's password field.
        dto.password = findViewById<EditText>(R.id.fg_email).text.toString()
        if (dto.password!!.trim() == "") {
            showInfo("Email is mandatory!!")
            return
        }
        dto.portalRoute = PORTAL_ROUTE
        h.execute("ForgetPassword", h.json.toJson(dto))
    }
}

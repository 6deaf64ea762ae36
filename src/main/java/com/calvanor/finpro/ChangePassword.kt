/*
 * Lets the current user change their password. It checks the new password locally and then sends
 * it to the server. The update button builds a ChangePasswordDTO from the three fields and runs
 * the checks. If all checks pass, it posts "UpdatePassword" through WebHandler. webResult then
 * reads the server response. It shows the server's message on error. On success it updates
 * Current_Password, saves the user and closes the screen.
 */
package com.calvanor.finpro

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.calvanor.finpro.models.ChangePasswordDTO
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePassword : AppCompatActivity(), WebHandler.WebResult {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_change_password)
        setSupportActionBar(chg_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The user name shown comes from the global Current_User.
        chg_user.text = Current_User

        chg_btn_update.setOnClickListener {
            val dto = ChangePasswordDTO()
            dto.newPassword = chg_new_password.text.toString()
            dto.password = chg_old_password.text.toString()
            // Checks run top to bottom and only the first failure is shown. The old password is
            // checked against Current_Password, not by the server.
            when  {
                (dto.password != Current_Password) -> showInfo("ERROR:Invalid old password!")

                (dto.password == dto.newPassword) -> showInfo("ERROR: New password and old password are same!")

                (dto.newPassword != chg_cfm_password.text.toString()) -> showInfo("ERROR:New password mismatched!")

                (dto.newPassword == "") -> showInfo("ERROR:New password is empty!")

                (dto.newPassword.contains(" ")) -> showInfo("ERROR: Contains spaces!")
                else->{
                    val web = WebHandler(this)
                    web.execute("UpdatePassword", web.json.toJson(dto))
                }
            }

        }
    }


    fun hideKeyBoard() {
        val mng = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This must be called while a view has focus, because currentFocus is forced non-null.
        mng.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    override fun webResult(webHandler: WebHandler, result: String) {
        // A parse exception becomes null, so an unreadable reply takes the same path as a failed
        // connection.
        val dto = try { webHandler.json.toServerResponse(result) } catch (e: Exception) { null }
        // A response flagged as an error, or one that cannot be read, keeps the screen open.
        if (dto != null) {
            if (dto.error) {
                showInfo(dto.response)
                return
            }
            // the server took the new password: keep it for the old-password check, token refresh and the saved user
            Current_Password = chg_new_password.text.toString()
            // The user is saved only after Current_Password holds the new value.
            saveUserInDB()
        } else {
            // The connection message is shown only when isError returns false for this screen.
            if (!isError(this)) showInfo("Error while connecting server!!")
            return
        }
        // The screen only closes after the server has accepted the change.
        finish()
    }

    override fun showInfo(msg: String) {
        // Used both for the local check failures and for the server's error text.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        TODO("Not yet implemented")
    }


}

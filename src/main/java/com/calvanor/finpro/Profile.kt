/*
 * Shows the signed-in user's profile and lets the user edit it and send the changes back. On
 * creation it fetches the profile with a GetUserProfile request, and webResult writes the reply
 * into four TextViews. The edit button swaps each TextView for its EditText and back. Leaving edit
 * mode copies the edited text into the TextViews, sets updateSync and sends UpdateUserProfile
 * built from those TextViews. updateSync then decides both which request connectToServer sends and
 * how webResult reads the reply.
 */
package com.calvanor.finpro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.calvanor.finpro.models.ItemProfile

class Profile : AppCompatActivity(), WebHandler.WebResult {

    /**
     * True while the EditTexts are showing; the edit button flips it.
     */
    var isEditing = false
    /**
     * Once mode sets this to true, nothing in the code shown sets it back, so later calls keep
     * sending updates.
     */
    var updateSync = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateDB(this)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.profile_header))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.profile_edit).setOnClickListener{
            // The if expression's value becomes the new flag: leaving edit hides the keyboard and
            // yields false, while entering edit yields true.
            isEditing = if(isEditing){
                hideKeyBoard()
                findViewById<Button>(R.id.profile_edit).text = "Update"
                false
            }else{
                findViewById<Button>(R.id.profile_edit).text = "Save"
                true
            }
            // Runs after the flag flips, so a false value copies the edits back and starts the
            // upload.
            mode(isEditing)
            showInfo("Editing")
        }

        // updateSync is still false here, so this sends the initial profile fetch.
        connectToServer()
    }

    fun hideKeyBoard(){
        val mng = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only when a field is taking input, using the focused view's window
        // token.
        if(mng.isAcceptingText){
            mng.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    fun mode(edit:Boolean){
        val add = findViewById<TextView>(R.id.profile_address)
        val ad_et = findViewById<EditText>(R.id.profile_address_et)
        changeMode(add, ad_et,edit)

        val mail = findViewById<TextView>(R.id.profile_email)
        val mail_et = findViewById<EditText>(R.id.profile_email_et)
        changeMode(mail, mail_et, edit)

        val phone = findViewById<TextView>(R.id.profile_phone)
        val phone_et = findViewById<EditText>(R.id.profile_phone_et)
        changeMode(phone, phone_et, edit)

        val user = findViewById<TextView>(R.id.profile_user)
        val user_et = findViewById<EditText>(R.id.profile_user_et)
        changeMode(user, user_et, edit)

        // Leaving edit mode pushes the changes to the server
        if(!edit){
            updateSync = true
            connectToServer()
        }
    }

    /**
     * Copies text in the direction of the switch. Entering edit pre-fills the EditText, and
     * leaving puts the edit into the TextView, which connectToServer later reads.
     */
    fun changeMode(tv:TextView, et:EditText, edit:Boolean){
        if(edit){
            tv.visibility = TextView.GONE
            et.visibility = EditText.VISIBLE
            et.setText(tv.text.toString())
        }else{
            et.visibility = EditText.GONE
            tv.visibility = TextView.VISIBLE
            tv.text = et.text.toString()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            // The toolbar's up arrow closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun changeTab(intent: Intent) {
        val drawer = findViewById<DrawerLayout>( R.id.drawer)
        drawer.closeDrawer(Gravity.LEFT)
        startActivity(intent)
    }

    override fun webResult(webHandler: WebHandler, result: String) {
        if(updateSync){
            // A reply that can't be parsed is dropped without a message.
            val res = webHandler.json.toServerResponse(result) ?: return
            if(isTokenExpired(res)){
                refreshToken(this)
                return
            }
            showInfo(res.response)
            return
        }
        // an error reply or one that is not a profile fills nothing, and says so
        val data = try { webHandler.json.toProfile(result) } catch (e: Exception) { null }
        // Checked before the null test, so an expired token triggers a refresh rather than the
        // error toast.
        if (TOKEN_EXPIRED) {
            refreshToken(this)
            return
        }
        if (data == null) {
            showInfo("Error while connecting server!!")
            return
        }
        findViewById<TextView>(R.id.profile_address).text = data.address

        findViewById<TextView>(R.id.profile_email).text = data.email

        findViewById<TextView>(R.id.profile_phone).text = data.phoneNo

        findViewById<TextView>(R.id.profile_user).text = data.userName
    }

    override fun showInfo(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun connectToServer() {
        if(updateSync){
            // The TextViews already hold the edited values because changeMode ran before this
            // call.
            val updateDataObj = ItemProfile()
            updateDataObj.address = findViewById<TextView>(R.id.profile_address).text.toString()
            updateDataObj.email = findViewById<TextView>(R.id.profile_email).text.toString()
            updateDataObj.phoneNo = findViewById<TextView>(R.id.profile_phone).text.toString()
            updateDataObj.userName = findViewById<TextView>(R.id.profile_user).text.toString()

            val web = WebHandler(this)
            web.message = "Updating Profile"
            web.execute("UpdateUserProfile", web.json.toJson(updateDataObj))
            return
        }
        val web = WebHandler(this)
        // Only the fetch attaches a dialog; the update sets web.message instead.
        web.addDialogMsg(this)
        web.execute("GetUserProfile")

    }
}

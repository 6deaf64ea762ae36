// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_change_password
// (the plugin only runs on Kotlin 1.7, which cannot build this project): the views ChangePassword
// uses, each a findViewById of the id of that name.
package kotlinx.android.synthetic.main.activity_change_password

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

import com.calvanor.finpro.R

val Activity.chg_toolbar: Toolbar get() = findViewById(R.id.chg_toolbar)
val Activity.chg_user: TextView get() = findViewById(R.id.chg_user)
val Activity.chg_old_password: EditText get() = findViewById(R.id.chg_old_password)
val Activity.chg_new_password: EditText get() = findViewById(R.id.chg_new_password)
val Activity.chg_cfm_password: EditText get() = findViewById(R.id.chg_cfm_password)
val Activity.chg_btn_update: Button get() = findViewById(R.id.chg_btn_update)

/*
 * Test helpers that act as the host around the app. giveDeviceId writes a fixed ANDROID_ID into
 * Robolectric's secure settings. describe walks an activity's view tree depth first and lists its
 * visible texts. savePng draws the decor view into a bitmap and writes it to target/screens.
 */
package com.calvanor.finpro

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream

/** What the host does around the app: the device id a phone has, and reading a screen off. */
object Screens {
    const val DEVICE_ID = "9774d56d682e549c"

    fun giveDeviceId() {
        // After this call, app code that reads Settings.Secure.ANDROID_ID under Robolectric gets
        // DEVICE_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
    }

    /** The visible texts of a view tree, one per line, the action bar's title first. */
    fun describe(activity: Activity): String {
        val lines = mutableListOf<String>()
        (activity as? AppCompatActivity)?.supportActionBar?.title?.let { lines += "[title] $it" }
        collect(activity.window.decorView, lines)
        return lines.joinToString("\n")
    }

    private fun collect(view: View, lines: MutableList<String>) {
        // An INVISIBLE or GONE view is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = view.text.toString()
            // An EditText is always listed, even when empty, and is tagged with its hint or with
            // "field".
            if (view is EditText) lines += "[${view.hint ?: "field"}] $text"
            else if (text.isNotBlank()) lines += text
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), lines)
    }

    fun savePng(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so a view that has not been laid out
        // still gives a 1×1 image.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and a file with the same name is
        // overwritten.
        val out = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality argument of 100 is ignored.
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}

/*
 * Base for report filter options that are configured in a chain, bound to a screen slot, and feed
 * values into server requests. loadConnection and loadChild return the same object so setup calls
 * can be chained, and loadChild links each child back through parent. load must accept a view
 * before getView is used. Subclasses supply value and clone; list filling and parent-change hooks
 * do nothing here.
 */
package com.calvanor.finpro.models

import kotlin.collections.List
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calvanor.finpro.WebHandler

abstract class IRptOption {
    internal var setting: ReportSetting? = null
    internal var pdfName: String
    internal var miti: String
    internal var url: String

    internal var mainActivity: AppCompatActivity?
    var mainLabel: String
    var layoutId: String
    internal var container: LinearLayout? = null
    /**
     * Stays null until load accepts a view; getView casts it and throws if called earlier.
     */
    internal var view: Any? = null

    internal var parent: IRptOption? = null
    internal var childSpinner: MutableList<IRptOption>

    internal var webHandler: WebHandler.WebResult? = null

    internal constructor(mainLabel: String, layoutId: String) {
        this.pdfName = ""
        this.miti = "0"
        this.url = ""
        this.childSpinner = ArrayList()

        this.mainActivity = null
        view = null
        this.mainLabel = mainLabel
        this.layoutId = layoutId
    }

    internal open val id: String
        get() = layoutId

    fun loadConnection(url: String): IRptOption {
        this.url = url
        return this
    }

    fun loadChild(child: IRptOption): IRptOption {
        child.parent = this
        childSpinner.add(child)
        return this
    }

    /**
     * Copies the setting's reportUrl into requestId2 only when both setting and reportUrl are
     * non-null; otherwise dto is left unchanged and only a log line is written.
     */
    public fun loadRequest2(dto: ServerRequest) {
        val root = setting
        if (root != null) {
            if (root!!.reportUrl != null) {
                Log.i("REQUEST 2>>>", "root")
                dto.requestId2 = root!!.reportUrl
                return
            }
        }
        Log.i("REQUEST 2>>>", "not root")
    }

    // Binds this option to the given view when name matches layoutId; empty options hide the container.
    fun load(
        context: AppCompatActivity,
        container: LinearLayout,
        name: String,
        view: Any,
        label: TextView?
    ): Boolean {
        // Checked before the name match, so an empty option hides any container it is given and
        // returns true whatever the name.
        if (isEmpty) {
            container.visibility = View.GONE
            return true
        }

        if (name != layoutId)
            // False tells the caller this option does not own the named layout.
            return false

        this.view = view

        container.visibility = View.VISIBLE
        if (label != null) {
            label.text = mainLabel
        }
        this.container = container
        mainActivity = context

        return true
    }

    protected open val isEmpty: Boolean
        get() = false

    internal abstract val value: String
    internal open val displayValue: String
        get() = value

    internal abstract val clone: IRptOption

    open fun fillCombo(lst: List<ReportListItem>) {}

    open fun parentValueChanged() {

    }

    /**
     * Uses id as the caption too; the base overload ignores both and returns this.
     */
    fun addListItem(id: String): IRptOption {
        return addListItem(id, id)
    }

    open fun addListItem(id: String, caption: String): IRptOption {
        return this
    }

    open fun initiate() {}

    protected fun getView(): View {
        return view as View
    }
}

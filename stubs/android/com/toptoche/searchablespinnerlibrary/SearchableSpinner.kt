// Stand-in for the searchable-spinner library, which no registry serves: a plain Spinner. The app
// only uses what Spinner already has (adapter, selectedItem, onItemSelectedListener), so nothing is added.
package com.toptoche.searchablespinnerlibrary

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class SearchableSpinner : AppCompatSpinner {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}

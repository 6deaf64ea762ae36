/*
 * Attach to a text field: '#' in the mask is a typed position, and every other mask character is a
 * separator this watcher supplies.
 */
package com.calvanor.finpro

import android.text.Editable
import android.text.TextWatcher

/**
 * Inserts the mask's separator characters automatically as the user types
 */
class MaskWatcher : TextWatcher{

    constructor(maskCol: String){
        mask = maskCol
    }

    private var mask = ""
    private var isRunning = false
    private var isDeleting = false
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // More characters removed than added means a deletion, which afterTextChanged skips so
        // separators can be erased.
        isDeleting = (count > after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        if (isRunning || isDeleting) {

            return
        }

        // Editing s here fires afterTextChanged again, and this flag makes that nested call return
        // at once.
        isRunning = true

        val length = s.length
        if (length < mask.length) {
            // With "####/##/##", typing the fourth digit gives length 4, and mask[4] is '/', so
            // "2023" becomes "2023/".
            if (mask[length] != '#') {
                s.append(mask[length])
            } else if (length > 0 && mask[length - 1] != '#') {
                s.insert(length - 1, mask, length - 1, length)
            }
        }

        isRunning = false

    }

    companion object {
        fun buildDateMask(): MaskWatcher {
            return MaskWatcher("####/##/##")
        }
    }
}

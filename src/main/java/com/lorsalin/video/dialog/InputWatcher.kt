package com.lorsalin.video.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * The empty field keeps its hint right-aligned (RTL); typed text reads left to right.
 */
class InputWatcher(private val text: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        text.textDirection = if (s.isNullOrEmpty()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
    }
}

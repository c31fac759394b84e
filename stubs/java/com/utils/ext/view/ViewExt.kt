// Replacement for the maker's view extensions: hide (gone) and show (visible).
package com.utils.ext.view

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

package com.lorberel.ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The Tor browser's address field: URL or search words, sent with the keyboard's action. */
class SearchView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)

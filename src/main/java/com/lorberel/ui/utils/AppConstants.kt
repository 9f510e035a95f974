package com.lorberel.ui.utils

/** The purchase sheet's message without a network. */
object AppConstants {
    const val NetworkError = "No internet connection. Please check your network."
}

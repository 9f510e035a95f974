package com.lorberel.ui.utils

/** The purchase sheet's links and its message without a network. */
object AppConstants {
    const val PrivacyPolicy = "https://appmaker.example/privacy-policy/"
    const val TermsOfUse = "https://appmaker.example/terms-of-use/"
    const val NetworkError = "No internet connection. Please check your network."
}

/*
 * Holds its construction domain and a private, initially empty string list.
 */
package com.lorberel.network

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DordeZoApi @Inject constructor(val domain: String) {
    private val cancelationUrl = arrayListOf<String>()

}

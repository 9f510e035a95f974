package com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities

/**
 * Which of the rotator's base URLs a request goes to; UNRESOLVED when none.
 */
enum class UrlType {
    API_VPNU,
    API_SIMPLEX,
    AUTH_SIMPLEX,
    UNRESOLVED
}

/*
 * Supplies a Gson TypeToken so the stored downloaded token's JSON parses as a list of RotatorNode.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import com.google.gson.reflect.TypeToken

class DownloadedNodesTypeToken : TypeToken<List<RotatorNode>>() {
}

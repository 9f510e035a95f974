/*
 * Supplies a Gson TypeToken so the decrypted main token's JSON parses as a list of RotatorNode.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import com.google.gson.reflect.TypeToken

class NodesTypeToken : TypeToken<List<RotatorNode>>() {
}

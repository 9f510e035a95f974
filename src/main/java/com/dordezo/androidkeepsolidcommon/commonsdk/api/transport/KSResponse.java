package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * A server reply: its code, its message and the parameters of its error.
 */
public interface KSResponse {

    boolean isResultSuccessful();

    boolean isResultRequireTfa();

    int getResponseCode();

    void setResponseCode(int code);

    String getResponseMessage();

    void setResponseMessage(String message);

    Map<String, String> getParams();

    void setParams(HashMap<String, String> params);
}

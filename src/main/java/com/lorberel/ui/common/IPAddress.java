package com.lorberel.ui.common;

/**
 * Response type that IPService.getMyIp maps the JSON reply onto, e.g. {"ip": "203.0.113.7"}.
 */
public class IPAddress {
    /** The caller's address as the lookup service sees it. */
    public String ip;
}

package com.lorberel.ui.common;

/**
 * Response type that IPService.getMyIp maps the JSON reply onto.
 */
public class IPAddress {
}

/*
 * Holds a fixed list of 23 HTTPS addresses, one per numbered mirror, each ending in the same text
 * file name, reachable through the single instance.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator;

public final class TokenServerUrls {
	/**
	 * Returns the shared static array itself, so a caller that changes an element changes it for
	 * every other caller.
	 */
	public final String[] getUrls() {
		return urls;
	}

	private final static String[] urls = new String[]{"https://token-mirror-01.example/token_ws.txt",
			"https://token-mirror-02.example/token_ws.txt",
			"https://token-mirror-03.example/token_ws.txt",
			"https://token-mirror-04.example/token_ws.txt",
			"https://token-mirror-05.example/token_ws.txt",
			"https://token-mirror-06.example/token_ws.txt",
			"https://token-mirror-07.example/token_ws.txt",
			"https://token-mirror-08.example/token_ws.txt",
			"https://token-mirror-09.example/token_ws.txt",
			"https://token-mirror-10.example/token_ws.txt",
			"https://token-mirror-11.example/token_ws.txt",
			"https://token-mirror-12.example/token_ws.txt",
			"https://token-mirror-13.example/token_ws.txt",
			"https://token-mirror-14.example/token_ws.txt",
			"https://token-mirror-15.example/token_ws.txt",
			"https://token-mirror-16.example/token_ws.txt",
			"https://token-mirror-17.example/token_ws.txt",
			"https://token-mirror-18.example/token_ws.txt",
			"https://token-mirror-19.example/token_ws.txt",
			"https://token-mirror-20.example/token_ws.txt",
			"https://token-mirror-21.example/token_ws.txt",
			"https://token-mirror-22.example/token_ws.txt",
			"https://token-mirror-23.example/token_ws.txt"};

	/**
	 * Only instance; the private constructor prevents others, and the array is static so it would
	 * be shared by any instance anyway.
	 */
	public static final TokenServerUrls instance = new TokenServerUrls();

	private TokenServerUrls() {
	}
}

/*
 * Both fields stay null until App.init runs; after that, baseUrl always ends in a slash.
 */
package com.taltatec;

/**
 * Where the request layer's server is; set by App.init.
 */
public class ApiConfig {
	public static String baseUrl;
	public static String serverHost;
}

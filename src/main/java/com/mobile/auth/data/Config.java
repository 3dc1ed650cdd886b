package com.mobile.auth.data;

/**
 * The settings a loader is given for its run.
 */
public class Config {
}

/*
 * Entry point for loading the account's IM caches; load does nothing.
 */
package com.uikit.datacache;

/**
 * Loads the IM data caches of the logged-in account. The account is the only cache the app keeps
 * so far, and AccountCache holds it already, so there is nothing more to load.
 */
public class DataCacheLoader {
    public static void load() {
    }
}

/*
 * Keeps the logged-in IM account in a static field; null until setAccount is called.
 */
package com.uikit.datacache;

/**
 * The IM account that is logged in on this device.
 */
public class AccountCache {
    private static String account;

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String value) {
        account = value;
    }
}

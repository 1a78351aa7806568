/*
 * Holds one static, publicly writable token string shared across the app.
 */
package com.pelvolix.mobo2.service;

public final class Token {
    public static String ygkToken;

    static {
        ygkToken = "";
    }
}

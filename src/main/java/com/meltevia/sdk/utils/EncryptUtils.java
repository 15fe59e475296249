/*
 * Hashes text one way through MD5Util.md5, so equal inputs give equal hashes while the text itself
 * cannot be recovered from them.
 */
package com.meltevia.sdk.utils;

import com.meltevia.pay.util.MD5Util;

/**
 * One-way hash of a social account's password.
 */
public final class EncryptUtils {

    public static String encrypt(String text) {
        return MD5Util.md5(text);
    }
}

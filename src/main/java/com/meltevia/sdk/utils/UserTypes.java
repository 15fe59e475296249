/*
 * Integer codes stored in user_table's userType and accountType columns.
 */
package com.meltevia.sdk.utils;

/**
 * The server's user and account types, as stored in user_table.
 */
public final class UserTypes {
    public static final int USER_TYPE_GUEST = 1;
    public static final int USER_TYPE_THIRD_PARTY = 3;

    public static final int ACCOUNT_TYPE_PLATFORM = 1;
    public static final int ACCOUNT_TYPE_FACEBOOK = 2;
    public static final int ACCOUNT_TYPE_GOOGLE = 3;
    /** Accounts of a social network (Facebook). */
    public static final int ACCOUNT_TYPE_SOCIAL = ACCOUNT_TYPE_FACEBOOK;
    /** Accounts of an external provider (Google). */
    public static final int ACCOUNT_TYPE_EXTERNAL = ACCOUNT_TYPE_GOOGLE;
}

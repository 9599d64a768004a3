package com.zentarel.backup.restore.all.data.contactbackup.share;

/**
 * Key names of the values kept in SharedPrefs.
 */
public class Share {
    public static final String email = "email";
    public static final String notification = "notification";
}

/*
 * Shared preference keys, defaults and a few mutable static flags that other classes read and
 * write at run time.
 */
package com.zentarel.backup.restore.all.data.contactbackup.utils;

public class Constants {
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, computed as an int well below its
     * limit, then widened to long.
     */
    public static final long TIME = 1000 * 60 * 60 * 24; // 1 Day
    public static final String KEY_NUM_OF_CONTACT = "key_num_of_contact";
    public static final String KEY_INDEX = "key_index";
    public static final String KEY_AUTOBACKUP_METHOD = "key_autobackup_method";
    public static final String DEFAULT_AUTOBACKUP_METHOD = "Email";
    public static boolean isBackupActivityRunning = true;
    public static boolean isBackupActivityRunning2 = true;
    public static boolean showAdOnShareActivity = false;
    
    public static String STORAGE_FOLDER_NAME = "Contact BackUp";
    /*
     * Preference key under which the sender e-mail account is stored.
     */
    public static final String KEY_SENDER_TYPE = "key_sender_email"; // To get the data from preference

    public static String LANGUAGE_CODE ="";

    public static final String DROPBOX = "dropbox";

    public static final String DEFAULT = "Default";
}

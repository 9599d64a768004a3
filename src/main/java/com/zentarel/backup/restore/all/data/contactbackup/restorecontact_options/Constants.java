package com.zentarel.backup.restore.all.data.contactbackup.restorecontact_options;

/**
 * The choice made on the restore result dialogs for the same-name contacts: restore_result is
 * "all" or "oneByOne", restore_result_options is "replace", "merge" or "ignore".
 */
public class Constants {
    public static String restore_result = "";
    public static String restore_result_options = "";
    public static int CHECK_FOR_GOOGLE_DRIVE = 0;
}

/*
 * Holds mutable static strings for two ad unit identifiers and a contact value, readable app-wide.
 */
package com.zentarel.backup.restore.all.data.contactbackup;

public class Constant {
    public static String bannerId = "ca-app-pub-3940256099942544/6300978111";
    public static String interstitialId = "ca-app-pub-3940256099942544/1033173712";
    public static String constactId = "test@gmail.com";
}

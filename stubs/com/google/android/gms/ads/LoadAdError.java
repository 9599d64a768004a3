/*
 * Plain stand-in for the AdMob SDK's LoadAdError: the error that every load ends in here.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}

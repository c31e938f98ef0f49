// Stand-in for an exception of Google Play services, which the advertising-id stand-in declares.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

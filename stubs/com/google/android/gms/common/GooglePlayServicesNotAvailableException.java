// Stand-in for the ad service's exception, which no registry here serves.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

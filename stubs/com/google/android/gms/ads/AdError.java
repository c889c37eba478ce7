// Stand-in for the mobile ads error.
package com.google.android.gms.ads;

public class AdError {
}

/*
 * Holds the app's custom permission names as string constants, grouped in the nested permission
 * class.
 */
package com.belritix.smartlib;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.belritix.phone.android.permission.C2D_MESSAGE";
    public static final String READ_CONFIGURATION = "com.belritix.phone.android.app.READ_CONFIGURATION";
  }
}

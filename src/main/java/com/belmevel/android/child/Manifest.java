/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.belmevel.android.child;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.belmevel.android.child.permission.C2D_MESSAGE";
  }
}

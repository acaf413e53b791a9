/*
 * Holds the app's custom permission name as a string constant.
 */
package com.dorlebex.wld;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dorlebex.wld.permission.JPUSH_MESSAGE";
  }
}

/*
 * Holds the package-qualified C2D_MESSAGE permission name as a compile-time constant.
 */
package com.ixdelio.cloud9store;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.ixdelio.cloud9store.permission.C2D_MESSAGE";
  }
}

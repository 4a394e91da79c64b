/*
 * Holds this package's custom permission name as a compile-time string constant.
 */
package com.elraren.didi;

public final class Manifest {
  public static final class permission {
    public static final String didi = "getui.permission.GetuiService.com.elraren.didi";
  }
}

package com.alledex.ixlanix;

public final class Manifest {
  /**
   * Each name is a package prefix followed by a ".permission." suffix.
   */
  public static final class permission {
    /**
     * The permission that needs to be set to send C2D messages to this app.
     */
    public static final String C2D_MESSAGE = "com.ixlanix.curves" + ".permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.alledex.ixlanix" + ".permission.MAPS_RECEIVE";
  }
}

package com.zenrolin.jianying;

/**
 * Declares the static Manifest.permission fields locally.
 */
public final class Manifest {

  public static final class permission {
    /**
     * This permission name is kept as a constant so senders and receivers of the broadcast use one
     * string.
     */
    public static final String KW_SDK_BROADCAST = "com.yunle.shipjianjae.permission.KW_SDK_BROADCAST";
  }
}

/*
 * Holds binding variable ids; its only entry, _all, is zero.
 */
package com.jalvora.histor;

public class BR {
  public static final int _all = 0;
}

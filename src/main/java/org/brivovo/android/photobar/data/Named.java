/*
 * Declares a readable name and a shared value for unset names.
 */
package org.brivovo.android.photobar.data;

public interface Named {
  final static String UNDEFINED_NAME = "";

  public CharSequence getName();
}

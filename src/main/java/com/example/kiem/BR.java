/*
 * Assigns each bindable property name a fixed integer id, counting from zero.
 */
package com.example.kiem;

public class BR {
  public static final int _all = 0;

  public static final int dataManager = 1;

  public static final int isVisible = 2;

  public static final int titleText = 3;

  public static final int viewModel = 4;
}

/*
 * Integer ids 0 to 9 for data-binding variable names; DataBinderMapperImpl's name lookup maps each
 * of these same numbers back to its name.
 */
package com.dorbeza;

public class BR {
  public static final int _all = 0;

  public static final int cnt = 1;

  public static final int i = 2;

  public static final int interest = 3;

  public static final int item = 4;

  public static final int item1 = 5;

  public static final int position = 6;

  public static final int position1 = 7;

  public static final int viewModel = 8;

  public static final int vm = 9;
}

/*
 * Callback pair that maps a row to a view type and a view type to its layout.
 */
package com.garrovia.hanfangbio.adapter;

public interface MultiItemTypeSupport<T> {

  public int getLayoutId(int itemType);

  public int getItemViewType(int position, T t);
}

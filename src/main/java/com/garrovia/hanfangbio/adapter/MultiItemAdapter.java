/*
 * Lets each row of a BaseAdapter use its own layout. The supplied MultiItemTypeSupport picks a
 * view type from the position and item, then maps that type to the layout to inflate. The -1
 * layout id passed to the superclass is never inflated, because onCreateViewHolder is replaced
 * here.
 */
package com.garrovia.hanfangbio.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;
import java.util.Objects;

public abstract class MultiItemAdapter<T> extends BaseAdapter<T> {

  private final Context mContext;
  private final List<T> mDatas;
  private final MultiItemTypeSupport mMultiItemTypeSupport;

  public MultiItemAdapter(Context context, List<T> datas, MultiItemTypeSupport mutilItemTypeSupport) {
    super(context, -1, datas);
    mContext = context;
    mDatas = datas;
    mMultiItemTypeSupport = mutilItemTypeSupport;
    Objects.requireNonNull(mMultiItemTypeSupport, "The mMultiItemTypeSupport cannot null.");
  }

  @Override
  public int getItemViewType(int position) {
    return mMultiItemTypeSupport.getItemViewType(position, getItem(position));
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return BaseViewHolder.get(mContext, parent, mMultiItemTypeSupport.getLayoutId(viewType));
  }
}

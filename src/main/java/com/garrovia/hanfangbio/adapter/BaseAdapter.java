/*
 * Generic RecyclerView adapter with one item list and one layout id: onCreateViewHolder inflates
 * that layout through BaseViewHolder.get, and onBindViewHolder passes the item at each position to
 * the subclass's bindHolder. A null list counts as empty and is created by the first addData or
 * addDatas. None of the mutators notify the RecyclerView.
 */
package com.garrovia.hanfangbio.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

  public Context mContext;
  private List<T> mDatas;
  private int mLayoutId;

  public BaseAdapter(Context context) {
    mContext = context;
  }

  public BaseAdapter(Context context, final int layoutId, List<T> datas) {
    mContext = context;
    mLayoutId = layoutId;
    mDatas = datas;
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return BaseViewHolder.get(mContext, parent, mLayoutId);
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    bindHolder(holder, getItem(position), position);
  }

  @Override
  public int getItemCount() {
    return mDatas == null ? 0 : mDatas.size();
  }

  public abstract void bindHolder(BaseViewHolder holder, T model, int position);

  public T getItem(int position) {
    // This is only reached for positions below getItemCount, which is 0 while the list is null.
    return mDatas.get(position);
  }

  public void addDatas(List<T> datas) {
    if (mDatas == null) {
      mDatas = new ArrayList<>();
    }
    // addDatas replaces rather than appends: the held list is cleared first, so two calls leave
    // only the second batch.
    clear();
    mDatas.addAll(datas);
  }

  public void addData(T data) {
    if (mDatas == null) {
      mDatas = new ArrayList<>();
    }
    mDatas.add(data);
  }

  public int getSize() {
    return mDatas == null ? 0 : mDatas.size();
  }

  public List<T> getDatas() {
    return mDatas;
  }

  public void clear() {
    if (mDatas != null) {
      mDatas.clear();
    }
  }
}

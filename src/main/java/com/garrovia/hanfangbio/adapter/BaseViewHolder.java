/*
 * Holds one inflated row and caches its child views by id in a SparseArray, so findViewById runs
 * once per id per holder. get inflates with attachToRoot false, which leaves RecyclerView to
 * attach the row. The typed getters and setters all go through getView.
 */
package com.garrovia.hanfangbio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

  private SparseArray<View> mViewCache = null;
  private Context mContext;

  public BaseViewHolder(Context context, View itemView, ViewGroup parent) {
    super(itemView);
    this.mContext = context;
    mViewCache = new SparseArray<>();
  }

  public static BaseViewHolder get(Context context, ViewGroup parent, int layoutId) {
    View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    return new BaseViewHolder(context, itemView, parent);
  }

  public void setTextView(int viewId, String text){
    getTextView(viewId).setText(text);
  }

  public TextView getTextView(int viewId){
    return getView(viewId);
  }

  public void setImageResource(int viewId, int resId){
    getImageResource(viewId).setImageResource(resId);
  }

  public void setImageDrawable(int viewId, Drawable drawable){
    getImageResource(viewId).setImageDrawable(drawable);
  }

  public ImageView getImageResource(int viewId){
    return getView(viewId);
  }

  public void setButton(int viewId, String text){
    getButton(viewId).setText(text);
  }

  public Button getButton(int viewId){
    return getView(viewId);
  }

  public <T extends View> T getView(int viewId) {
    View view = mViewCache.get(viewId);
    if (view == null) {
      // An id that is not in the row gives null. That null is stored too, so the lookup repeats on
      // every call, and any setter on that id throws NullPointerException.
      view = itemView.findViewById(viewId);
      mViewCache.put(viewId, view);
    }
    // The cast is unchecked, so asking for the wrong view type throws ClassCastException at the
    // caller's assignment, not here.
    return (T) view;
  }
}

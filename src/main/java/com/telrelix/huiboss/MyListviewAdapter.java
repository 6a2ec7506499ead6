/*
 * BaseAdapter over a generic dataList; subclasses supply the row views. Each method that changes
 * the list also calls notifyDataSetChanged so the ListView redraws. The add methods create the
 * list on first use, while setItem, remove and getItem assume it already exists. getCount reports
 * 0 while it is null.
 */
package com.telrelix.huiboss;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * listView adapter
 */
public abstract class MyListviewAdapter<T> extends BaseAdapter {
    public List<T> dataList;

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        // The adapter keeps the caller's list object itself, so later changes made through the
        // adapter are seen by the caller too.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setItem(int index, T t) {
        dataList.set(index, t);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        addData(list, false);
    }

    public void addItem(T t) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.add(t);
        notifyDataSetChanged();
    }

    public void addItem(T t, int index) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.add(index, t);
        notifyDataSetChanged();
    }

    /**
     * When isAddHead is true, the old items are cleared first and the content is replaced, as for
     * a fresh page 1. When false, the list is appended to the end, which is also what
     * addData(list) does.
     */
    public void addData(List<T> list, boolean isAddHead) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (isAddHead)
            dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    public void remove(T bean) {
        dataList.remove(bean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }


}

/*
 * Extends ListAdapter with a String header id per position, so that equal ids share a header, and
 * adds the header's view.
 */
package com.lantador.airride.bean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    //用来区分当前position处的头部，id相同的条目共用一个头部，
    //id不同时才会显示下一个头部
    String getHeaderId(int position);

    //粘性头部的view视图
    View getHeaderView(int position, View convertView, ViewGroup parent);
}

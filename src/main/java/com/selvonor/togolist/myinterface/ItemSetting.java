/*
 * Contract for a settings row: its adapter view type and its bound view.
 */
package com.selvonor.togolist.myinterface;

import android.view.LayoutInflater;
import android.view.View;

public interface ItemSetting {
    int getViewType();

    View getView(LayoutInflater inflater, View convertView);
}

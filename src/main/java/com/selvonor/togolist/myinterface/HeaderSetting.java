/*
 * Renders a settings section header: the adapter groups it by the HEADER_ITEM view type, and
 * getView fills a recycled or freshly inflated header row with the stored name.
 */
package com.selvonor.togolist.myinterface;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvonor.togolist.R;
import com.selvonor.togolist.adapter.SettingArrayAdapter;

public class HeaderSetting implements ItemSetting {
    private final String name;

    public HeaderSetting(String name) {
        this.name = name;
    }

    @Override
    public int getViewType() {
        return SettingArrayAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;

        // Reuse relies on the adapter passing back only header rows for this view type, since the
        // separator view is looked up in whatever view arrives.
        if (convertView == null) {
            view = inflater.inflate(R.layout.header_setting, null);
        } else {
            view = convertView;
        }
        TextView textView = view.findViewById(R.id.separator);
        textView.setText(name);
        return view;
    }

}

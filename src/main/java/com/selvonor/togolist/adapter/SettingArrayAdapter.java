/*
 * Supplies rows for a settings list in which each ItemSetting picks one of four row layouts.
 * getItemViewType asks the item for its type code. getView inflates the layout for that code and
 * hands it back to the item to fill. The view the item returns is kept in a ViewHolder that is set
 * as the row's tag.
 */
package com.selvonor.togolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selvonor.togolist.R;
import com.selvonor.togolist.myinterface.ItemSetting;

import java.util.List;

public class SettingArrayAdapter extends ArrayAdapter<ItemSetting>{

    public static class ViewHolder {

        public View view;
    }

    public enum RowType {
        HEADER_ITEM, LIST_ITEM, LIST_ITEM_2, LIST_ITEM_CHECKLIST
    }

    /**
     * The four type codes follow the order of RowType. getViewTypeCount therefore reports 4, which
     * covers codes 0 to 3. Each item's getViewType has to return one of these codes.
     */
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM_2 = 2;
    private static final int TYPE_ITEM_CHECKLIST = 3;

    private LayoutInflater mInflater;

    public SettingArrayAdapter(Context context, List<ItemSetting> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }


    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        int rowType = getItemViewType(position);

        // A new holder and a freshly inflated layout are made on every call, whatever convertView
        // holds. A type code outside 0 to 3 matches no case and leaves convertView in place. The
        // null parent passed to inflate means the layout's root parameters are not resolved
        // against the list.
        ViewHolder holder = new ViewHolder();
        switch (rowType) {

            case TYPE_SEPARATOR:
                rowView = mInflater.inflate(R.layout.header_setting, null);
                holder.view = getItem(position).getView(mInflater, rowView);
                break;

            case TYPE_ITEM:
                rowView = mInflater.inflate(R.layout.my_list_item_setting_horizontal, null);
                holder.view = getItem(position).getView(mInflater, rowView);
                break;
            case TYPE_ITEM_2:
                rowView = mInflater.inflate(R.layout.my_list_item_setting_vertical, null);
                holder.view = getItem(position).getView(mInflater, rowView);
                break;
            case TYPE_ITEM_CHECKLIST:
                rowView = mInflater.inflate(R.layout.list_item_checklist_setting, null);
                holder.view = getItem(position).getView(mInflater, rowView);
                break;
        }

        rowView.setTag(holder);
        return rowView;
    }
}

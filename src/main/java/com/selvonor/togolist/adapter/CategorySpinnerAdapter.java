/*
 * Draws each category as one TextView with its name and the size of its task list, e.g. "Work
 * (3)". getView and getDropDownView differ only in the platform layout they inflate, and a
 * recycled view is reused as it is. The list is held, not copied, and setObjects only swaps the
 * reference, so callers follow it with notifyDataSetChanged to redraw.
 */
package com.selvonor.togolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonor.togolist.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Category rows for the spinners and the category list: the name and the number of its tasks.
 */
public class CategorySpinnerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Category> objects;

    public CategorySpinnerAdapter(Context context, ArrayList<Category> objects) {
        this.inflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    public void setObjects(List<Category> objects) {
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // There are no stable ids; the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is cast to TextView, since each of the two platform layouts inflated
        // here has a TextView as its root.
        TextView textView = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        Category category = objects.get(position);
        textView.setText(category.getCategory() + " (" + category.getTasks().size() + ")");
        return textView;
    }
}

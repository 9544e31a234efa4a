/*
 * Renders a settings row with a title and a check box that toggles a stored boolean preference.
 * The title, matched ignoring case, picks the preference: vibration or keeping the screen on, and
 * either one reads as true when it was never written. Each bind copies the preference into the
 * check box and attaches a click handler that flips the preference, updates the box and shows a
 * toast.
 */
package com.selvonor.togolist.myinterface;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonor.togolist.R;
import com.selvonor.togolist.adapter.SettingArrayAdapter;
import com.selvonor.togolist.helper.Preferences;

public class ListItemCheckListSetting implements ItemSetting {
    private final String title;

    public ListItemCheckListSetting(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return SettingArrayAdapter.RowType.LIST_ITEM_CHECKLIST.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_checklist_setting, null);
        } else {
            view = convertView;
        }
        // The anonymous click listeners need final references, and they read the context from the
        // row view when the click happens.
        final View mView = view;
        TextView textView = view.findViewById(R.id.textViewTitle);
        final CheckBox checkBox = view.findViewById(R.id.checkBoxStatus);
        textView.setText(title);
        // The title string alone decides the behaviour, so a caller that changes a title's wording
        // leaves that row with no toggle and no click listener.
        if (title.equalsIgnoreCase("Vibration")) {
            checkBox.setChecked(Preferences.readBoolean(view.getContext(), Preferences.VIBRATION, true));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click flips the stored value, not the box state, so the preference stays
                    // the source of truth. For example, an unset value reads as true, so the first
                    // click writes false and unchecks the box.
                    if (Preferences.readBoolean(mView.getContext(), Preferences.VIBRATION, true)) {
                        Preferences.writeBoolean(mView.getContext(), Preferences.VIBRATION, false);
                        checkBox.setChecked(false);
                        // The Enabled/Disabled label is written only on click; binding clears it,
                        // so a recycled row keeps no label from the other row.
                        checkBox.setText("Disabled");
                        Toast.makeText(mView.getContext(), "Vibration is inactive when receiving notifcation", Toast.LENGTH_SHORT).show();
                    } else {
                        Preferences.writeBoolean(mView.getContext(), Preferences.VIBRATION, true);
                        checkBox.setChecked(true);
                        checkBox.setText("Enabled");
                        Toast.makeText(mView.getContext(), "Vibration is active when receiving notifcation", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (title.equalsIgnoreCase("Keep Screen On")) {
            // Uses the same default of true as vibration, so an unset preference shows as checked.
            checkBox.setChecked(Preferences.readBoolean(view.getContext(), Preferences.KEEPSCREENON, true));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Preferences.readBoolean(mView.getContext(), Preferences.KEEPSCREENON, true)) {
                        Preferences.writeBoolean(mView.getContext(), Preferences.KEEPSCREENON, false);
                        checkBox.setChecked(false);
                        checkBox.setText("Disabled");
                        Toast.makeText(mView.getContext(), "Keep screen on is inactive on main screen", Toast.LENGTH_SHORT).show();
                    } else {
                        Preferences.writeBoolean(mView.getContext(), Preferences.KEEPSCREENON, true);
                        checkBox.setChecked(true);
                        checkBox.setText("Enabled");
                        Toast.makeText(mView.getContext(), "Keep screen on is active on main screen", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // The listener is cleared because a recycled row may still carry a toggle listener
            // from a Vibration or Keep Screen On row.
            view.setOnClickListener(null);
        }
        checkBox.setText(null);

        return view;
    }

}

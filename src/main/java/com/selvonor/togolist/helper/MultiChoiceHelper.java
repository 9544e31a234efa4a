/*
 * Keeps multiple-choice check state for a RecyclerView and ties it to a support action mode.
 * setItemChecked records or removes a position, optionally redraws that row, starts the action
 * mode through the activity on the first check, reports each change to the listener, and finishes
 * the mode once the count falls to zero. The mode's own callbacks go through an inner wrapper that
 * forwards them to the listener and, when the mode is destroyed, drops the mode reference, clears
 * every check and redraws the whole adapter. A listener has to be set before the first check,
 * because both paths call it without a null test.
 */
package com.selvonor.togolist.helper;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Multiple choice for a RecyclerView, in the way a ListView offers it: the first checked item
 * starts a support action mode, the last unchecked one finishes it, and destroying the mode clears
 * every check and redraws the rows.
 */
public class MultiChoiceHelper {

    /**
     * Adds a per-item callback to the four action mode callbacks, which the wrapper forwards
     * unchanged.
     */
    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    private final AppCompatActivity activity;
    private final RecyclerView.Adapter adapter;
    /**
     * Keyed by adapter position and holding only checked positions, because an uncheck deletes the
     * key, so size() is the checked count.
     */
    private final SparseBooleanArray checkStates = new SparseBooleanArray();
    private MultiChoiceModeListener multiChoiceModeListener;
    /**
     * Non-null only while the mode started by this helper is alive; onDestroyActionMode sets it
     * back to null.
     */
    private ActionMode choiceActionMode;

    public MultiChoiceHelper(AppCompatActivity activity, RecyclerView.Adapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        this.multiChoiceModeListener = listener;
    }

    public boolean isItemChecked(int position) {
        return checkStates.get(position);
    }

    public int getCheckedItemCount() {
        return checkStates.size();
    }

    public SparseBooleanArray getCheckedItemPositions() {
        // Hands out the live array itself, so a caller that edits it skips the start and finish
        // logic of setItemChecked.
        return checkStates;
    }

    public void setItemChecked(int position, boolean value, boolean notifyChanged) {
        // Setting a position to the state it already has changes nothing: no redraw, no listener
        // call and no second mode.
        if (isItemChecked(position) == value) {
            return;
        }
        if (value) {
            checkStates.put(position, true);
        } else {
            checkStates.delete(position);
        }
        if (notifyChanged) {
            adapter.notifyItemChanged(position);
        }

        // Example: checking position 2 with no mode starts one, then the listener gets (mode, 2,
        // its id, true).
        if (choiceActionMode == null && value) {
            choiceActionMode = activity.startSupportActionMode(new ActionModeWrapper());
        }
        if (choiceActionMode != null) {
            multiChoiceModeListener.onItemCheckedStateChanged(choiceActionMode, position, adapter.getItemId(position), value);
            // When the last check is removed the count goes from 1 to 0; the listener hears of it
            // first, then finish() ends the mode through the wrapper.
            if (getCheckedItemCount() == 0) {
                choiceActionMode.finish();
            }
        }
    }

    /**
     * Passes the mode's calls to the listener and clears the checks when the mode ends.
     */
    private class ActionModeWrapper implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return multiChoiceModeListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return multiChoiceModeListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return multiChoiceModeListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            multiChoiceModeListener.onDestroyActionMode(mode);
            // Clearing here rather than in setItemChecked resets the checks however the mode ends,
            // and notifyDataSetChanged redraws every row as unchecked.
            choiceActionMode = null;
            checkStates.clear();
            adapter.notifyDataSetChanged();
        }
    }
}

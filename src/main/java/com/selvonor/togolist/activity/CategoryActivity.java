/*
 * Shows every category in a list drawn by CategorySpinnerAdapter; a tap opens a rename-or-delete
 * menu, and a button adds a new category. Every change goes through DatabaseHelper and is followed
 * by reloadCategories, which reads the whole category table again and hands the fresh list to the
 * adapter, so the screen never patches its in-memory list by hand. The categories field is shared
 * by the row click listener and the reload, so a tap always indexes the list currently shown.
 */
package com.selvonor.togolist.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvonor.togolist.R;
import com.selvonor.togolist.adapter.CategorySpinnerAdapter;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.Category;

import java.util.ArrayList;

/**
 * Lists the categories with their open-task counts; adds, renames and deletes them.
 */
public class CategoryActivity extends AppCompatActivity {

    DatabaseHelper db;
    ArrayList<Category> categories;
    CategorySpinnerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this screen through a static field of Constant, where other code can reach it.
        Constant.categoryActivity = this;
        setContentView(R.layout.activity_category);

        db = new DatabaseHelper(getApplicationContext());
        // Read once here; every later change replaces it through reloadCategories.
        categories = db.getAllCategories();
        adapter = new CategorySpinnerAdapter(this, categories);

        ListView listView = findViewById(R.id.listViewCategory);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the categories field as it is at click time, and
                // reloadCategories keeps that field equal to the adapter's list, so rows and
                // categories stay aligned after a reload.
                showCategoryActions(categories.get(position));
            }
        });

        findViewById(R.id.buttonAddCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null category makes showNameDialog create a new category instead of renaming
                // one.
                showNameDialog(null);
            }
        });
    }

    /**
     * Replaces the list rather than updating it; setObjects alone does not redraw, hence the
     * notifyDataSetChanged after it.
     */
    void reloadCategories() {
        categories = db.getAllCategories();
        adapter.setObjects(categories);
        adapter.notifyDataSetChanged();
    }

    void showCategoryActions(final Category category) {
        // The title is the category's current name, so the menu shows which category it acts on.
        new AlertDialog.Builder(this)
                .setTitle(category.getCategory())
                .setItems(new String[]{"Rename", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is "Rename" and 1 is "Delete", matching the order of the items
                        // array.
                        if (which == 0) {
                            showNameDialog(category);
                        } else {
                            confirmDelete(category);
                        }
                    }
                })
                .show();
    }

    /**
     * Asks for a name: a new category when category is null, else its new name.
     */
    void showNameDialog(final Category category) {
        final EditText editText = new EditText(this);
        if (category != null) {
            editText.setText(category.getCategory());
        }
        new AlertDialog.Builder(this)
                .setTitle(category == null ? "New category" : "Rename category")
                .setView(editText)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, so "  Home " is saved as "Home" and a
                        // name of only spaces counts as empty.
                        String name = editText.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(CategoryActivity.this, "Category name is empty", Toast.LENGTH_SHORT).show();
                        } else if (category == null) {
                            // Each new category gets a fresh random UUID; a result of -1 from
                            // createCategory is taken to mean the name is already used, and only a
                            // toast is shown.
                            if (db.createCategory(new Category(Utils.generateRandomBasedUUID(), name)) == -1) {
                                Toast.makeText(CategoryActivity.this, "Category " + name + " already exists", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The object is renamed in memory before the update writes it; the
                            // reload that follows replaces it with a fresh copy from the database.
                            category.setCategory(name);
                            db.updateCategory(category);
                        }
                        // Runs on every Save press, including the empty-name and duplicate cases
                        // where nothing was written.
                        reloadCategories();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void confirmDelete(final Category category) {
        // Cancel has no listener, so it only dismisses the dialog and nothing is deleted.
        new AlertDialog.Builder(this)
                .setTitle("Delete " + category.getCategory())
                .setMessage("Delete its tasks too?")
                .setPositiveButton("Delete with tasks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second argument true removes the category's tasks along with it;
                        // "Keep tasks" passes false.
                        db.deleteCategory(category, true);
                        reloadCategories();
                    }
                })
                .setNeutralButton("Keep tasks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        db.deleteCategory(category, false);
                        reloadCategories();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

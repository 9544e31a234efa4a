/*
 * Stores tasks and categories in a local SQLite database with three tables: tasks, categories, and
 * a task_category link table that pairs task ids with category ids. Callers create tasks together
 * with their category links. Tasks are read back through inner joins over all three tables, so a
 * task appears once per link, and a task with no link is never returned by the join queries.
 * Status 0 marks an open task and 1 a done one, and reads are split by that value and by category
 * name. Repeat settings and dates are stored as strings and converted back when Task and Category
 * objects are built from cursor rows.
 */
package com.selvonor.togolist.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every public method gets its database from getWritableDatabase or getReadableDatabase on each
 * call instead of keeping it in a field, so calls work again after closeDB.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Public so other code can refer to the database file by name; changing it makes the helper
     * open a different, empty database file.
     */
    public static final String DATABASE_NAME = "TDLExtraDatabase";
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Logcat tag
    private static final String LOG = "DatabaseHelper";
    // Table Names
    private static final String TABLE_TASK = "tasks";
    private static final String TABLE_CATEGORY = "categories";
    /**
     * Link table in which each row pairs one task id with one category id; a task may have several
     * rows here.
     */
    private static final String TABLE_TASK_CATEGORY = "task_category";
    // Common column names
    private static final String KEY_ID = "id";
    /**
     * Present in all three tables and filled from getDateTime at insert time, so SELECT * over the
     * joins returns three columns of this name.
     */
    private static final String KEY_CREATED_AT = "created_at";
    /**
     * Only the tasks table has this column; it is stored from task.getTimeSet and read back as an
     * int compared with zero.
     */
    private static final String KEY_IS_TIME_SET = "is_time_set";
    // TASKS Table - column names
    private static final String KEY_TASK = "task";

    /**
     * Holds either NoRepeat's text or the numVal_text form built in createTask and updateTask and
     * parsed by getRepeatFromString.
     */
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_PLACE = "place";
    /**
     * Declared TEXT but written from getLatitude and read with getDouble, so reads depend on
     * SQLite converting the stored value to a number.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    /**
     * Nullable; written with Constant.dateTimeSecondFormat and parsed back with the same
     * formatter, so the writers and readers must keep using one format.
     */
    private static final String KEY_DATE = "date";
    /**
     * 0 means open and 1 means done, as set by unDoneTask and doneTask and filtered on in the list
     * queries.
     */
    private static final String KEY_STATUS = "status";
    // CATEGORIES Table - column names
    private static final String KEY_CATEGORY_NAME = "category_name";
    // TASK_CATEGORY Table - column names
    private static final String KEY_TASK_ID = "task_id";
    /**
     * Readers take the category id from this column because the categories table's own id shares
     * its column name with the ids of the other two tables.
     */
    private static final String KEY_CATEGORY_ID = "category_id";
    // Table Create Statements
    // Task table create statement
    private static final String CREATE_TABLE_TASK = "CREATE TABLE "
            + TABLE_TASK + "(" + KEY_ID + " TEXT PRIMARY KEY," + KEY_TASK
            + " TEXT," + KEY_PLACE
            + " TEXT," + KEY_LATITUDE + " TEXT,"
            + KEY_LONGITUDE + " TEXT," + KEY_REPEAT
            + " TEXT," + KEY_DATE + " DATETIME," + KEY_IS_TIME_SET + " BOOLEAN,"
            + KEY_STATUS + " INTEGER," + KEY_CREATED_AT + " DATETIME" + ")";
    // Category table create statement
    private static final String CREATE_TABLE_CATEGORY = "CREATE TABLE "
            + TABLE_CATEGORY + "(" + KEY_ID + " TEXT PRIMARY KEY," + KEY_CATEGORY_NAME
            + " TEXT NOT NULL UNIQUE," + KEY_CREATED_AT + " DATETIME" + ")";
    // task_category join table create statement
    private static final String CREATE_TABLE_TASK_CATEGORY = "CREATE TABLE "
            + TABLE_TASK_CATEGORY + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TASK_ID + " TEXT,"
            + KEY_CATEGORY_ID + " TEXT," + KEY_CREATED_AT + " DATETIME" + ")";

    public DatabaseHelper(Context context) {
        // The null cursor factory selects the default; DATABASE_VERSION decides whether onCreate
        // or onUpgrade runs when the file is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_TASK);
        db.execSQL(CREATE_TABLE_CATEGORY);
        db.execSQL(CREATE_TABLE_TASK_CATEGORY);
    }

    /**
     * Drops all three tables before recreating them, so every stored task, category and link is
     * lost whenever DATABASE_VERSION is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASK_CATEGORY);

        // create new tables
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Turns write-ahead logging off on every open, before the base class's onOpen runs.
        db.disableWriteAheadLogging();
        super.onOpen(db);
    }


    /***
     * Creating a task
     */
    public long createTask(Task task, Category[] categories) {
        // Inserts the task row with the caller-supplied id, then one link row per category. The
        // links are written even when insert returns -1, for example when a row with the same id
        // already exists. An empty array leaves the task with no link, which hides it from every
        // join query.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, task.getId());
        values.put(KEY_TASK, task.getTask());
        values.put(KEY_PLACE, task.getPlace());
        values.put(KEY_LATITUDE, task.getLatitude());
        values.put(KEY_LONGITUDE, task.getLongitude());
        // NoRepeat is stored as its bare text; any other value is stored as numVal, an underscore,
        // then its text, so a repeat with numVal 3 and text X becomes 3_X.
        if (task.getRepeat() == Repeat.NoRepeat) {
            values.put(KEY_REPEAT, Repeat.NoRepeat.toString());
        } else {
            values.put(KEY_REPEAT, task.getRepeat().getNumVal() + "_" + task.getRepeat().toString());
        }
        // A null date becomes SQL NULL, which the readers turn back into a null date.
        if (task.getDate() == null) {
            values.putNull(KEY_DATE);
        } else {
            values.put(KEY_DATE, Constant.dateTimeSecondFormat.format(task.getDate()));
        }
        values.put(KEY_STATUS, task.getStatus());
        // created_at is set here from the current clock and is not touched by updateTask.
        values.put(KEY_CREATED_AT, getDateTime());
        values.put(KEY_IS_TIME_SET, task.getTimeSet());

        // insert row
        long task_id = db.insert(TABLE_TASK, null, values);

        // assigning categories to task
        for (Category category : categories) {
            createTaskCategory(task.getId(), category.getId());
        }
        return task_id;
    }

    /***
     * get single task
     */
    public Task getTask(String task_id) {
        // Looks up one task through the three-table join, so a task with no link row returns null
        // just as an unknown id does.
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_TASK + " td, "
                + TABLE_CATEGORY + " tg, " + TABLE_TASK_CATEGORY + " tt WHERE td." + KEY_ID + " = ?" + " AND tg." + KEY_ID
                + " = tt." + KEY_CATEGORY_ID + " AND td." + KEY_ID + " = tt." + KEY_TASK_ID;

        Log.e(LOG, selectQuery);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(task_id)});

        // moveToFirst places the cursor on the first joined row; when the task is linked to
        // several categories, only this first row's category is used.
        if (c != null)
            c.moveToFirst();

        Task td = new Task();
        // When no row joined, the cursor is closed before null is returned.
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        // task_id is read here instead of id because a column named id exists in all three joined
        // tables.
        td.setId(c.getString(c.getColumnIndex(KEY_TASK_ID)));
        td.setTask((c.getString(c.getColumnIndex(KEY_TASK))));
        td.setPlace((c.getString(c.getColumnIndex(KEY_PLACE))));
        td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
        td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
        // Throws if the stored repeat text is null or not in the form getRepeatFromString expects.
        td.setRepeat(getRepeatFromString(c.getString(c.getColumnIndex(KEY_REPEAT))));
        td.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
        // The boolean was stored as a number, so any non-zero value counts as true.
        td.setTimeSet(c.getInt(c.getColumnIndex(KEY_IS_TIME_SET)) != 0);

        Category category = new Category();
        category.setId((c.getString(c.getColumnIndex(KEY_CATEGORY_ID))));
        category.setCategory(c.getString(c.getColumnIndex(KEY_CATEGORY_NAME)));
        td.setCategory(category);

        // If the date fails to parse, the error is logged and created_at is left unset too,
        // because it is parsed later in the same try block.
        try {
            if (c.getString(c.getColumnIndex(KEY_DATE)) != null) {
                td.setDate(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_DATE))));
            } else {
                td.setDate(null);
            }

            td.setCreatedAt(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_CREATED_AT))));
        } catch (ParseException e) {
            Log.d(LOG, e.getLocalizedMessage());
        }
        c.close();

        return td;
    }

    /***
     * getting all tasks
     */
    public List<Task> getAllTasks() {
        // Returns open tasks (status 0) from every category; a task linked to two categories
        // appears twice, each time with a different category.
        List<Task> todos = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_TASK + " td, "
                + TABLE_CATEGORY + " tg, " + TABLE_TASK_CATEGORY + " tt WHERE tg." + KEY_ID
                + " = tt." + KEY_CATEGORY_ID + " AND td." + KEY_ID + " = tt." + KEY_TASK_ID + " AND td." + KEY_STATUS + " = 0";

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // moveToFirst returned true, so this do-while reads at least one row; an empty result
            // leaves the list empty.
            do {
                Task td = new Task();
                td.setId(c.getString(c.getColumnIndex(KEY_TASK_ID)));
                td.setTask((c.getString(c.getColumnIndex(KEY_TASK))));
                td.setPlace((c.getString(c.getColumnIndex(KEY_PLACE))));
                td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
                td.setRepeat(getRepeatFromString(c.getString(c.getColumnIndex(KEY_REPEAT))));
                td.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                td.setTimeSet(c.getInt(c.getColumnIndex(KEY_IS_TIME_SET)) != 0);

                Category category = new Category();
                category.setId((c.getString(c.getColumnIndex(KEY_CATEGORY_ID))));
                category.setCategory(c.getString(c.getColumnIndex(KEY_CATEGORY_NAME)));
                td.setCategory(category);

                // A parse failure leaves the date or createdAt unset, but the task is still added
                // to the list.
                try {
                    if (c.getString(c.getColumnIndex(KEY_DATE)) != null) {
                        td.setDate(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_DATE))));
                    } else {
                        td.setDate(null);
                    }

                    td.setCreatedAt(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_CREATED_AT))));
                } catch (ParseException e) {
                    Log.d(LOG, e.getLocalizedMessage());
                }
                // adding to task list
                todos.add(td);
            } while (c.moveToNext());
        }
        c.close();

        return todos;
    }

    /***
     * getting all tasks done
     */
    public List<Task> getAllTasksDone() {
        // Uses the same row mapping as getAllTasks but keeps only rows with status 1.
        List<Task> todos = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_TASK + " td, "
                + TABLE_CATEGORY + " tg, " + TABLE_TASK_CATEGORY + " tt WHERE tg." + KEY_ID
                + " = tt." + KEY_CATEGORY_ID + " AND td." + KEY_ID + " = tt." + KEY_TASK_ID + " AND td." + KEY_STATUS + " = 1";

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Task td = new Task();
                td.setId(c.getString(c.getColumnIndex(KEY_TASK_ID)));
                td.setTask((c.getString(c.getColumnIndex(KEY_TASK))));
                td.setPlace((c.getString(c.getColumnIndex(KEY_PLACE))));
                td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
                td.setRepeat(getRepeatFromString(c.getString(c.getColumnIndex(KEY_REPEAT))));
                td.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                td.setTimeSet(c.getInt(c.getColumnIndex(KEY_IS_TIME_SET)) != 0);

                Category category = new Category();
                category.setId((c.getString(c.getColumnIndex(KEY_CATEGORY_ID))));
                category.setCategory(c.getString(c.getColumnIndex(KEY_CATEGORY_NAME)));
                td.setCategory(category);

                try {
                    if (c.getString(c.getColumnIndex(KEY_DATE)) != null) {
                        td.setDate(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_DATE))));
                    } else {
                        td.setDate(null);
                    }

                    td.setCreatedAt(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_CREATED_AT))));
                } catch (ParseException e) {
                    Log.d(LOG, e.getLocalizedMessage());
                }
                // adding to task list
                todos.add(td);
            } while (c.moveToNext());
        }
        c.close();

        return todos;
    }

    /***
     * getting all tasks under single category
     */
    public List<Task> getAllTasksByCategory(String categoryName) {
        // Matches the category by name rather than id; category_name is UNIQUE, so a name maps to
        // at most one category. Only open tasks are returned.
        List<Task> todos = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_TASK + " td, "
                + TABLE_CATEGORY + " tg, " + TABLE_TASK_CATEGORY + " tt WHERE tg." + KEY_CATEGORY_NAME
                + " = ?" + " AND tg." + KEY_ID + " = tt." + KEY_CATEGORY_ID + " AND td."
                + KEY_ID + " = tt." + KEY_TASK_ID + " AND td." + KEY_STATUS + " = 0";

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        // The name is bound as a parameter, so quotes inside it need no escaping.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(categoryName)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Task td = new Task();
                td.setId(c.getString(c.getColumnIndex(KEY_TASK_ID)));
                td.setTask((c.getString(c.getColumnIndex(KEY_TASK))));
                td.setPlace((c.getString(c.getColumnIndex(KEY_PLACE))));
                td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
                td.setRepeat(getRepeatFromString(c.getString(c.getColumnIndex(KEY_REPEAT))));
                td.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                td.setTimeSet(c.getInt(c.getColumnIndex(KEY_IS_TIME_SET)) != 0);

                // Dates are parsed here before the category is attached, in the reverse order of
                // getAllTasks, which gives the same result.
                try {
                    if (c.getString(c.getColumnIndex(KEY_DATE)) != null) {
                        td.setDate(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_DATE))));
                    } else {
                        td.setDate(null);
                    }

                    td.setCreatedAt(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_CREATED_AT))));
                } catch (ParseException e) {
                    Log.d(LOG, e.getLocalizedMessage());
                }

                Category category = new Category();
                category.setId((c.getString(c.getColumnIndex(KEY_CATEGORY_ID))));
                category.setCategory(c.getString(c.getColumnIndex(KEY_CATEGORY_NAME)));
                td.setCategory(category);

                // adding to task list
                todos.add(td);
            } while (c.moveToNext());
        }
        c.close();

        return todos;
    }

    /***
     * getting all tasks done under single category
     */
    public List<Task> getAllTasksByCategoryDone(String categoryName) {
        // Done-task counterpart of getAllTasksByCategory; getAllCategoriesDone uses it.
        List<Task> todos = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_TASK + " td, "
                + TABLE_CATEGORY + " tg, " + TABLE_TASK_CATEGORY + " tt WHERE tg." + KEY_CATEGORY_NAME
                + " = ?" + " AND tg." + KEY_ID + " = tt." + KEY_CATEGORY_ID + " AND td."
                + KEY_ID + " = tt." + KEY_TASK_ID + " AND td." + KEY_STATUS + " = 1";

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(categoryName)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Task td = new Task();
                td.setId(c.getString(c.getColumnIndex(KEY_TASK_ID)));
                td.setTask((c.getString(c.getColumnIndex(KEY_TASK))));
                td.setPlace((c.getString(c.getColumnIndex(KEY_PLACE))));
                td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
                td.setRepeat(getRepeatFromString(c.getString(c.getColumnIndex(KEY_REPEAT))));
                td.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                td.setTimeSet(c.getInt(c.getColumnIndex(KEY_IS_TIME_SET)) != 0);

                try {
                    if (c.getString(c.getColumnIndex(KEY_DATE)) != null) {
                        td.setDate(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_DATE))));
                    } else {
                        td.setDate(null);
                    }

                    td.setCreatedAt(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_CREATED_AT))));
                } catch (ParseException e) {
                    Log.d(LOG, e.getLocalizedMessage());
                }

                Category category = new Category();
                category.setId((c.getString(c.getColumnIndex(KEY_CATEGORY_ID))));
                category.setCategory(c.getString(c.getColumnIndex(KEY_CATEGORY_NAME)));
                td.setCategory(category);

                // adding to task list
                todos.add(td);
            } while (c.moveToNext());
        }
        c.close();

        return todos;
    }

    /***
     * getting task count
     */
    public int getTaskCount() {
        // Counts every task row, open or done, linked or not, by loading the full result and
        // taking its row count.
        String countQuery = "SELECT  * FROM " + TABLE_TASK;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /***
     * Updating a task
     */
    public int updateTask(Task task, Category category) {
        // Rewrites every task column except id and created_at, then points all of the task's link
        // rows at the given category. A task that had several links ends up with all of them on
        // that one category.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TASK, task.getTask());
        values.put(KEY_PLACE, task.getPlace());
        values.put(KEY_LATITUDE, task.getLatitude());
        values.put(KEY_LONGITUDE, task.getLongitude());
        if (task.getDate() == null) {
            values.putNull(KEY_DATE);
        } else {
            values.put(KEY_DATE, Constant.dateTimeSecondFormat.format(task.getDate()));
        }
        if (task.getRepeat() == Repeat.NoRepeat) {
            values.put(KEY_REPEAT, Repeat.NoRepeat.toString());
        } else {
            values.put(KEY_REPEAT, task.getRepeat().getNumVal() + "_" + task.getRepeat().toString());
        }
        values.put(KEY_STATUS, task.getStatus());
        values.put(KEY_IS_TIME_SET, task.getTimeSet());

        // updating row
        // This row count is overwritten by the link update below.
        int rowAffected = db.update(TABLE_TASK, values, KEY_ID + " = ?",
                new String[]{String.valueOf(task.getId())});


        ContentValues valueCategory = new ContentValues();
        valueCategory.put(KEY_CATEGORY_ID, category.getId());

        // The returned value is the number of link rows changed, so 0 means the task had no link
        // even if its own row was updated.
        rowAffected = db.update(TABLE_TASK_CATEGORY, valueCategory, KEY_TASK_ID + " = ?",
                new String[]{String.valueOf(task.getId())});

        return rowAffected;
    }


    /***
     * Deleting a task
     */
    public void deleteTask(Task task) {
        // Removes the task row, then all of its link rows; only the id of the given task is used.
        SQLiteDatabase db = this.getWritableDatabase();

        // deleting row
        db.delete(TABLE_TASK, KEY_ID + " = ?",
                new String[]{String.valueOf(task.getId())});

        db.delete(TABLE_TASK_CATEGORY, KEY_TASK_ID + " = ?",
                new String[]{String.valueOf(task.getId())});
    }

    //set status task done
    public int doneTask(Task task) {
        // Returns the number of rows updated. Because id is the primary key, that is 1 for a
        // stored id and 0 otherwise.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_STATUS, 1);

        return db.update(TABLE_TASK, values, KEY_ID + " = ?",
                new String[]{String.valueOf(task.getId())});
    }

    public int unDoneTask(Task task) {
        // Sets status back to 0, which moves the task back into the open-task lists.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_STATUS, 0);
        return db.update(TABLE_TASK, values, KEY_ID + " = ?",
                new String[]{String.valueOf(task.getId())});
    }

    /**
     * Search for tasks whose text contains the query
     */
    public List<Task> searchTasks(String query) {

        // Returns matches of any status, with one entry per category link.
        List<Task> todos = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_TASK + " td, "
                + TABLE_CATEGORY + " tg, " + TABLE_TASK_CATEGORY + " tt WHERE td." + KEY_TASK + " LIKE ?"
                + " AND tg." + KEY_ID + " = tt." + KEY_CATEGORY_ID + " AND td." + KEY_ID + " = tt." + KEY_TASK_ID;

        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        // The query is wrapped in % on both sides for a substring match. Any % or _ the user types
        // also acts as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII letters.
        Cursor c = db.rawQuery(selectQuery, new String[]{"%" + query + "%"});

        if (c.moveToFirst()) {
            do {
                Task td = new Task();
                td.setId(c.getString(c.getColumnIndex(KEY_TASK_ID)));
                td.setTask((c.getString(c.getColumnIndex(KEY_TASK))));
                td.setPlace((c.getString(c.getColumnIndex(KEY_PLACE))));
                td.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
                td.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
                td.setRepeat(getRepeatFromString(c.getString(c.getColumnIndex(KEY_REPEAT))));
                td.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                td.setTimeSet(c.getInt(c.getColumnIndex(KEY_IS_TIME_SET)) != 0);

                Category category = new Category();
                category.setId((c.getString(c.getColumnIndex(KEY_CATEGORY_ID))));
                category.setCategory(c.getString(c.getColumnIndex(KEY_CATEGORY_NAME)));
                td.setCategory(category);

                try {
                    if (c.getString(c.getColumnIndex(KEY_DATE)) != null) {
                        td.setDate(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_DATE))));
                    } else {
                        td.setDate(null);
                    }

                    td.setCreatedAt(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_CREATED_AT))));
                } catch (ParseException e) {
                    Log.d(LOG, e.getLocalizedMessage());
                }
                // adding to task list
                todos.add(td);
            } while (c.moveToNext());
        }
        c.close();

        return todos;
    }

    /*
     * Creating category
     */
    public long createCategory(Category category) {
        // Returns the new row id or -1. A duplicate name breaks the UNIQUE constraint, and insert
        // reports that as -1 instead of throwing.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, category.getId());
        values.put(KEY_CATEGORY_NAME, category.getCategory());
        values.put(KEY_CREATED_AT, getDateTime());

        // insert row
        try {
            return db.insert(TABLE_CATEGORY, null, values);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return -1;
    }

    /**
     * getting all categories
     */
    public ArrayList<Category> getAllCategories() {
        // Lists every category, including empty ones, and fills each one with its open tasks
        // through one extra query per category.
        ArrayList<Category> categories = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORY;

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(c.getString(c.getColumnIndex(KEY_ID)));
                category.setCategory((c.getString(c.getColumnIndex(KEY_CATEGORY_NAME))));
                // Tasks are looked up by this category's name, so each one carries this category
                // in its own category field.
                category.setTasks(getAllTasksByCategory(category.getCategory()));
                try {
                    category.setCreatedAt(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_CREATED_AT))));
                } catch (ParseException e) {
                    Log.d(LOG, e.getLocalizedMessage());
                }

                categories.add(category);
            } while (c.moveToNext());
        }
        c.close();

        return categories;
    }

    /**
     * Same as getAllCategories, except that each category holds its done tasks.
     */
    public List<Category> getAllCategoriesDone() {
        List<Category> categories = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORY;

        Log.e(LOG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(c.getString(c.getColumnIndex(KEY_ID)));
                category.setCategory((c.getString(c.getColumnIndex(KEY_CATEGORY_NAME))));
                category.setTasks(getAllTasksByCategoryDone(category.getCategory()));
                try {
                    category.setCreatedAt(Constant.dateTimeSecondFormat.parse(c.getString(c.getColumnIndex(KEY_CREATED_AT))));
                } catch (ParseException e) {
                    Log.d(LOG, e.getLocalizedMessage());
                }

                categories.add(category);
            } while (c.moveToNext());
        }
        c.close();

        return categories;
    }

    /**
     * Renames the category by id. Renaming to a name another category already has throws a
     * constraint error, which is caught and returned as -1. Link rows hold ids rather than names,
     * so tasks stay attached after a rename.
     */
    public int updateCategory(Category category) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY_NAME, category.getCategory());

        // updating row
        try {
            return db.update(TABLE_CATEGORY, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(category.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Deleting a category
     */
    public void deleteCategory(Category category, boolean shouldDeleteTasks) {
        // Tasks are fetched by name before the category row is deleted, because that lookup joins
        // on the categories table and would find nothing afterwards. Only open tasks are fetched,
        // so done tasks of this category stay, along with their link rows. When shouldDeleteTasks
        // is false, link rows are left in place; the joins need the category row, so those tasks
        // then drop out of every join query.
        SQLiteDatabase db = this.getWritableDatabase();

        // check if tasks under this category should also be deleted
        if (shouldDeleteTasks) {
            // get all tasks under this category
            List<Task> allTaskByCategory = getAllTasksByCategory(category.getCategory());

            // delete all tasks
            for (Task task : allTaskByCategory) {
                // delete task
                deleteTask(task);
            }
        }

        // now delete the category
        db.delete(TABLE_CATEGORY, KEY_ID + " = ?",
                new String[]{String.valueOf(category.getId())});
    }


    /**
     * Creating task_category
     */
    public long createTaskCategory(String taskId, String categoryId) {
        // The link row's own id is an INTEGER PRIMARY KEY, so SQLite assigns it; the method
        // returns that id, or -1 on failure.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TASK_ID, taskId);
        values.put(KEY_CATEGORY_ID, categoryId);
        values.put(KEY_CREATED_AT, getDateTime());

        return db.insert(TABLE_TASK_CATEGORY, null, values);
    }

    /**
     * Updating a task category
     */
    public int updateTaskCategory(long id, long categoryId) {
        // Addresses a single link row by its own integer id, unlike updateTask, which changes
        // every link of a task. The long category id goes into a TEXT column, so SQLite stores it
        // as text.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY_ID, categoryId);

        // updating row
        return db.update(TABLE_TASK_CATEGORY, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Deleting a task_category
     */
    public void deleteTaskCategory(String id) {
        // Deletes one link row; the string argument is bound and compared against the row's
        // integer id.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TASK_CATEGORY, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    //kapan pun di-call db.close, kalau mau nyalakan lagi, pakai db = this.getReadableDatabase();
    public void closeDB() {
        // getReadableDatabase opens the database if it is closed, so the database ends up closed;
        // any later method reopens it through its own getWritableDatabase or getReadableDatabase
        // call.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * get datetime
     */
    private String getDateTime() {
        // A new formatter is built on every call and gives year-month-day then
        // hours:minutes:seconds on a 24-hour clock, in the default locale.
        @SuppressLint("SimpleDateFormat") final
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * Reverses the encoding from createTask. NoRepeat's text, in any case, maps to NoRepeat;
     * otherwise 3_X splits into 3 and X, Repeat.valueOf picks the constant named X, and
     * setNumVal(3) is applied. This works only when the stored text is a constant name with no
     * underscore of its own; a null value throws.
     */
    private Repeat getRepeatFromString(String availableRepeat) {
        // proses pemisahan
        Repeat repeat;
        if (availableRepeat.equalsIgnoreCase(Repeat.NoRepeat.toString())) {
            repeat = Repeat.NoRepeat;
        } else {
            String[] split = availableRepeat.split("_");
            repeat = Repeat.valueOf(split[1]).setNumVal(Integer.parseInt(split[0]));
        }
        return repeat;
    }
}

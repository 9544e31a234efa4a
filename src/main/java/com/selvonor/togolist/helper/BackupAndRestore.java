/*
 * Copies the app's SQLite database to and from a backup file, both on external storage and in
 * Google Drive. importDB and exportDB do the local file copies. The two Drive methods build a
 * Drive client for the last signed-in Google account and chain asynchronous calls, each step
 * starting only from the previous step's success callback. A backup exports a local copy first and
 * then replaces the Drive file; a restore downloads into the cache directory and hands that file
 * to importDB, which also rebuilds alarms. Both Drive flows share an optional progress dialog, the
 * LASTBACKUPDATE preference and the settings screen list held in Constant.
 */
package com.selvonor.togolist.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.selvonor.togolist.model.GoogleDriveFileHolder;
import com.selvonor.togolist.model.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BackupAndRestore {

    /**
     * Set when a Drive backup starts, and set back to false when its upload succeeds or any of
     * its Drive calls fails.
     */
    public static Boolean isBackupRunning = false;
    //restore db from file
    public static Boolean importDB(Context context, File fromFile) {

        // Overwrites the live database file with fromFile and returns true. It returns false if
        // external storage is not writable, if Utils.isValidSQLite rejects the path, or if any
        // step throws, in which case the exception is only printed. restoreDBFromGoogleDrive uses
        // this result to decide whether to record the restore time.
        try {
            File sd = Environment.getExternalStorageDirectory();

            // Both checks must pass; otherwise the method falls through to return false without
            // touching the live database.
            if (sd.canWrite() && Utils.isValidSQLite(fromFile.getPath())) {
                String currentDBPath = DatabaseHelper.DATABASE_NAME;
                File currentDB = context.getDatabasePath(currentDBPath);

                // FileOutputStream empties the live database file before the copy, and
                // transferFrom asks for src.size() bytes starting at position 0.
                // Try-with-resources closes both channels even if the copy throws.
                try (FileChannel src = new FileInputStream(fromFile).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                // In SQLite's write-ahead-log mode these side files belong to the database that
                // was just replaced. Deleting them keeps leftover log pages from being applied
                // over the restored content.
                File shmFile = new File(currentDB.getPath() + "-shm");
                File walFile = new File(currentDB.getPath() + "-wal");

                if(shmFile.exists()){
                    shmFile.delete();
                }

                if(walFile.exists()){
                    walFile.delete();
                }

                //reset alarms for the restored tasks
                List<Task> tasks = new DatabaseHelper(context).getAllTasks();
                // Alarms are rebuilt from the restored rows, one for each dated task that
                // getAllTasks returns.
                for(int i = 0; i < tasks.size(); i++){
                    if (tasks.get(i).getDate() != null) {
                        Utils.createAlarmByTask(context, tasks.get(i));
                    }
                }

                Log.e("BackupAndRestore", "Import Successful!");
                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return false;
    }

    //export db to a file
    public static File exportDB(Context context) {

        // Copies the live database to DATABASE_NAME plus ".bak" at the root of external storage,
        // replacing any earlier copy with that name, and returns that file. It returns null when
        // storage is not writable or the copy throws, and backupDBToGoogleDrive treats that null
        // as a failed backup.
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                // Backup file name
                String backupDBName = String.format("%s.bak", DatabaseHelper.DATABASE_NAME);
                File currentDb = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
                // Backup Database path
                File backupDB = new File(sd, backupDBName);

                try (FileChannel src = new FileInputStream(currentDb).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                Log.e("BackupAndRestore", "Backup Successful!");
                return backupDB;
            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;
    }

    //backup db to google drive -> user must be login to google sign in first
    public static void backupDBToGoogleDrive(Context context, Boolean isUsingProgressDialog){
        // Does nothing when no Google account is signed in, and isBackupRunning then stays
        // unchanged. Otherwise it runs search, local export, delete and upload in that order.
        // Every failure branch dismisses the dialog if it was shown, refreshes the settings list
        // and clears isBackupRunning.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);

        if (account != null) {
            isBackupRunning = true;
            // The drive.file scope limits the client to files this app created or opened, so the
            // search and delete reach only the app's own files.
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            credential.setSelectedAccount(account.getAccount());
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("To Go List")
                            .build();


            // The dialog is always built, so the callbacks can reference it; it is shown and
            // dismissed only when isUsingProgressDialog is true.
            AlertDialog alertDialog = Utils.setProgressDialog(context);
            if(isUsingProgressDialog) {
                alertDialog.show();
            }

            DriveServiceHelper mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
            // searchFile gets a fixed name and the SQLite MIME type; the id of its result is the
            // Drive file that the next step deletes.
            mDriveServiceHelper.searchFile("TDLExtraDatabase.bak",  "application/x-sqlite3").addOnCompleteListener(new OnCompleteListener<GoogleDriveFileHolder>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<GoogleDriveFileHolder> task) {
                    // The local copy is made before the delete: without it the old Drive backup is kept.
                    final File backupFile = task.isSuccessful() ? BackupAndRestore.exportDB(context) : null;
                    // Example: if the search succeeds but exportDB returns null because storage is
                    // not writable, the else branch runs and nothing is deleted or uploaded.
                    if (task.isSuccessful() && backupFile != null) {
                        Log.e("filename ", "filename id " + task.getResult().getId());

                        // The upload starts only after this delete succeeds; if the delete fails,
                        // the upload is skipped and the found Drive file is left in place.
                        mDriveServiceHelper.deleteFolderFile(task.getResult().getId()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                if (task.isSuccessful()) {
                                    mDriveServiceHelper.uploadFile(backupFile, "application/x-sqlite3", null)
                                            .addOnCompleteListener(new OnCompleteListener<GoogleDriveFileHolder>() {
                                                @Override
                                                public void onComplete(com.google.android.gms.tasks.Task<GoogleDriveFileHolder> task) {
                                                    if (task.isSuccessful()) {
                                                        // The stored text follows
                                                        // dateTimeDayMonthTimeFormat. The settings list is
                                                        // redrawn here and also on every failure path.
                                                        Preferences.writeString(context, Preferences.LASTBACKUPDATE, Constant.dateTimeDayMonthTimeFormat.format(new Date()));
                                                        if (Constant.settingActivity != null) {
                                                            Constant.settingActivity.listView.invalidateViews();
                                                        }
                                                        if(isUsingProgressDialog) {
                                                            alertDialog.dismiss();
                                                        }
                                                        isBackupRunning = false;
                                                    }else{
                                                        if(isUsingProgressDialog) {
                                                            alertDialog.dismiss();
                                                        }

                                                        if (Constant.settingActivity != null) {
                                                            Constant.settingActivity.listView.invalidateViews();
                                                        }
                                                        isBackupRunning = false;
                                                    }
                                                }
                                            });
                                }else{
                                    if(isUsingProgressDialog) {
                                        alertDialog.dismiss();
                                    }

                                    if (Constant.settingActivity != null) {
                                        Constant.settingActivity.listView.invalidateViews();
                                    }
                                    isBackupRunning = false;
                                }
                            }
                        });
                    }else{
                        if(isUsingProgressDialog) {
                            alertDialog.dismiss();
                        }

                        if (Constant.settingActivity != null) {
                            Constant.settingActivity.listView.invalidateViews();
                        }
                        isBackupRunning = false;
                    }
                }
            });

        }

    }

    //restore db from google
    public static void restoreDBFromGoogleDrive(Context context, Boolean isUsingProgressDialog){
        // Uses the same sign-in check and Drive client as the backup but never changes
        // isBackupRunning. It searches, downloads into the cache directory and then calls
        // importDB. The dialog, when shown, is dismissed on every completion path.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);

        if (account != null) {
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            credential.setSelectedAccount(account.getAccount());
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("To Go List")
                            .build();

            AlertDialog alertDialog = Utils.setProgressDialog(context);

            if(isUsingProgressDialog) {
                alertDialog.show();
            }


            DriveServiceHelper mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
            mDriveServiceHelper.searchFile("TDLExtraDatabase.bak",  "application/x-sqlite3").addOnCompleteListener(new OnCompleteListener<GoogleDriveFileHolder>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<GoogleDriveFileHolder> task) {
                    if (task.isSuccessful()) {
                        // The download target is a fixed name in the app's cache directory, so
                        // every restore reuses the same path.
                        File tempFile = new File(context.getCacheDir().getPath() + "/"+"TDLExtraDatabase.bak");

                        mDriveServiceHelper.downloadFile(tempFile, task.getResult().getId())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            // This builds the same cache path as the outer
                                            // tempFile, so importDB reads the file that
                                            // downloadFile was given.
                                            File tempFile = new File(context.getCacheDir().getPath()+ "/"+"TDLExtraDatabase.bak");


                                            // importDB also deletes the SQLite side files and
                                            // rebuilds alarms. A false result skips the timestamp
                                            // and list refresh, but the dialog is still dismissed
                                            // below.
                                            Boolean status = BackupAndRestore.importDB(context, tempFile);
                                            Log.e("status backup ", "status backup "  + status);
                                            if(status){
                                                // A successful restore stamps LASTBACKUPDATE with
                                                // the current time, the same preference a backup
                                                // writes.
                                                Preferences.writeString(context, Preferences.LASTBACKUPDATE, Constant.dateTimeDayMonthTimeFormat.format(new Date()));
                                                if (Constant.settingActivity != null) {
                                                    Constant.settingActivity.listView.invalidateViews();
                                                }
                                            }

                                            if(isUsingProgressDialog) {
                                                alertDialog.dismiss();
                                            }
                                        }else{
                                            if(isUsingProgressDialog) {
                                                alertDialog.dismiss();
                                            }

                                            if (Constant.settingActivity != null) {
                                                Constant.settingActivity.listView.invalidateViews();
                                            }
                                        }
                                    }
                                });
                    }else{
                        if(isUsingProgressDialog) {
                            alertDialog.dismiss();
                        }
                        if (Constant.settingActivity != null) {
                            Constant.settingActivity.listView.invalidateViews();
                        }
                    }
                }
            });

        }
    }
}

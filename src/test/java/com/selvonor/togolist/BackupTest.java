/*
 * Robolectric tests of the backup: the local export and import through BackupAndRestore, and the
 * four Drive calls of DriveServiceHelper. The Drive tests build a real Drive client over
 * FakeDrive, a mock HTTP transport that answers every request with one fixed body and records the
 * method, URL and body, so each test can inspect what the helper sent. Because the helper runs its
 * work on its own executor, await polls the returned Task rather than blocking on it. category,
 * task, db and alarms come from the statically imported TestData.
 */
package com.selvonor.togolist;

import static com.selvonor.togolist.TestData.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;
import com.selvonor.togolist.helper.BackupAndRestore;
import com.selvonor.togolist.helper.DriveServiceHelper;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.GoogleDriveFileHolder;
import com.selvonor.togolist.model.Repeat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the database and the Drive calls of the backup.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void exportThenImportBringsTasksBackAndRearmsDatedAlarms() {
        Category home = category("Home");
        // Only the dentist task gets an alarm before the export; market and whenever are stored
        // without one.
        Utils.createAlarmByTask(context, task(home, "dentist", minutesFromNow(60), true, Repeat.NoRepeat));
        task(home, "market", day(2));
        task(home, "whenever", null);

        File backup = BackupAndRestore.exportDB(context);
        assertEquals("TDLExtraDatabase.bak", backup.getName());
        for (com.selvonor.togolist.model.Task task : db().getAllTasks()) {
            db().deleteTask(task);
        }
        alarms().getNextScheduledAlarm(); // the dentist alarm armed above, so only the import arms what follows

        assertTrue(BackupAndRestore.importDB(context, backup));
        assertEquals(3, db().getAllTasks().size());
        // Three tasks come back, and the two dated ones, dentist and market, get alarms while
        // whenever, which has no date, gets none.
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void importRefusesAFileThatIsNotSqlite() throws Exception {
        task(category("Home"), "sweep", null);
        File notSqlite = new File(context.getCacheDir(), "notes.bak");
        // Plain text lacks the SQLite header, so the import has to return false and leave the one
        // existing task in place.
        Files.write(notSqlite.toPath(), "just some notes".getBytes(StandardCharsets.UTF_8));

        assertFalse(BackupAndRestore.importDB(context, notSqlite));
        assertEquals(1, db().getAllTasks().size());
    }

    @Test
    public void searchGivesTheFirstMatchOrANullId() throws Exception {
        // Two files in the answer show that only the first id is taken.
        FakeDrive drive = new FakeDrive("{\"files\": [{\"id\": \"f1\"}, {\"id\": \"f2\"}]}");
        GoogleDriveFileHolder found = await(drive.helper().searchFile("TDLExtraDatabase.bak", "application/x-sqlite3"));
        assertEquals("f1", found.getId());
        // The query travels URL-encoded, so it is decoded before looking for the exact query
        // string.
        String url = URLDecoder.decode(drive.urls.get(0), "UTF-8");
        assertTrue(url, url.contains("name = 'TDLExtraDatabase.bak' and mimeType = 'application/x-sqlite3' and trashed = false"));

        // An empty files array gives a holder with a null id, not a failure.
        assertNull(await(new FakeDrive("{\"files\": []}").helper().searchFile("TDLExtraDatabase.bak", "application/x-sqlite3")).getId());
    }

    @Test
    public void deleteOfANullIdSucceedsWithoutACall() throws Exception {
        FakeDrive drive = new FakeDrive("");
        await(drive.helper().deleteFolderFile(null));
        // A null id returns before any HTTP request, so the transport records nothing.
        assertTrue(drive.urls.isEmpty());

        await(drive.helper().deleteFolderFile("f1"));
        // A real id sends one DELETE whose URL ends in that id.
        assertEquals("DELETE", drive.methods.get(0));
        assertTrue(drive.urls.get(0).endsWith("/files/f1"));
    }

    @Test
    public void uploadSendsTheNameAndContentAndDownloadWritesTheBytes() throws Exception {
        File local = new File(context.getCacheDir(), "TDLExtraDatabase.bak");
        Files.write(local.toPath(), "SQLite format 3 data".getBytes(StandardCharsets.UTF_8));
        FakeDrive drive = new FakeDrive("{\"id\": \"new-id\"}");

        GoogleDriveFileHolder uploaded = await(drive.helper().uploadFile(local, "application/x-sqlite3", null));
        assertEquals("new-id", uploaded.getId());
        // The recorded request bodies are joined so that the JSON metadata with the name and the
        // raw file bytes can be found wherever the client placed them.
        String sent = String.join("\n", drive.contents);
        assertTrue(sent, sent.contains("\"name\":\"TDLExtraDatabase.bak\""));
        assertTrue(sent, sent.contains("SQLite format 3 data"));

        File target = new File(context.getCacheDir(), "downloaded.bak");
        // The download answers with the raw body, which has to land byte for byte in the target
        // file.
        await(new FakeDrive("stored bytes").helper().downloadFile(target, "f1"));
        assertArrayEquals("stored bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
    }

    /**
     * Waits off the main thread's rules for a Task run by DriveServiceHelper's executor.
     */
    private static <T> T await(Task<T> task) throws Exception {
        // Up to 500 polls of 10 ms, about five seconds, before the result is checked.
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            Thread.sleep(10);
        }
        if (!task.isSuccessful()) {
            // Rethrows the helper's own exception so the test fails with the original cause.
            throw task.getException();
        }
        return task.getResult();
    }

    /**
     * Drive's HTTP side, answering every request with one body and recording what was sent.
     */
    static class FakeDrive extends MockHttpTransport {
        /**
         * The single answer given to every request this transport sees.
         */
        final String body;
        final List<String> methods = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        final List<String> contents = new ArrayList<>();

        FakeDrive(String body) {
            this.body = body;
        }

        DriveServiceHelper helper() {
            return new DriveServiceHelper(new Drive.Builder(this, new GsonFactory(), null).setApplicationName("test").build());
        }

        @Override
        public LowLevelHttpRequest buildRequest(final String method, final String url) {
            return new MockLowLevelHttpRequest(url) {
                @Override
                public LowLevelHttpResponse execute() throws java.io.IOException {
                    methods.add(method);
                    urls.add(url);
                    // getContentAsString keeps the request body for the upload assertions.
                    contents.add(getContentAsString());
                    MockLowLevelHttpResponse response = new MockLowLevelHttpResponse().setContent(body);
                    // A resumable upload expects a Location header naming its session before it
                    // sends the content.
                    if (url.contains("uploadType=resumable")) {
                        response.addHeader("Location", "https://upload.invalid/session");
                    }
                    // The JSON content type lets the client parse list and create answers into
                    // model objects.
                    return response.setContentType("application/json");
                }
            };
        }
    }
}

package com.selvonor.togolist.helper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.selvonor.togolist.model.GoogleDriveFileHolder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The Drive calls of the backup, each run off the main thread and handed back as a Task.
 */
public class DriveServiceHelper {

    private static final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * The first file of that name and type that is not trashed; the holder's id is null when
     * there is none.
     */
    public Task<GoogleDriveFileHolder> searchFile(final String fileName, final String mimeType) {
        return Tasks.call(mExecutor, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() throws Exception {
                FileList result = mDriveService.files().list()
                        .setQ("name = '" + fileName + "' and mimeType = '" + mimeType + "' and trashed = false")
                        .setSpaces("drive")
                        .setFields("files(id, name)")
                        .execute();
                GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
                if (result.getFiles() != null && !result.getFiles().isEmpty()) {
                    holder.setId(result.getFiles().get(0).getId());
                }
                return holder;
            }
        });
    }

    /**
     * Deletes the file; a null id has nothing to delete and succeeds.
     */
    public Task<Void> deleteFolderFile(final String fileId) {
        return Tasks.call(mExecutor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (fileId != null) {
                    mDriveService.files().delete(fileId).execute();
                }
                return null;
            }
        });
    }

    /**
     * Creates a file of the local file's name and content, in folderId unless it is null.
     */
    public Task<GoogleDriveFileHolder> uploadFile(final java.io.File localFile, final String mimeType, final String folderId) {
        return Tasks.call(mExecutor, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() throws Exception {
                File metadata = new File().setName(localFile.getName()).setMimeType(mimeType);
                if (folderId != null) {
                    metadata.setParents(Collections.singletonList(folderId));
                }
                File created = mDriveService.files()
                        .create(metadata, new FileContent(mimeType, localFile))
                        .setFields("id")
                        .execute();
                GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
                holder.setId(created.getId());
                return holder;
            }
        });
    }

    /**
     * Writes the content of the Drive file into target.
     */
    public Task<Void> downloadFile(final java.io.File target, final String fileId) {
        return Tasks.call(mExecutor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try (OutputStream outputStream = new FileOutputStream(target)) {
                    mDriveService.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                }
                return null;
            }
        });
    }
}

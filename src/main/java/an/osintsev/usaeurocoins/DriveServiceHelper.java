/*
 * Wraps Drive client calls in Play services Tasks that run on one private single-thread executor,
 * so one helper's requests run off the caller's thread, one at a time, in the order they were
 * submitted. An exception thrown inside a callable, such as the IOException for a null create
 * result, surfaces as a failed Task. Both readers, the Drive download and the Storage Access
 * Framework reader, return a (name, content) pair whose text has every line ending in \r\n.
 */
package an.osintsev.usaeurocoins;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Helper class to manage requests to the Drive API.
 */
public class DriveServiceHelper {
    /**
     * With a single thread, a slow download delays every later call on the same helper.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(final Drive drive) {
        mDriveService = drive;
    }

    public Task<String> createFile(final String name, final String mimetype) {
        return Tasks.call(mExecutor, new Callable<String>() {
            @Override
            public String call() throws Exception {

                // Creates an empty file in root from metadata alone and returns the new file's id.
                final File metadata = new File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType(mimetype)
                        .setName(name);

                final File googleFile = mDriveService.files().create(metadata).execute();

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();
            }
        });
    }

    public Task<Pair<String, String>> readFile(final String fileId) {
        return Tasks.call(mExecutor, new Callable<Pair<String, String>>() {
            @Override
            public Pair<String, String> call() throws Exception {
                // Each read makes two requests: one for the metadata name and one for the media
                // bytes.
                final String name = mDriveService.files().get(fileId).execute().getName();

                // try-with-resources closes the reader and the stream even if a read throws. For
                // example, "a\nb" comes back as "a\r\nb\r\n", including a terminator after the
                // last line.
                try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                    final StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line terminators, so each line gets \r\n back, as in
                        // the storage-framework reader below.
                        stringBuilder.append(line+"\r\n");

                    }

                    final String contents = stringBuilder.toString();
                    return Pair.create(name, contents);
                }
            }
        });
    }

    public Task<Void> createsaveFile(final String name, final String content, final String mimetype) {
        return Tasks.call(mExecutor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                // The metadata sets only the name; mimetype labels just the uploaded bytes. The
                // Task completes with null once create returns.
                final File metadata = new File()
                        .setName(name);
                final ByteArrayContent mediaContent = ByteArrayContent.fromString(mimetype, content);

                mDriveService.files().create(metadata, mediaContent).execute();

                return null;
            }
        });
    }


    public Task<FileList> queryFiles() {
        return Tasks.call(mExecutor, new Callable<FileList>() {
            @Override
            public FileList call() throws Exception {
                // Lists files in the "drive" space and returns the single response as delivered;
                // no page token is followed here.
                return mDriveService.files().list().setSpaces("drive").execute();
            }
        });
    }

    /**
     * Only builds the picker intent. The caller must launch it for a result and pass the returned
     * Uri to openFileUsingStorageAccessFramework.
     */
    public Intent createFilePickerIntent(String mimetype) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimetype);

        return intent;
    }

    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            final ContentResolver contentResolver, final Uri uri) {
        return Tasks.call(mExecutor, new Callable<Pair<String, String>>() {
            @Override
            public Pair<String, String> call() throws Exception {
                String name = null;
                // The name comes from the first row's display name. A null or empty cursor throws
                // IOException before any content is read.
                try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        final int columnIndex =
                                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        name = cursor.getString(columnIndex);
                    } else {
                        throw new IOException("Empty cursor returned for file.");
                    }
                }

                String content = null;
                // An InputStreamReader with no charset argument decodes with the platform default
                // charset.
                try (InputStream is = contentResolver.openInputStream(uri);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                    final StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line+"\r\n");

                    }

                    content = stringBuilder.toString();
                }

                return Pair.create(name, content);
            }
        });
    }
}

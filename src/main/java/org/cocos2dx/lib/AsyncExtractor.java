/*
 * Extracts a zip archive entry by entry on a background thread into destDir/subFolder, and calls
 * the listener on the UI thread only when every entry was written. doInBackground streams each
 * file through one 8 KB buffer after creating its parent folders. An IOException stops the
 * extraction, is logged, and skips the listener. The listener must be set before execute, because
 * onPostExecute reads it when the task ends.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive in the background into subFolder under destDir, then tells its listener on
 * the UI thread.
 */
public class AsyncExtractor extends AsyncTask<Void, Void, Boolean> {
    public interface OnCompleted {
        void onComplete();
    }

    private final String zipPath;
    private final File destination;
    private OnCompleted onCompleted;

    public AsyncExtractor(String zipPath, String destDir, Context context, String subFolder) {
        this.zipPath = zipPath;
        // Entry names are resolved under this folder, so an entry a/b.png lands in
        // destDir/subFolder/a/b.png.
        this.destination = new File(destDir, subFolder);
    }

    public void setOnCompletedListner(OnCompleted onCompleted) {
        this.onCompleted = onCompleted;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Needed because an archive may list a file before its folder entry, or without
                // one.
                file.getParentFile().mkdirs();
                try (OutputStream output = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, which ends this loop;
                    // getNextEntry then moves to the next entry.
                    for (int count; (count = zip.read(buffer)) > 0; ) {
                        output.write(buffer, 0, count);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("AsyncExtractor", "Unzipping " + zipPath + " failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean extracted) {
        // A failed run calls nothing, so the listener hears only of success.
        if (extracted && onCompleted != null) {
            onCompleted.onComplete();
        }
    }
}

/*
 * Runs on an AsyncTask worker and asks the media scanner to scan each given Uri's path, with a
 * callback that logs the scanned path and its content Uri.
 */
package sync;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.velvirel.statechangerplugin.MainActivity;

/**
 * Syncs a finished recording: hands its file to the media scanner, so it shows to other apps and
 * to a connected computer, and logs when the scan is done.
 */
public class SyncTask extends AsyncTask<Uri, Void, Void> {
    private static final String TAG = SyncTask.class.getSimpleName();

    private final Context context;

    public SyncTask(MainActivity activity) {
        // Only the application context is kept, so the task holds no reference to the activity.
        context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Uri... files) {
        for (Uri file : files) {
            // scanFile returns before the scan ends, so the log callback runs later.
            MediaScannerConnection.scanFile(context, new String[] {file.getPath()}, null,
                    (path, uri) -> Log.d(TAG, "Synced " + path + " as " + uri));
        }
        return null;
    }
}

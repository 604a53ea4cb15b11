/*
 * Robolectric test of the file browser over the log directory. It creates a folder holding one
 * file, a 10-byte file and a 1500-byte file, then checks each row's name, size text and icon in
 * name order. It then checks three actions: a click on a file starts MainActivityChart with that
 * file's Uri, a long click confirmed with OK deletes the file, and a click on the folder starts a
 * new FileListActivity that lists only the folder's content. The static helpers lay the list out
 * and read rows.
 */
package com.velvirel.statechangerplugin.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirel.library.ApiClient;
import com.velvirel.statechangerplugin.R;
import com.velvirel.statechangerplugin.chart.MainActivityChart;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    /**
     * The list is the first child of the content view. Robolectric does no layout pass on its own,
     * so the list is measured and laid out at 480x800 here; without this the RecyclerView has no
     * child rows and getChildAt returns null.
     */
    static RecyclerView list(FileListActivity activity) {
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Returns null for a hidden view, so a folder row, whose size is hidden, reads as null.
     */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Robolectric's drawable shadow reports the resource id the drawable was loaded from, so icons
     * are compared by resource id.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheRecordingsAndOpensDeletesAndEntersThem() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = ApiClient.dataStore.ensureLogDirectory();
        File sessions = new File(folder, "a_sessions");
        sessions.mkdir();
        Files.write(new File(sessions, "inner.csv").toPath(), new byte[5]);
        File small = new File(folder, "b_small.csv");
        Files.write(small.toPath(), new byte[10]);
        File large = new File(folder, "c_large.csv");
        Files.write(large.toPath(), new byte[1500]);

        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        RecyclerView list = list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        // Expected name and size text per row. A folder shows no size. 10 bytes reads "10 B", and
        // 1500 bytes reads "1.50 kB", which is 1500 / 1000 with two decimals; dividing by 1024
        // would give 1.46.
        String[][] rows = {{"a_sessions", null}, {"b_small.csv", "10 B"}, {"c_large.csv", "1.50 kB"}};
        int[] icons = {R.drawable.ic_folder_primary_24dp, R.drawable.ic_file_primary_24dp, R.drawable.ic_file_primary_24dp};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.name));
            assertEquals(rows[i][1], text(row, R.id.size));
            assertEquals(icons[i], icon(row));
        }

        list.getChildAt(2).performClick();
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityChart.class.getName(), chart.getComponent().getClassName());
        assertEquals(Uri.fromFile(large), chart.getData());

        // Long-clicks b_small.csv and confirms with the dialog's positive button. The idle lets
        // the deletion and list refresh run.
        list.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(small.exists());
        // The list is laid out again before reading. After the deletion, row 1 now holds
        // c_large.csv.
        assertEquals("c_large.csv", text(list(activity).getChildAt(1), R.id.name));

        list(activity).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The Intent that the folder click started is fed into a fresh FileListActivity, which
        // must list only inner.csv.
        RecyclerView inner = list(Robolectric.buildActivity(FileListActivity.class, next).setup().get());
        assertEquals(1, inner.getAdapter().getItemCount());
        assertEquals("inner.csv", text(inner.getChildAt(0), R.id.name));
    }
}

/*
 * Browses one folder. onCreate picks the folder, builds a RecyclerView in code with
 * FileListAdapter and this activity as its listener, and listFolder loads the sorted entries.
 * Clicking an entry starts a new activity with the entry's file URI as data: a folder reopens this
 * class and a file opens the chart. A long press asks for confirmation before deleting, then lists
 * the folder again.
 */
package com.velvirel.statechangerplugin.files;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvirel.library.ApiClient;
import com.velvirel.statechangerplugin.R;
import com.velvirel.statechangerplugin.chart.MainActivityChart;

import java.io.File;
import java.util.Arrays;

/**
 * Lists a folder through FileListAdapter: the intent's data, or else the recordings folder that
 * CsvFileLogger writes to. A folder opens in another such list, a file in MainActivityChart, and a
 * long press deletes a file after asking.
 */
public class FileListActivity extends AppCompatActivity implements FileListAdapter.FileListListener {

    private FileListAdapter adapter;

    /**
     * Fixed in onCreate; listFolder reads it again after each deletion.
     */
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        folder = data != null ? new File(data.getPath()) : ApiClient.dataStore.ensureLogDirectory();
        // The title is the folder's own name, not its path.
        setTitle(folder.getName());
        adapter = new FileListAdapter(this);
        adapter.setListener(this);
        RecyclerView fileList = new RecyclerView(this);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileList.setAdapter(adapter);
        setContentView(fileList);
        listFolder();
    }

    private void listFolder() {
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing or unreadable, so an empty list is
        // shown instead.
        if (files == null) {
            files = new File[0];
        }
        // Files sort by path name, so entries appear alphabetically; for example, a.csv comes
        // before b.csv.
        Arrays.sort(files);
        adapter.setFiles(Arrays.asList(files));
        // Every row is redrawn after each listing.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(File file) {
        Class<?> screen = file.isDirectory() ? FileListActivity.class : MainActivityChart.class;
        // The file URI becomes the intent data that this class reads in onCreate and
        // MainActivityChart reads in onPostCreate.
        startActivity(new Intent(this, screen).setData(Uri.fromFile(file)));
    }

    @Override
    public void onItemLongClick(final File file) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_file_title)
                .setMessage(getString(R.string.delete_file_message, file.getName()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        file.delete();
                        // The folder is listed again from disk, so the list matches the files that
                        // remain.
                        listFolder();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}

/*
 * RecyclerView adapter that shows a list of File objects, one row each, with the file's name, a
 * folder or file icon, and a formatted size for non-directories. setFiles supplies the list, and
 * setListener supplies the callback that receives click and long-click on each row's file. Neither
 * setter refreshes the view, so the caller must notify the adapter after setFiles. Rows are
 * created as FileViewHolder in onCreateViewHolder and filled in onBindViewHolder.
 */
package com.velvirel.statechangerplugin.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvirel.statechangerplugin.R;

import java.io.File;
import java.util.List;

import utils.FileSizeFormatter;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FileSizeFormatter sizeFormatter;

    private FileListListener listener;

    private List<File> files;

    FileListAdapter(Context context){
        this.sizeFormatter = new FileSizeFormatter(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_line_view, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setFiles is called.
        return files != null ? files.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Listeners are replaced on every bind so that a recycled row reports the file it now
        // shows. The listener must be set before any tap, because a tap dereferences it.
        final File file = files.get(i);
        FileViewHolder fileHolder = (FileViewHolder) viewHolder;
        fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(file);
            }
        });
        fileHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(file);
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });
        fileHolder.nameText.setText(file.getName());

        fileHolder.iconView.setImageResource(file.isDirectory() ?
                R.drawable.ic_folder_primary_24dp : R.drawable.ic_file_primary_24dp);

        // Directories hide the size line. Files set it VISIBLE again because a recycled row may
        // have been hidden earlier while it showed a directory.
        if (file.isDirectory()) {
            fileHolder.sizeText.setVisibility(View.GONE);

        } else {
            fileHolder.sizeText.setVisibility(View.VISIBLE);
            String sizeText = sizeFormatter.formatSize(file);
            fileHolder.sizeText.setText(sizeText);
        }
    }

    /**
     * Keeps the caller's list reference, so later changes to that list appear once the adapter is
     * notified.
     */
    public void setFiles(List<File> files) {
        this.files = files;
    }

    void setListener(FileListListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's three subviews once, so each bind reuses them instead of searching again.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        TextView sizeText;

        ImageView iconView;

        FileViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            sizeText = itemView.findViewById(R.id.size);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    public interface FileListListener {

        void onItemClick(File file);

        void onItemLongClick(File file);

    }
}

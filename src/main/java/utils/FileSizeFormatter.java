/*
 * Keeps a Context and formats a File's byte length with Android's Formatter.
 */
package utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Gives a file's size in readable units (B, kB, MB...) in the context's locale.
 */
public class FileSizeFormatter {

    private final Context context;

    public FileSizeFormatter(Context context) {
        this.context = context;
    }

    public String formatSize(File file) {
        // A missing file has length 0, so it formats as zero bytes.
        return Formatter.formatFileSize(context, file.length());
    }
}

/*
 * Writes timestamped CSV rows to a file in a StateChanger folder on external storage. open picks
 * the file name, appends a header row and keeps the writer, write adds one row per message while a
 * writer is open, and close ends the file. Pipe-separated input is turned into commas on the way
 * out.
 */
package app.statechanger.main;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CsvFileLogger {

    /**
     * Both set by open to the current file, even when opening the writer fails afterwards.
     */
    public String filePath;
    public String fileName;
    private PrintWriter writer;

    /**
     * Used for the file name when no timestamp is given; the time 9:05:07.123 becomes
     * 09h05m07.123s, with the letters quoted as literals.
     */
    private DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH'h'mm'm'ss.SSS's'", Locale.getDefault());
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Pipe-separated names. open writes its own columnHeader argument, so this field reaches the
     * file only when a caller passes it in.
     */
    public String columnHeader="DATETIME|TIMESTAMP|TICKS" +
            "|RED_1|IR_1|RATIO_1" +
            "|RED_2|IR_2|RATIO_2" +
            "|RED_3|IR_3|RATIO_3" +
            "|RED_SG_1|IR_SG_1|RATIO_SG_1" +
            "|RED_SG_2|IR_SG_2|RATIO_SG_2" +
            "|RED_SG_3|IR_SG_3|RATIO_SG_3" +
            "|RED_LP_1|IR_LP_1|RATIO_LP_1" +
            "|RED_LP_2|IR_LP_2|RATIO_LP_2" +
            "|RED_LP_3|IR_LP_3|RATIO_LP_3" +
            "|RED_AVG_1|IR_AVG_1|RATIO_AVG_1" +
            "|RED_AVG_2|IR_AVG_2|RATIO_AVG_2" +
            "|RED_AVG_3|IR_AVG_3|RATIO_AVG_3" +
            "|POINTS_1|POINTS_2|POINTS_3";

    private boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Nulling the writer makes write a no-op and lets close be called again safely.
     */
    public void close() {
            if (writer != null) {
                writer.close();
                writer = null;
            }

    }

    public File ensureLogDirectory() {
        File logsDirectory = new File(Environment.getExternalStorageDirectory(), "StateChanger");
        // mkdirs returns false when the directory already exists, which only selects the log text;
        // the directory is returned either way.
        boolean mkdirs = logsDirectory.mkdirs();
        Log.d("AppStorage", (!mkdirs ? "Directory already created: " : "Directory created: ") + logsDirectory.getAbsolutePath());
        return logsDirectory;
    }

    public void open(String timestamp, String columnHeader) {
        // Any previously open file is closed first, so only one writer is held at a time.
        close();

        if (timestamp.equals("")) {
            timestamp = this.fileNameFormat.format(System.currentTimeMillis());
        }

        // When storage is not mounted, no writer is created and later write calls do nothing.
        if (this.isStorageMounted()) {
            try {
                this.fileName = "STA_" + timestamp + ".csv";
                File logFile = new File(this.ensureLogDirectory(), this.fileName);
                this.filePath = logFile.getPath();
                Log.e("AppStorage", "Initialize file: " + this.filePath);
                // The file is opened in append mode, so reopening an existing name adds a second
                // header below the old rows.
                writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
                writer.println(columnHeader.replaceAll("\\|", ","));
                writer.flush();
            } catch (IOException e) {
                Log.e("AppStorage", "Failed to initialize file: " + timestamp, e);
            }
        }

    }

    public void write(String message) {
        if (this.writer != null) {
            final long now = System.currentTimeMillis();
            Log.d("AppStorage", message);
            // Each row starts with the formatted time and the epoch milliseconds. The message
            // "5|7" at 1000 ms gives "<time>,1000,5,7", which fills DATETIME and TIMESTAMP before
            // the message's own columns.
            this.writer.println(this.timestampFormat.format(now) + "," + now + "," + message.replaceAll("\\|", ","));
            this.writer.flush();
        }
    }

}

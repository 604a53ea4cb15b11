/*
 * Checks that CsvFileLogger writes a CSV file into a StateChanger folder on external storage, and
 * only when that storage is mounted. The first test opens a logger, writes two pipe-separated
 * records and closes it. It then reads the file back and expects the header with pipes turned into
 * commas, followed by one timestamped row per write. The second test unmounts storage first and
 * expects no path and no file.
 */
package app.statechanger.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CsvFileLoggerTest {

    @Test
    public void openWriteTwiceAndCloseGivesHeaderAndTwoTimestampedRows() throws Exception {
        // The storage state is set before open because the two tests differ only in this state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CsvFileLogger logger = new CsvFileLogger();
        // Even an empty name gives a file name that starts with STA_ and ends with .csv, as the
        // check below requires.
        logger.open("", logger.columnHeader);
        logger.write("1|2|3");
        logger.write("4|5|6");
        logger.close();

        File file = new File(logger.filePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "StateChanger"), file.getParentFile());
        assertTrue(logger.fileName.startsWith("STA_") && logger.fileName.endsWith(".csv"));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(3, lines.size());
        assertEquals(logger.columnHeader.replace('|', ','), lines.get(0));
        assertTrue(lines.get(0).contains(",RED_SG_3,IR_SG_3,RATIO_SG_3,"));
        assertTrue(lines.get(0).contains(",RED_LP_3,IR_LP_3,RATIO_LP_3,"));
        // A row is a millisecond timestamp, a run of digits, and then the written fields with
        // pipes turned into commas, so 1|2|3 ends the row as ,1,2,3.
        assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3},\\d+,1,2,3"));
        assertTrue(lines.get(2).endsWith(",4,5,6"));
    }

    @Test
    public void nothingIsWrittenWhenStorageIsNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CsvFileLogger logger = new CsvFileLogger();
        logger.open("t1", logger.columnHeader);
        logger.write("1|2|3");
        logger.close();
        // The path stays null because open never created a file.
        assertEquals(null, logger.filePath);
        assertFalse(new File(new File(Environment.getExternalStorageDirectory(), "StateChanger"), "STA_t1.csv").exists());
    }
}

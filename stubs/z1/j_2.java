package z1;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's line data: the data sets of one chart, and the number of times
 * it was told that they changed.
 */
public class j_2 {
    private final List<k_2> dataSets = new ArrayList<>();
    private int changes;

    public List<k_2> getDataSets() {
        return dataSets;
    }

    public int getChanges() {
        return changes;
    }

    /** Adds a data set. */
    public void a(k_2 set) {
        dataSets.add(set);
    }

    /** Adds an entry to the data set at setIndex. */
    public void b(i_2 entry, int setIndex) {
        // An index out of range throws here; the library logs it and adds nothing.
        dataSets.get(setIndex).getEntries().add(entry);
    }

    /** The data changed. */
    public void t() {
        changes++;
    }
}

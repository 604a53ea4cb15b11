package internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

import api.ApiClient;
import app.fitness.DataUnsubscriber;

/**
 * Stand-in for the fitness library's unsubscribe call; the fitness service that it would ask runs
 * in the Play services app, which is not on this machine, so it answers success.
 */
public final class DataUnsubscriberImpl implements DataUnsubscriber {
    @Override
    public PendingResult<Status> unsubscribe(ApiClient client, DataType dataType) {
        // Ignores both arguments and always succeeds; the library's call reaches the fitness
        // service and may fail.
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}

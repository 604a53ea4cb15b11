package app.fitness;

import android.annotation.SuppressLint;

import api.ApiClient;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

/**
 * Interface that defines the means to unsubscribe from data updates of a data type.
 */
@Deprecated
public interface DataUnsubscriber {
    /**
     * Unsubscribe from data updates of the given data type.
     *
     * @param client The client instance used for the request.
     * @param dataType The type of data to unsubscribe.
     * @return A pending result containing the status of the operation.
     */
    @SuppressLint("InlinedApi")
    PendingResult<Status> unsubscribe(ApiClient client, DataType dataType);
}

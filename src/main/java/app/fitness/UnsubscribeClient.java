/*
 * Client that asks the fitness API to stop data updates for one data type, using the account
 * options given at construction.
 */
package app.fitness;

import android.annotation.SuppressLint;
import android.app.Activity;

import api.Api;
import api.BaseApi;

import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;

import internal.DataUnsubscriberImpl;
import internal.FitnessApis;

public class UnsubscribeClient extends BaseApi<Api.Options.HasAccount> {
    /**
     * One static DataUnsubscriber serves every client. Each call supplies this client's own
     * asApiClient() view.
     */
    private static final DataUnsubscriber unsubscriber = new DataUnsubscriberImpl();

    UnsubscribeClient(Activity activity, Api.Options.HasAccount options) {
        super(activity, FitnessApis.API, options, BaseApi.Settings.DEFAULT);
    }

    /**
     * Unsubscribe from data updates of the given data type.
     *
     * @param dataType The type of data to unsubscribe.
     * @return A Task completing with the result of the operation.
     */
    @SuppressLint("InlinedApi")
    public Task<Void> unsubscribe(final DataType dataType) {
        return PendingResultUtil.toVoidTask(unsubscriber.unsubscribe(asApiClient(), dataType));
    }
}

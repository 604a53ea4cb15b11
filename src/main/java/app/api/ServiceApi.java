/*
 * Namespace for the types of a service API. Options and Client are empty marker interfaces, and
 * ClientBuilder turns a context, a looper, connection settings, untyped options and the two
 * ApiConnection listeners into a Client. Nothing here can be instantiated directly.
 */
package app.api;

import android.content.Context;
import android.os.Looper;

import app.common.ConnectionSettings;

/**
 * The types a service API is made of: its options, its client and the builder of that client.
 */
public final class ServiceApi {
    private ServiceApi() {
    }

    /**
     * Options that a client is built with.
     */
    public interface Options {
    }

    /**
     * A connection to a service.
     */
    public interface Client {
    }

    /**
     * Builds the client of one API.
     */
    public abstract static class ClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ConnectionSettings settings, Object options,
                ApiConnection.ConnectedListener onConnectedListener,
                ApiConnection.ConnectionFailedListener onConnectionFailedListener);
    }
}

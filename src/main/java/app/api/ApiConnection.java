/*
 * Groups the two callbacks a client reports its connection with: plain success, or failure
 * carrying a ConnectionResult. The private constructor keeps the holder class from being
 * instantiated.
 */
package app.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Listeners told how a client's connection to its service went.
 */
public final class ApiConnection {
    private ApiConnection() {
    }

    public interface ConnectedListener {
        void onConnected();
    }

    public interface ConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

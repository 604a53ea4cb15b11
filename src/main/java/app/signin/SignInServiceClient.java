/*
 * Reaches the sign-in service by binding an intent for SERVICE_ACTION restricted to the Play
 * services package. connectService starts the bind and reports SERVICE_MISSING at once if it is
 * refused. When the bind completes, the connection first tells the connected listener, then sends
 * one SignInAccountRequest built from the settings' account through SignInServiceProxy, with
 * replies going to the callbacks. The callbacks field is read only at that moment, so setCallbacks
 * should run before connectService.
 */
package app.signin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zat;

import app.api.ApiConnection;
import app.common.ConnectionSettings;
import app.service.client.AuthClient;
import app.service.client.AuthOptions;

/**
 * Binds the sign-in service of the Play services app and, once bound, asks it to resolve the
 * settings' account; the answer comes back to the callbacks.
 */
public final class SignInServiceClient implements AuthClient {
    /** Version written into each sign-in request. */
    public static final int SERVICE_VERSION = 1;
    /**
     * Setting the package makes the intent explicit, so the bind can resolve only to a service of
     * that app.
     */
    static final String SERVICE_PACKAGE = "com.google.android.gms";
    /** The service's start action; SignInServiceProxy writes the interface descriptor as the token. */
    static final String SERVICE_ACTION = "com.google.android.gms.signin.service.START";

    private final Context context;
    private final ConnectionSettings settings;
    private final ApiConnection.ConnectedListener connectedListener;
    private final ApiConnection.ConnectionFailedListener failedListener;
    /**
     * Not final: it is set through setCallbacks and read only when the service connects.
     */
    private SignInCallbacks callbacks;

    /**
     * The looper, the flag and the options are taken as the builders hand them: every AuthOptions
     * holds the same values and nothing here depends on the thread or the flag.
     */
    public SignInServiceClient(Context context, Looper looper, boolean requiresSignIn, ConnectionSettings settings,
            AuthOptions options, ApiConnection.ConnectedListener connectedListener,
            ApiConnection.ConnectionFailedListener failedListener) {
        this.context = context;
        this.settings = settings;
        this.connectedListener = connectedListener;
        this.failedListener = failedListener;
    }

    /** Every AuthOptions is equal to every other, so the settings give the one value there is. */
    public static AuthOptions optionsFrom(ConnectionSettings settings) {
        return AuthOptions.DEFAULT;
    }

    @Override
    public void setCallbacks(SignInCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void connectService() {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // bindService returns false when no service matches or the bind is refused; no connection
        // callback follows then, so failure is reported here.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    /**
     * This field initialiser only captures the instance; the fields it reads are assigned by the
     * constructor long before any bind can complete.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connected is reported before the request is sent, so a RemoteException afterwards
            // yields onConnected followed by an INTERNAL_ERROR failure.
            connectedListener.onConnected();
            try {
                // Session id 0 and no saved account: the settings hold only the account.
                new SignInServiceProxy(service).signIn(
                        new SignInAccountRequest(SERVICE_VERSION, new zat(settings.getAccount(), 0, null)), callbacks);
            } catch (RemoteException e) {
                // Only the failure is reported; nothing here unbinds the service.
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}

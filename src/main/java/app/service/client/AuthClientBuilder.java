/*
 * Builds the sign-in service client that the service API asks for when a caller connects with
 * AuthOptions.
 */
package app.service.client;

import android.content.Context;
import android.os.Looper;

import app.api.ApiConnection;
import app.api.ServiceApi;
import app.common.ConnectionSettings;
import app.signin.SignInServiceClient;

/**
 * Builds the sign-in client for {@link AuthOptions}.
 */
  final class AuthClientBuilder extends ServiceApi.ClientBuilder {

    @Override
  public final ServiceApi.Client buildClient(
      Context context,
      Looper looper,
      ConnectionSettings settings,
      Object options,
      ApiConnection.ConnectedListener onConnectedListener,
      ApiConnection.ConnectionFailedListener onConnectionFailedListener) {
    // The cast throws ClassCastException for options of any other type, while null options pass
    // through it.
    AuthOptions opts =
            (AuthOptions) options;
    // The client's options are derived from the connection settings through optionsFrom, not from
    // the cast options.
    return new SignInServiceClient(
        context, looper, true, settings, SignInServiceClient.optionsFrom(settings), onConnectedListener, onConnectionFailedListener);
  }
}

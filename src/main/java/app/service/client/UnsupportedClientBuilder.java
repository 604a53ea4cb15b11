/*
 * Registers a client builder whose build step never returns a client.
 */
package app.service.client;

import android.content.Context;
import android.os.Looper;

import app.api.ApiConnection;
import app.api.ServiceApi;
import app.common.ConnectionSettings;
import app.signin.SignInServiceClient;

/**
 * Client builder that is not supported: building always fails.
 */
  final class UnsupportedClientBuilder extends ServiceApi.ClientBuilder {

    @Override
  public final ServiceApi.Client buildClient(
      Context context,
      Looper looper,
      ConnectionSettings settings,
      Object options,
      ApiConnection.ConnectedListener onConnectedListener,
      ApiConnection.ConnectionFailedListener onConnectionFailedListener) {
    AuthOptions opts =
            (AuthOptions) options;
    int i = SignInServiceClient.SERVICE_VERSION;
    // throw null raises a NullPointerException. The options cast runs first, so options of the
    // wrong type fail with ClassCastException instead.
    throw null;
  }
}

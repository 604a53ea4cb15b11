/*
 * Declares a service client that accepts sign-in callbacks and can be told to connect.
 */
package app.service.client;

import app.api.ServiceApi;
import app.signin.SignInCallbacks;

public interface AuthClient extends ServiceApi.Client {

  void setCallbacks(SignInCallbacks callbacks);

  void connectService();

}

/*
 * Holds the sign-in client options as fixed values: every field is false or null whatever is
 * passed in. equals and hashCode read only constants, so any two instances compare equal and share
 * one hash.
 */
package app.service.client;

import app.api.ServiceApi;
import com.google.android.gms.common.internal.Objects;

/**
 * Options for the sign-in client. The constructor ignores its arguments, so every instance holds
 * the default values.
 */
public final class AuthOptions implements ServiceApi.Options {

  private final boolean forceRefresh;
  private final boolean offline;
  private final String accountName;
  private final boolean requestIdToken;
  private final String serverClientId;
  private final String hostedDomain;
  private final Long expiresAt;
  private final boolean requestEmail;
  private final Long createdAt;
  /**
   * Shared instance with every flag false and every string and time null; it equals any other
   * AuthOptions.
   */
  public static final AuthOptions DEFAULT =
      new AuthOptions(false, false, null, false, null, null, false, null, null, null);

  /**
   * Package-private, so instances can only be created from this package; the trailing marker
   * argument is not read either.
   */
  AuthOptions(
      boolean forceRefresh,
      boolean offline,
      String accountName,
      boolean requestIdToken,
      String serverClientId,
      String hostedDomain,
      boolean requestEmail,
      Long createdAt,
      Long expiresAt,
      OptionsMarker unused) {
    this.forceRefresh = false;
    this.offline = false;
    this.accountName = null;
    this.requestIdToken = false;
    this.requestEmail = false;
    this.serverClientId = null;
    this.hostedDomain = null;
    this.createdAt = null;
    this.expiresAt = null;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof AuthOptions)) {
      return false;
    }
    AuthOptions opt = (AuthOptions) obj;
    // Each term compares null with null, so this is true for any AuthOptions and the fields of opt
    // are never read.
    return (Objects.equal(null, null))
        && (Objects.equal(null, null))
        && (Objects.equal(null, null))
        && (Objects.equal(null, null))
        && (Objects.equal(null, null));
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Hashes the same constants the constructor assigns, so every instance gets one hash, which
    // keeps hashCode consistent with equals.
    return Objects.hashCode(new Object[] {
        /* forceRefresh= */ false,
        /* offline= */ false,
        /* accountName= */ null,
        /* requestIdToken= */ false,
        /* requestEmail= */ false,
        /* serverClientId= */ null,
        /* hostedDomain= */ null,
        /* createdAt= */ null,
        /* expiresAt= */ null});
  }

}

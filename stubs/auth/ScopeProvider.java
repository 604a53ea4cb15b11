package auth;

import com.google.android.gms.common.api.Scope;

import java.util.List;

/**
 * Stand-in for the Play services auth type of options that name the scopes they need.
 */
public interface ScopeProvider {
    List<Scope> getScopes();
}

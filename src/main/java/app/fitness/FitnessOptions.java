/*
 * Collects the OAuth scopes needed to read or write chosen fitness data types, built through a
 * Builder. Scopes are kept in a set, so repeated additions collapse into one and equality ignores
 * the order they were added.
 */
package app.fitness;

import auth.ScopeProvider;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Holds the scopes requested for the given data types.
 * An instance of FitnessOptions can be created using the Builder methods.
 */
public final class FitnessOptions implements ScopeProvider {
    private final Set<Scope> scopes;

    private FitnessOptions(Builder builder) {
        // The options share the builder's set instead of copying it, so scopes added to the
        // builder after build also appear in options already built from it.
        this.scopes = builder.scopes;
    }

    /**
     * Create a builder for a FitnessOptions object.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public final List<Scope> getScopes() {
        // Returns a new list on each call, so callers can change it without touching the stored
        // set. Its order follows the HashSet's iteration, which is unspecified.
        return new ArrayList(this.scopes);
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof FitnessOptions)) {
            return false;
        } else {
            FitnessOptions fitnessOptions = (FitnessOptions)object;
            return this.scopes.equals(fitnessOptions.scopes);
        }
    }

    public final int hashCode() {
        return Objects.hashCode(this.scopes);
    }

    public static final class Builder {
        private final Set<Scope> scopes;

        private Builder() {
            this.scopes = new HashSet();
        }

        // accessType 0 adds the read scope, 1 the write scope
        public final Builder addScope(DataType dataType, int accessType) {
            // Any access type other than 0 or 1 fails the precondition and throws. A valid type
            // whose scope getter returns null adds nothing; for example, a data type with no write
            // scope requested with access 1 is skipped.
            boolean isValidAccessType = accessType == 0 || accessType == 1;
            Preconditions.checkArgument(isValidAccessType, "valid access types are FitnessOptions.ACCESS_READ or FitnessOptions.ACCESS_WRITE");
            String readScope = dataType.p();
            String writeScope = dataType.q();
            if (accessType == 0 && readScope != null) {
                this.scopes.add(new Scope(readScope));
            } else if (accessType == 1 && writeScope != null) {
                this.scopes.add(new Scope(writeScope));
            }

            return this;
        }

        public final FitnessOptions build() {
            return new FitnessOptions(this);
        }
    }
}

/*
 * Stand-in for Google Fit (play-services-fitness, not served by any registry; a sign-in and fitness
 * service is not rebuilt): only the members the app calls, so that its Google Fit queue and
 * settings run. Data objects are plain values that Gson can store in the queue and read back.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public final class FitnessOptions implements GoogleSignInOptionsExtension {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final List<Scope> scopes = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        return scopes;
    }

    public static final class Builder {
        private final FitnessOptions options = new FitnessOptions();

        public Builder addDataType(DataType dataType, int access) {
            // The scope here is the data type's name plus .read or .write, not one of Google Fit's
            // fitness OAuth scopes.
            options.scopes.add(new Scope(dataType.getName() + (access == ACCESS_WRITE ? ".write" : ".read")));
            return this;
        }

        public FitnessOptions build() {
            return options;
        }
    }
}

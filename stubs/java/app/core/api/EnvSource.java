package app.core.api;

import android.content.Context;

/** Replacement for the maker's environment source: the app context and its config. */
public interface EnvSource {
    Context getContext();

    EnvConfig getConfig();
}

package app.core.api;

/** Replacement for the maker's environment config (no member is called). */
public interface EnvConfig {
}

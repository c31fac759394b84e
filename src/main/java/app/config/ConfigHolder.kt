package app.config

/** Marks that UpdateConfig.init has run; the config itself is held by ConfigManager. */
class ConfigHolder

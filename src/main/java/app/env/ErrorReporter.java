/*
 * Implements the network library's CrashReporter by turning each report into a single text line
 * logged through CrashlyticsSetup. A throwable is written through its toString, so only its type
 * and message reach the log, not its stack trace.
 */
package app.env;

import com.pay.feature.network.publish.config.CrashReporter;

import app.env.init.CrashlyticsSetup;

public final class ErrorReporter implements CrashReporter {

  @Override
  public void report(Throwable t) {
    CrashlyticsSetup.INSTANCE.logMessage("on error=" + t);
  }

  @Override
  public void report(Throwable t, String desc) {
    CrashlyticsSetup.INSTANCE.logMessage("on error=" + t + " desc=" + desc);
  }

  @Override
  public void report(String desc) {
    CrashlyticsSetup.INSTANCE.logMessage("on error, desc=" + desc);
  }

}

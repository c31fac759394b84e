/*
 * Keeps one static map from integer keys to Dialog instances, iterated in insertion order. It is
 * mutable and shared, so entries stay until some caller removes them.
 */
package dialog;

import android.app.Dialog;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DialogRegistry {

  public static final Map<Integer, Dialog> dialogs = new LinkedHashMap<>();

  public static final Map<Integer, Dialog> getDialogs() {
    return dialogs;
  }

}

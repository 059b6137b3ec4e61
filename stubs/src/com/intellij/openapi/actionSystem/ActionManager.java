// Stand-in for the IDE platform (stubs/): actions registered by id.
package com.intellij.openapi.actionSystem;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();
  private final Map<String, AnAction> actions = new LinkedHashMap<>();

  public static ActionManager getInstance() { return ourInstance; }

  public synchronized AnAction getAction(String id) { return actions.get(id); }

  /**
   * A reused id replaces the old action here, while the platform reports an error for an id
   * already taken.
   */
  public synchronized void registerAction(String id, AnAction action) { actions.put(id, action); }

  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
      if (entry.getValue() == action) return entry.getKey();
    }
    return null;
  }
}

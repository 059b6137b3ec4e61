// Stand-in for the IDE platform (stubs/): what an action shows at one place; changes are reported to listeners.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;

public final class Presentation implements Cloneable {
  private PropertyChangeSupport changes = new PropertyChangeSupport(this);
  private Map<Key<?>, Object> clientProperties = new HashMap<>();
  private String text;
  private String description;
  private Icon icon;
  private Icon hoveredIcon;
  private boolean enabled = true;
  private boolean visible = true;
  private boolean popupGroup;

  private void fire(String name, Object oldValue, Object newValue) {
    changes.firePropertyChange(name, oldValue, newValue);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  public String getText() { return text; }

  /**
   * Stores the text as given, while the platform's setText also takes mnemonic markers out of the
   * text.
   */
  public void setText(String text) { String old = this.text; this.text = text; fire("text", old, text); }

  public String getDescription() { return description; }

  public void setDescription(String description) { String old = this.description; this.description = description; fire("description", old, description); }

  public Icon getIcon() { return icon; }

  public void setIcon(Icon icon) { Icon old = this.icon; this.icon = icon; fire("icon", old, icon); }

  public Icon getHoveredIcon() { return hoveredIcon; }

  public void setHoveredIcon(Icon icon) { Icon old = hoveredIcon; hoveredIcon = icon; fire("hoveredIcon", old, icon); }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { boolean old = this.enabled; this.enabled = enabled; fire("enabled", old, enabled); }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) { boolean old = this.visible; this.visible = visible; fire("visible", old, visible); }

  public boolean isEnabledAndVisible() { return enabled && visible; }

  public void setEnabledAndVisible(boolean value) { setEnabled(value); setVisible(value); }

  public boolean isPopupGroup() { return popupGroup; }

  public void setPopupGroup(boolean popupGroup) { this.popupGroup = popupGroup; }

  @SuppressWarnings("unchecked")
  public <T> T getClientProperty(Key<T> key) { return (T)clientProperties.get(key); }

  public <T> void putClientProperty(Key<T> key, T value) {
    Object old = value == null ? clientProperties.remove(key) : clientProperties.put(key, value);
    fire(key.getName(), old, value);
  }

  @Override
  public Presentation clone() {
    try {
      Presentation copy = (Presentation)super.clone();
      copy.changes = new PropertyChangeSupport(copy);
      copy.clientProperties = new HashMap<>(clientProperties);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}

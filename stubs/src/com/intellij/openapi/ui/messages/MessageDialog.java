// Stand-in for the IDE platform (stubs/): a message dialog: icon, message and one button per option (subclasses build the buttons).
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.DoNotAskOption;
import java.awt.BorderLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog extends DialogWrapper {
  protected String myMessage;
  protected String[] myOptions;
  protected int myDefaultOptionIndex;
  protected int myFocusedOptionIndex;
  protected Icon myIcon;

  public MessageDialog() {
    super((Project)null);
  }

  /** Keeps the message parts and builds the dialog; the plain stand-in ignores the option and help id. */
  protected void _init(String title, String message, String[] options, int defaultOptionIndex, int focusedOptionIndex, Icon icon,
                       DoNotAskOption doNotAskOption, String helpId) {
    setTitle(title);
    myMessage = message;
    myOptions = options;
    myDefaultOptionIndex = defaultOptionIndex;
    myFocusedOptionIndex = focusedOptionIndex;
    myIcon = icon;
    // This gives OK and Cancel, not the IDE's one button per option, unless createActions is
    // overridden.
    init();
  }

  protected JPanel createIconPanel() {
    JPanel panel = new JPanel(new BorderLayout(12, 0));
    if (myIcon != null) panel.add(new JLabel(myIcon), BorderLayout.WEST);
    return panel;
  }

  protected JPanel createMessagePanel() {
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    if (myMessage != null) panel.add(new JLabel("<html>" + myMessage + "</html>"), BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected JComponent createCenterPanel() { return null; }
}

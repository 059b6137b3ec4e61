// Stand-in for the IDE platform (stubs/): a dialog: north and center panels over a row of action buttons; show() makes the JDialog (never when headless).
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.ThreadingAssertions;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.*;
import javax.swing.border.Border;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final String DEFAULT_ACTION = "DefaultAction";
  private static final String INSTANCE_KEY = "DialogWrapper";
  private static final Logger LOG = Logger.getInstance(DialogWrapper.class);

  public enum IdeModalityType { IDE }

  protected final Action myOKAction = new AbstractAction("OK") {
    {
      putValue(DEFAULT_ACTION, true);
    }

    @Override
    public void actionPerformed(ActionEvent e) { doOKAction(); }
  };
  protected final Action myCancelAction = new AbstractAction("Cancel") {
    @Override
    public void actionPerformed(ActionEvent e) { doCancelAction(); }
  };
  private final Component myParent;
  private final boolean myCreateSouth;
  private String myTitle = "";
  private boolean myModal = true;
  private boolean myResizable = true;
  private boolean myUndecorated;
  private JRootPane myRootPane;
  private JDialog myDialog;
  private int myExitCode = CANCEL_EXIT_CODE;
  private boolean myDisposed;

  protected DialogWrapper(Project project) {
    this(project, null, true, IdeModalityType.IDE, true);
  }

  /** The parent component's window (else the active window) owns the dialog; without createSouth there are no buttons. */
  protected DialogWrapper(Project project, Component parentComponent, boolean canBeParent, IdeModalityType ideModalityType, boolean createSouth) {
    // The project, canBeParent and modality type are ignored here, unlike the IDE, where the
    // project decides the parent window when no parent component is given.
    myParent = parentComponent;
    myCreateSouth = createSouth;
  }

  /** Builds the panels and buttons (north, center, then the actions) into the dialog's root pane. */
  protected void init() {
    JPanel content = new JPanel(new BorderLayout(0, 8));
    content.setBorder(createContentPaneBorder());
    JComponent north = createNorthPanel();
    if (north != null) content.add(north, BorderLayout.NORTH);
    JComponent center = createCenterPanel();
    if (center != null) content.add(center, BorderLayout.CENTER);
    JButton defaultButton = null;
    Action[] actions = myCreateSouth ? createActions() : new Action[0];
    if (actions.length > 0) {
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
      for (Action action : actions) {
        JButton button = new JButton(action);
        buttons.add(button);
        if (Boolean.TRUE.equals(action.getValue(DEFAULT_ACTION))) defaultButton = button;
      }
      content.add(buttons, BorderLayout.SOUTH);
    }
    myRootPane = new JRootPane();
    myRootPane.setContentPane(content);
    myRootPane.setDefaultButton(defaultButton);
    myRootPane.putClientProperty(INSTANCE_KEY, this);
    myRootPane.registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  protected abstract JComponent createCenterPanel();

  protected JComponent createNorthPanel() { return null; }

  protected Action[] createActions() { return new Action[]{getOKAction(), getCancelAction()}; }

  protected Border createContentPaneBorder() { return BorderFactory.createEmptyBorder(12, 12, 12, 12); }

  protected Action getOKAction() { return myOKAction; }

  protected Action getCancelAction() { return myCancelAction; }

  /**
   * The help id is never read here, so no Help button is ever added, unlike the IDE, whose default
   * actions include Help when this returns an id.
   */
  protected String getHelpId() { return null; }

  public JComponent getPreferredFocusedComponent() { return null; }

  /** Shows the dialog (waiting for it to close when modal); headless, it only logs. */
  public void show() {
    if (myRootPane == null) throw new IllegalStateException("init() was not called");
    if (GraphicsEnvironment.isHeadless()) {
      LOG.info("Dialog '" + myTitle + "' not shown: the application is headless");
      return;
    }
    ThreadingAssertions.INSTANCE.assertEventDispatchThread();
    if (myDialog != null || myDisposed) return;
    Window owner = myParent != null ? SwingUtilities.getWindowAncestor(myParent) : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    JRootPane wrapperRootPane = myRootPane; // not "rootPane": JDialog's field of that name would hide it
    myDialog = new JDialog(owner, myTitle) {
      {
        setRootPane(wrapperRootPane);
      }
    };
    myDialog.setModal(myModal);
    myDialog.setResizable(myResizable);
    myDialog.setUndecorated(myUndecorated);
    myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    myDialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        JComponent focus = getPreferredFocusedComponent();
        if (focus != null) focus.requestFocusInWindow();
      }

      @Override
      public void windowClosing(WindowEvent e) { doCancelAction(); }
    });
    myDialog.pack();
    myDialog.setLocationRelativeTo(owner);
    myDialog.setVisible(true);
  }

  public void doOKAction() {
    if (getOKAction().isEnabled()) close(OK_EXIT_CODE);
  }

  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  public final void close(int exitCode) { close(exitCode, exitCode == OK_EXIT_CODE, ExitActionType.UNDEFINED); }

  /** Closing, any way, sets the exit code and disposes the wrapper once. */
  public void close(int exitCode, boolean isOk, ExitActionType exitActionType) {
    // isOk and exitActionType are ignored here, unlike the IDE, which uses isOk to pass the choice
    // to the dialog's do-not-ask option.
    if (myDisposed) return;
    myExitCode = exitCode;
    dispose();
  }

  public void dispose() {
    myDisposed = true;
    if (myDialog != null) myDialog.dispose();
  }

  public int getExitCode() { return myExitCode; }

  public boolean isShowing() { return myDialog != null && myDialog.isShowing(); }

  public JRootPane getRootPane() { return myRootPane; }

  public void repaint() {
    if (myRootPane != null) myRootPane.repaint();
  }

  public String getTitle() { return myTitle; }

  public void setTitle(String title) {
    myTitle = title;
    if (myDialog != null) myDialog.setTitle(title);
  }

  public boolean isModal() { return myModal; }

  public void setModal(boolean modal) { myModal = modal; }

  public boolean isResizable() { return myResizable; }

  public void setResizable(boolean resizable) { myResizable = resizable; }

  public boolean isUndecorated() { return myUndecorated; }

  public void setUndecorated(boolean undecorated) { myUndecorated = undecorated; }

  /** The wrapper of the dialog holding the component (or of the dialog itself). */
  public static DialogWrapper findInstance(Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      JRootPane rootPane = c instanceof RootPaneContainer container ? container.getRootPane() : c instanceof JRootPane pane ? pane : null;
      if (rootPane != null && rootPane.getClientProperty(INSTANCE_KEY) instanceof DialogWrapper wrapper) return wrapper;
    }
    return null;
  }
}

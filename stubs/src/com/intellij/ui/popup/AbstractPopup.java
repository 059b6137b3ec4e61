// Stand-in for the IDE platform (stubs/): a popup: header, component and footer in an undecorated window beside its owner.
package com.intellij.ui.popup;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;
import java.awt.*;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import javax.swing.*;

public class AbstractPopup implements JBPopup {
  private static final Logger LOG = Logger.getInstance(AbstractPopup.class);
  private static final List<AbstractPopup> ourShowing = new CopyOnWriteArrayList<>();

  private final JPanel myContent = new JPanel(new BorderLayout());
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private Project myProject;
  private JComponent myComponent;
  private JComponent myPreferredFocus;
  private JComponent myFooter;
  private boolean myRequestFocus = true;
  private boolean myCancelOnClickOutside = true;
  private boolean myCancelKeyEnabled = true;
  private Predicate<KeyEvent> myKeyEventHandler;
  private Component myOwner;
  private JWindow myWindow;
  private boolean myVisible;
  private boolean myDisposed;
  private final KeyEventDispatcher myKeyDispatcher = this::dispatchKey;
  private final AWTEventListener myClickListener = this::clickedSomewhere;

  public AbstractPopup() {
  }

  public AbstractPopup(Project project, JComponent component, JComponent preferredFocus) {
    myProject = project;
    myPreferredFocus = preferredFocus;
    setComponent(component);
    myContent.setBorder(BorderFactory.createLineBorder(Color.GRAY));
  }

  /** Sets the popup up; the arguments the plain popup has no use for are only accepted. */
  @SuppressWarnings("unused")
  protected void init(Project project, JComponent component, JComponent preferredFocusedComponent, boolean requestFocus,
                      boolean focusable, boolean movable, String dimensionServiceKey, boolean resizable, String caption,
                      Object callback, boolean cancelOnClickOutside, Set<JBPopupListener> listeners,
                      boolean useDimServiceForXYLocation, Object commandButton, Object cancelButton,
                      Object cancelOnMouseOutCallback, boolean cancelOnWindow, Object titleIcon, boolean cancelKeyEnabled,
                      boolean locateByContent, boolean placeWithinScreenBounds, Dimension minSize, float alpha,
                      Object maskProvider, boolean inStack, boolean modalContext, Component[] focusOwners, String adText,
                      int adTextAlignment, boolean headerAlwaysFocusable, List<Object> keyboardActions,
                      Component settingsButtons, Object pinCallback, boolean mayBeParent, boolean showShadow,
                      boolean showBorder, Color borderColor, boolean cancelOnWindowDeactivation,
                      Predicate<KeyEvent> keyEventHandler) {
    // Most of these arguments are only accepted here; the platform popup uses several of them,
    // such as movable, resizable, minSize, alpha and adText.
    myProject = project;
    myPreferredFocus = preferredFocusedComponent;
    myRequestFocus = requestFocus;
    myCancelOnClickOutside = cancelOnClickOutside;
    myCancelKeyEnabled = cancelKeyEnabled;
    myListeners.addAll(listeners);
    myKeyEventHandler = keyEventHandler;
    setComponent(component);
    if (caption != null && !caption.isEmpty()) setHeaderComponent(new JLabel(caption));
    myContent.setBorder(showBorder ? BorderFactory.createLineBorder(borderColor != null ? borderColor : Color.GRAY) : null);
  }

  /** The popups shown now (a headless popup counts as shown without a window). */
  public static List<AbstractPopup> getShowingPopups() { return new ArrayList<>(ourShowing); }

  private void setComponent(JComponent component) {
    myComponent = component;
    myContent.add(component, BorderLayout.CENTER);
  }

  private void replace(JComponent old, JComponent component, String where) {
    if (old != null) myContent.remove(old);
    if (component != null) myContent.add(component, where);
    if (myWindow != null) myWindow.pack();
  }

  public void setHeaderComponent(JComponent header) {
    replace((JComponent)((BorderLayout)myContent.getLayout()).getLayoutComponent(BorderLayout.NORTH), header, BorderLayout.NORTH);
  }

  public JComponent getFooterComponent() { return myFooter; }

  public void setFooterComponent(JComponent footer) {
    replace(myFooter, footer, BorderLayout.SOUTH);
    myFooter = footer;
  }

  public Project getProject() { return myProject; }

  public JComponent getComponent() { return myComponent; }

  /** The popup's whole panel: header, component and footer. */
  public JComponent getContent() { return myContent; }

  public Dimension getPreferredContentSize() { return myContent.getPreferredSize(); }

  public Window getPopupWindow() { return myWindow; }

  /** The component the popup was shown for. */
  public Component getOwner() { return myOwner; }

  @Override
  public void setRequestFocus(boolean requestFocus) { myRequestFocus = requestFocus; }

  @Override
  public boolean isVisible() { return myVisible; }

  public boolean isDisposed() { return myDisposed; }

  @Override
  public void addListener(JBPopupListener listener) { myListeners.add(listener); }

  @Override
  public void show(RelativePoint point) {
    Point p = point.getScreenPoint();
    show(point.getOriginalComponent(), p.x, p.y, true);
  }

  /** Shows the popup with its top-left corner at the screen point (x, y). */
  public void show(Component owner, int x, int y, boolean considerForcedXY) { doShow(owner, new Point(x, y)); }

  @Override
  public void showInFocusCenter() { doShow(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), null); }

  private void doShow(Component owner, Point location) {
    if (myVisible || myDisposed) return;
    myOwner = owner;
    for (JBPopupListener listener : new ArrayList<>(myListeners)) listener.beforeShown(new LightweightWindowEvent(this, false));
    myVisible = true;
    ourShowing.add(this);
    if (GraphicsEnvironment.isHeadless() || owner == null || !owner.isShowing()) {
      LOG.info("Popup " + getClass().getSimpleName() + " shown without a window (headless or no owner on screen)");
      return;
    }
    Window ownerWindow = owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner);
    myWindow = new JWindow(ownerWindow);
    myWindow.getContentPane().add(myContent);
    myWindow.pack();
    Rectangle screen = ownerWindow.getGraphicsConfiguration().getBounds();
    Point p = location != null ? location : new Point(ownerWindow.getX() + (ownerWindow.getWidth() - myWindow.getWidth()) / 2,
                                                      ownerWindow.getY() + (ownerWindow.getHeight() - myWindow.getHeight()) / 2);
    myWindow.setLocation(Math.max(screen.x, Math.min(p.x, screen.x + screen.width - myWindow.getWidth())),
                         Math.max(screen.y, Math.min(p.y, screen.y + screen.height - myWindow.getHeight())));
    myWindow.setVisible(true);
    if (myRequestFocus) {
      myWindow.toFront();
      (myPreferredFocus != null ? myPreferredFocus : myWindow).requestFocus();
    }
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(myKeyDispatcher);
    if (myCancelOnClickOutside) Toolkit.getDefaultToolkit().addAWTEventListener(myClickListener, AWTEvent.MOUSE_EVENT_MASK);
  }

  private boolean isChild(AbstractPopup popup) {
    return popup != this && popup.myOwner != null &&
           (SwingUtilities.isDescendingFrom(popup.myOwner, myContent) || myWindow != null && SwingUtilities.isDescendingFrom(popup.myOwner, myWindow));
  }

  /** Escape cancels and the key handler gets the keys typed in the popup or its owner window while no child popup or menu is shown. */
  private boolean dispatchKey(KeyEvent e) {
    if (!myVisible || ourShowing.stream().anyMatch(this::isChild) || MenuSelectionManager.defaultManager().getSelectedPath().length > 0) return false;
    Window window = e.getComponent() instanceof Window w ? w : SwingUtilities.getWindowAncestor(e.getComponent());
    if (myWindow != null && window != myWindow && window != myWindow.getOwner()) return false;
    if (myCancelKeyEnabled && e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      cancel();
      return true;
    }
    return myKeyEventHandler != null && myKeyEventHandler.test(e);
  }

  private void clickedSomewhere(AWTEvent e) {
    if (e.getID() != MouseEvent.MOUSE_PRESSED || !(e.getSource() instanceof Component c)) return;
    for (Window w = c instanceof Window ? (Window)c : SwingUtilities.getWindowAncestor(c); w != null; w = w.getOwner()) {
      if (w == myWindow) return;
    }
    cancel();
  }

  @Override
  public void cancel() {
    // Unlike the platform popup, where the cancel callback given to init can refuse the cancel,
    // this stub ignores that callback and always closes or disposes.
    if (myVisible) close(false);
    else dispose();
  }

  public void closeOk(InputEvent e) { close(true); }

  private void close(boolean ok) {
    if (!myVisible) return;
    myVisible = false;
    for (AbstractPopup popup : ourShowing) {
      if (isChild(popup)) popup.cancel();
    }
    ourShowing.remove(this);
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(myKeyDispatcher);
    Toolkit.getDefaultToolkit().removeAWTEventListener(myClickListener);
    if (myWindow != null) {
      myWindow.dispose();
      myWindow = null;
    }
    for (JBPopupListener listener : new ArrayList<>(myListeners)) listener.onClosed(new LightweightWindowEvent(this, ok));
    if (!myDisposed) Disposer.INSTANCE.dispose(this);
  }

  /** Closing disposes the popup, and disposing closes it. */
  @Override
  public void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    close(false);
    if (!Disposer.INSTANCE.isDisposed(this)) Disposer.INSTANCE.dispose(this);
  }
}

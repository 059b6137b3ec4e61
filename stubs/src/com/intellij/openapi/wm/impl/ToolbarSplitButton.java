// Stand-in for the IDE platform (stubs/): the split button; its main part performs the action, its arrow opens the popup.
package com.intellij.openapi.wm.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolbarSplitButton extends JComponent {
  private static final int ARROW_WIDTH = 14;

  public static final class Model {
    private final List<ChangeListener> listeners = new ArrayList<>();
    private boolean actionButtonSelected;
    private boolean expandButtonSelected;

    public void addChangeListener(ChangeListener listener) { listeners.add(listener); }

    public boolean isActionButtonSelected() { return actionButtonSelected; }

    public boolean isExpandButtonSelected() { return expandButtonSelected; }

    void set(boolean action, boolean expand, Object source) {
      actionButtonSelected = action;
      expandButtonSelected = expand;
      for (ChangeListener listener : listeners) listener.stateChanged(new ChangeEvent(source));
    }
  }

  private final Model model = new Model();
  private final SplitButtonAction action;
  private final Presentation presentation;
  private final String place;
  private List<Icon> leftIcons = List.of();

  public ToolbarSplitButton(SplitButtonAction action, Presentation presentation, String place) {
    this.action = action;
    this.presentation = presentation;
    this.place = place;
    presentation.addPropertyChangeListener(e -> repaint());
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) { track(e); }

      @Override
      public void mouseEntered(MouseEvent e) { track(e); }

      @Override
      public void mouseExited(MouseEvent e) { model.set(false, false, ToolbarSplitButton.this); repaint(); }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (!contains(e.getPoint())) return;
        AnActionEvent event = new AnActionEvent(DataManager.getInstance().getDataContext(ToolbarSplitButton.this), presentation, place, e, false);
        if (e.getX() < getWidth() - ARROW_WIDTH) action.actionPerformed(event);
        else action.createPopup(event).show(new RelativePoint(ToolbarSplitButton.this, new Point(0, getHeight())));
      }
    });
    addMouseMotionListener(new MouseAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) { track(e); }
    });
  }

  private void track(MouseEvent e) {
    boolean onArrow = e.getX() >= getWidth() - ARROW_WIDTH;
    if (model.isExpandButtonSelected() != onArrow || model.isActionButtonSelected() == onArrow) {
      model.set(!onArrow, onArrow, this);
      repaint();
    }
  }

  public Model getModel() { return model; }

  public void setLeftIcons(List<Icon> icons) { leftIcons = icons; revalidate(); repaint(); }

  @Override
  public Dimension getPreferredSize() {
    int width = ARROW_WIDTH + 8, height = 24;
    for (Icon icon : leftIcons) { width += icon.getIconWidth(); height = Math.max(height, icon.getIconHeight() + 8); }
    return new Dimension(width, height);
  }

  @Override
  protected void paintComponent(Graphics g) {
    int x = 4;
    for (Icon icon : leftIcons) {
      icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
      x += icon.getIconWidth();
    }
    g.setColor(Color.GRAY);
    int ax = getWidth() - ARROW_WIDTH + 3, ay = getHeight() / 2 - 2;
    g.fillPolygon(new int[]{ax, ax + 8, ax + 4}, new int[]{ay, ay, ay + 4}, 3);
  }
}

// Stand-in for the IDE platform (stubs/): a toolbar button painting its presentation's icon; a click performs the action.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.ide.HelpTooltip;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.actionSystem.ex.TooltipLinkProvider;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Icon;
import javax.swing.JComponent;

public class ActionButton extends JComponent {
  protected final AnAction myAction;
  protected final Presentation myPresentation;
  private final String myPlace;
  private Dimension myMinimumButtonSize;
  private boolean myHovered;

  public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    myAction = action;
    myPresentation = presentation;
    myPlace = place;
    myMinimumButtonSize = minimumSize;
    presentation.addPropertyChangeListener(e -> { updateToolTip(); repaint(); });
    updateToolTip();
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        if (contains(e.getPoint()) && myPresentation.isEnabled()) {
          // Performs at once with the shown presentation, while the platform's button first
          // updates the action again and performs only if that leaves it enabled.
          actionPerformed(new AnActionEvent(DataManager.getInstance().getDataContext(ActionButton.this), myPresentation, myPlace, e, false));
        }
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        myHovered = true;
        repaint();
        TooltipLinkProvider.TooltipLink link = myAction instanceof TooltipLinkProvider p ? p.getTooltipLink(ActionButton.this) : null;
        if (link != null) HelpTooltip.showLater(ActionButton.this, myPresentation.getDescription(), link);
      }

      @Override
      public void mouseExited(MouseEvent e) { myHovered = false; repaint(); }
    });
  }

  private void updateToolTip() {
    if (myAction instanceof TooltipLinkProvider) return; // its tooltip is a HelpTooltip, shown on entering
    String description = myPresentation.getDescription();
    setToolTipText(description != null ? description : myPresentation.getText());
  }

  protected void actionPerformed(AnActionEvent event) { myAction.actionPerformed(event); }

  public AnAction getAction() { return myAction; }

  public Presentation getPresentation() { return myPresentation; }

  public Dimension getMinimumButtonSize() { return myMinimumButtonSize; }

  public void setMinimumButtonSize(Dimension size) { myMinimumButtonSize = size; revalidate(); }

  public Icon getIcon() {
    Icon hovered = myPresentation.getHoveredIcon();
    return myHovered && hovered != null ? hovered : myPresentation.getIcon();
  }

  @Override
  public Dimension getPreferredSize() {
    Icon icon = getIcon();
    Insets insets = getInsets();
    int width = (icon == null ? 16 : icon.getIconWidth()) + insets.left + insets.right;
    int height = (icon == null ? 16 : icon.getIconHeight()) + insets.top + insets.bottom;
    return new Dimension(Math.max(width, myMinimumButtonSize.width), Math.max(height, myMinimumButtonSize.height));
  }

  /** A button does not shrink below its preferred size. */
  @Override
  public Dimension getMinimumSize() { return getPreferredSize(); }

  @Override
  protected void paintComponent(Graphics g) {
    if (myHovered || Toggleable.isSelected(myPresentation)) {
      g.setColor(new Color(0x80808040, true));
      g.fillRoundRect(0, 0, getWidth(), getHeight(), 6, 6);
    }
    Icon icon = getIcon();
    if (icon != null) icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
  }
}

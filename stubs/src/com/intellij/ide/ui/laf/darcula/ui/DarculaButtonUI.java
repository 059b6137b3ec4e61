// Stand-in for the IDE platform (stubs/): a button UI painting a rounded start-to-end gradient and text in the button text colour.
package com.intellij.ide.ui.laf.darcula.ui;

import com.intellij.ide.ui.laf.darcula.DarculaUIUtil;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class DarculaButtonUI extends BasicButtonUI {
  @Override
  protected void installDefaults(AbstractButton b) {
    super.installDefaults(b);
    b.setOpaque(false);
    // The border here is an empty inset, so no outline or focus ring is drawn, unlike the
    // platform, whose button border paints them.
    b.setBorder(new EmptyBorder(4, 14, 4, 14));
  }

  protected Color getButtonColorStart() {
    Color color = UIManager.getColor("Button.background");
    return color != null ? color : Color.WHITE;
  }

  protected Color getButtonColorEnd() {
    return getButtonColorStart();
  }

  protected Color getButtonTextColor(AbstractButton button) {
    return button.getForeground();
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    Graphics2D g2 = (Graphics2D)g.create();
    try {
      int arc = (int)DarculaUIUtil.BUTTON_ARC.getFloat();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setPaint(new GradientPaint(0, 0, getButtonColorStart(), 0, c.getHeight(), getButtonColorEnd()));
      g2.fillRoundRect(0, 0, c.getWidth(), c.getHeight(), arc, arc);
    }
    finally {
      g2.dispose();
    }
    super.paint(g, c);
  }

  @Override
  protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
    g.setColor(b.isEnabled() ? getButtonTextColor(b) : UIManager.getColor("Button.disabledText"));
    BasicGraphicsUtils.drawStringUnderlineCharAt(b, (Graphics2D)g, text, b.getDisplayedMnemonicIndex(),
                                                 textRect.x, textRect.y + g.getFontMetrics().getAscent());
  }
}

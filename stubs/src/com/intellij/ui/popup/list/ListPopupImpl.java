// Stand-in for the IDE platform (stubs/): a popup listing a step's values; choosing runs the step or opens its sub-step beside the row.
package com.intellij.ui.popup.list;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.AbstractPopup;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.*;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

public class ListPopupImpl extends AbstractPopup {
  /** Typing selects the first row starting with the typed text while enabled. */
  public static class SpeedSearch {
    private boolean myEnabled = true;

    public boolean isEnabled() { return myEnabled; }

    public void setEnabled(boolean enabled) { myEnabled = enabled; }
  }

  private static class PopupList extends JList<Object> {
    final SpeedSearch mySpeedSearch = new SpeedSearch();

    @Override
    public int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
      return mySpeedSearch.isEnabled() ? super.getNextMatch(prefix, startIndex, bias) : -1;
    }
  }

  private final ListPopupStep<Object> myStep;
  private final ListPopupImpl myParent;
  private final PopupList myList;
  protected ListPopupImpl myChild;

  @SuppressWarnings("unchecked")
  public ListPopupImpl(Project project, ListPopupImpl parent, ListPopupStep<?> step, Object parentValue) {
    this(project, parent, (ListPopupStep<Object>)step, new PopupList());
  }

  private ListPopupImpl(Project project, ListPopupImpl parent, ListPopupStep<Object> step, PopupList list) {
    super(project, new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), list);
    myStep = step;
    myParent = parent;
    myList = list;
    DefaultListModel<Object> model = new DefaultListModel<>();
    model.addAll(step.getValues());
    list.setModel(model);
    list.setVisibleRowCount(Math.max(1, Math.min(model.size(), 20)));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setCellRenderer(this::render);
    if (!model.isEmpty()) list.setSelectedIndex(0);
    if (step.getTitle() != null && !step.getTitle().isEmpty()) {
      JLabel title = new JLabel(step.getTitle());
      title.setFont(title.getFont().deriveFont(Font.BOLD));
      title.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
      setHeaderComponent(title);
    }
    bind(KeyEvent.VK_ENTER, "choose", () -> choose(false));
    bind(KeyEvent.VK_RIGHT, "selectNextColumn", () -> choose(true));
    bind(KeyEvent.VK_LEFT, "selectPreviousColumn", () -> { if (myParent != null) cancel(); });
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        if (list.locationToIndex(e.getPoint()) == list.getSelectedIndex()) choose(false);
      }
    });
    list.addMouseMotionListener(new MouseAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) { list.setSelectedIndex(list.locationToIndex(e.getPoint())); }
    });
  }

  private void bind(int key, String name, Runnable runnable) {
    myList.getInputMap().put(KeyStroke.getKeyStroke(key, 0), name);
    myList.getActionMap().put(name, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) { runnable.run(); }
    });
  }

  /**
   * Rows here show no submenu arrow, because this renderer never asks the step whether a value has
   * a sub-step, as the platform's list renderer does.
   */
  private Component render(JList<?> list, Object value, int index, boolean selected, boolean focused) {
    JPanel row = new JPanel(new BorderLayout(16, 0));
    row.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
    row.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    JLabel label = new JLabel(myStep.getTextFor(value), myStep.getIconFor(value), SwingConstants.LEADING);
    label.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    label.setEnabled(myStep.isSelectable(value));
    row.add(label);
    String secondary = getSecondaryText(value);
    if (secondary != null) {
      JLabel state = new JLabel(secondary);
      state.setForeground(Color.GRAY);
      row.add(state, BorderLayout.EAST);
    }
    return row;
  }

  /** Text shown at the right of a row (none here). */
  protected String getSecondaryText(Object value) { return null; }

  /** Opens the sub-step of the selected value, or (unless subStepOnly) closes the popups and runs the choice. */
  private void choose(boolean subStepOnly) {
    Object value = myList.getSelectedValue();
    if (value == null || !myStep.isSelectable(value)) return;
    ListPopupStep<?> next = myStep.onChosen(value, true);
    if (next != null) {
      if (myChild != null) myChild.cancel();
      myChild = createPopup(this, next, value);
      Rectangle cell = myList.getCellBounds(myList.getSelectedIndex(), myList.getSelectedIndex());
      int y = SwingUtilities.convertPoint(myList, 0, cell.y, getContent()).y;
      myChild.show(new RelativePoint(getContent(), new Point(getContent().getWidth(), y)));
      return;
    }
    if (subStepOnly) return;
    ListPopupImpl root = this;
    while (root.myParent != null) root = root.myParent;
    root.closeOk(null);
    Runnable runnable = myStep.getFinalRunnable();
    if (runnable != null) runnable.run();
  }

  protected ListPopupImpl createPopup(ListPopupImpl parent, ListPopupStep<?> step, Object parentValue) {
    return new ListPopupImpl(getProject(), parent, step, parentValue);
  }

  public JList<Object> getList() { return myList; }

  public SpeedSearch getSpeedSearch() { return myList.mySpeedSearch; }

  public void addListSelectionListener(ListSelectionListener listener) { myList.addListSelectionListener(listener); }
}

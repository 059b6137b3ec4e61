// Stand-in for the IDE platform (stubs/): the Kotlin UI DSL: rows stacked top to bottom, the cells of a row left to right (MigLayout).
package com.intellij.ui.dsl.builder

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.text.JTextComponent
import javax.swing.text.View
import net.miginfocom.swing.MigLayout

private const val LAYOUT = "ins 0, gap 0, novisualpadding, hidemode 3"

/**
 * Rows stack in a one-column MigLayout here, unlike the platform's UI DSL, which uses its own grid
 * layout that also lines up cells in columns across rows.
 */
fun panel(init: Panel.() -> Unit): DialogPanel =
  DialogPanel(MigLayout("$LAYOUT, fillx, wrap 1", "[grow, fill]")).also { Panel(it).init() }

class Panel internal constructor(private val target: JPanel) {
  /**
   * A row takes no label here, unlike the platform's row, which also takes an optional label and
   * puts it in the row's first column.
   */
  fun row(init: Row.() -> Unit): Row = Row().also {
    target.add(it.target)
    it.init()
  }
}

class Row internal constructor() {
  internal val target = JPanel(MigLayout(LAYOUT)).apply { isOpaque = false }

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also {
    target.add(component)
    it.layOut()
  }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  /** HTML text wrapped at [maxLineLength] characters. */
  fun text(text: String, maxLineLength: Int = 70): Cell<JEditorPane> = cell(WrappedText(maxLineLength)).also { it.component.text = text }

  fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  fun panel(init: Panel.() -> Unit): Cell<DialogPanel> = cell(com.intellij.ui.dsl.builder.panel(init).apply { isOpaque = false })
}

class Cell<out T : JComponent> internal constructor(val component: T) {
  private var gaps: UnscaledGaps? = null
  private var align: Align? = null
  private var resizable = false

  fun align(align: Align): Cell<T> = apply { this.align = align; layOut() }

  fun customize(customGaps: UnscaledGaps): Cell<T> = apply { gaps = customGaps; layOut() }

  /** The cell's column takes the row's extra width. */
  fun resizableColumn(): Cell<T> = apply { resizable = true; layOut() }

  fun bold(): Cell<T> = apply { component.font = component.font.deriveFont(Font.BOLD) }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  fun visibleIf(property: GraphProperty<Boolean>): Cell<T> = apply {
    component.isVisible = property.get()
    property.afterChange {
      component.isVisible = it
      component.parent?.revalidate()
    }
  }

  internal fun layOut() {
    // Default gaps: a little space between rows and between a cell and the one before it.
    val gaps = gaps ?: UnscaledGaps(top = 2, left = if (component.parent?.getComponent(0) === component) 0 else 6, bottom = 2)
    val x = align?.x
    val y = align?.y
    val constraints = listOfNotNull(
      "gap ${JBUI.scale(gaps.left)}px ${JBUI.scale(gaps.right)}px ${JBUI.scale(gaps.top)}px ${JBUI.scale(gaps.bottom)}px",
      if (resizable || (x != null && x != "left")) "pushx" else null,
      if (x == "fill") "growx" else x?.let { "alignx $it" },
      if (y == "fill") "growy" else "aligny ${y ?: "center"}",
    ).joinToString(", ")
    (component.parent?.layout as? MigLayout)?.setComponentConstraints(component, constraints)
    component.parent?.revalidate()
  }
}

/** Shows the property's text now and on every change (label or text component). */
fun <T : JComponent> Cell<T>.bindText(property: GraphProperty<String>): Cell<T> = apply {
  fun show(text: String) {
    (component as? JLabel)?.text = text
    (component as? JTextComponent)?.text = text
    component.revalidate()
  }
  show(property.get())
  property.afterChange { show(it) }
}

/** A toolbar-style button for [action]; a popup group opens its children as a menu. */
fun Row.actionButton(action: AnAction, actionPlace: String = "unknown"): Cell<ActionButton> {
  val presentation = action.templatePresentation.clone()
  return cell(object : ActionButton(action, presentation, actionPlace, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE) {
    override fun addNotify() {
      super.addNotify()
      action.update(AnActionEvent(DataManager.getInstance().getDataContext(this), presentation, actionPlace, null, false))
    }

    override fun actionPerformed(event: AnActionEvent) {
      if (action !is ActionGroup || !presentation.isPopupGroup) return super.actionPerformed(event)
      val menu = JPopupMenu()
      addChildren(action, event, menu)
      menu.show(this, 0, height)
    }
  })
}

private fun addChildren(group: ActionGroup, event: AnActionEvent, menu: JComponent) {
  for (child in group.getChildren(event)) {
    val childEvent = AnActionEvent(event.dataContext, child.templatePresentation.clone(), event.place, event.inputEvent, false)
    val p = childEvent.presentation
    child.update(childEvent)
    when {
      !p.isVisible -> {}
      child is ActionGroup && !p.isPopupGroup -> addChildren(child, childEvent, menu)
      child is ActionGroup -> menu.add(JMenu(p.text).also { addChildren(child, childEvent, it) })
      else -> menu.add(JMenuItem(p.text, p.icon).apply {
        isEnabled = p.isEnabled
        addActionListener { child.actionPerformed(childEvent) }
      })
    }
  }
}

private class WrappedText(private val maxLineLength: Int) : JEditorPane() {
  init {
    contentType = "text/html"
    isEditable = false
    isOpaque = false
    border = null
    putClientProperty(HONOR_DISPLAY_PROPERTIES, true)
    font = JBFont.label()
  }

  /** At most [maxLineLength] characters wide, as tall as the text needs at that width, whatever the current size. */
  override fun getPreferredSize(): Dimension {
    if (isPreferredSizeSet) return super.getPreferredSize()
    val view = getUI().getRootView(this)
    // One pixel more than measured: at exactly the measured width the painted text can break once more.
    val width = kotlin.math.ceil(minOf(view.getPreferredSpan(View.X_AXIS), getFontMetrics(font).charWidth('0') * maxLineLength.toFloat())) + 1
    view.setSize(width, 0f)
    return Dimension(width.toInt() + insets.left + insets.right, view.getPreferredSpan(View.Y_AXIS).toInt() + insets.top + insets.bottom)
  }

  override fun getMinimumSize(): Dimension = preferredSize
}

open class Align internal constructor(internal val x: String?, internal val y: String?) {
  companion object {
    val FILL = Align("fill", "fill")
    val CENTER = Align("center", "center")
  }
}

class AlignX private constructor(x: String) : Align(x, null) {
  companion object {
    val LEFT = AlignX("left")
    val RIGHT = AlignX("right")
  }
}

class AlignY private constructor(y: String) : Align(null, y) {
  companion object {
    val TOP = AlignY("top")
    val CENTER = AlignY("center")
  }
}

operator fun AlignX.plus(alignY: AlignY): Align = Align(x, alignY.y)

// Stand-in for the IDE platform (stubs/): the popup factory (list, action and component popups, balloon builders) and popup steps.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.project.Project
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.ui.popup.list.ListPopupImpl
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities
import javax.swing.event.HyperlinkListener

open class JBPopupFactory {
  enum class ActionSelectionAid { SPEEDSEARCH }

  companion object {
    fun getInstance(): JBPopupFactory = PopupFactoryImpl.getInstance()
  }

  /** True while any popup is shown. */
  val isPopupActive: Boolean get() = AbstractPopup.getShowingPopups().isNotEmpty()

  /** The shown popups anchored inside [component] (a popup window or a component). */
  fun getChildPopups(component: Component?): List<JBPopup> =
    if (component == null) emptyList()
    else AbstractPopup.getShowingPopups().filter { p -> p.owner?.let { SwingUtilities.isDescendingFrom(it, component) } == true }

  /**
   * The aid argument is ignored here, so no speed search is set up; the platform's factory uses it
   * to choose how items are picked, for example by speed search.
   */
  fun createActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext,
                             @Suppress("UNUSED_PARAMETER") aid: ActionSelectionAid?, showDisabledActions: Boolean): JBPopup =
    PopupFactoryImpl.ActionGroupPopup(title, group, dataContext, "popup", PresentationFactory(),
                                      ActionPopupOptions.create(false, false, showDisabledActions, false, -1, false, null), null)

  @Suppress("UNCHECKED_CAST")
  fun createListPopup(project: Project?, step: ListPopupStep<*>, rendererCustomizer: (ListCellRenderer<Any?>) -> ListCellRenderer<out Any?>): JBPopup =
    ListPopupImpl(project, null, step, null).apply {
      list.cellRenderer = rendererCustomizer(list.cellRenderer as ListCellRenderer<Any?>) as ListCellRenderer<Any?>
    }

  fun createComponentPopupBuilder(component: JComponent, preferredFocusedComponent: JComponent?): ComponentPopupBuilder =
    ComponentPopupBuilder(component, preferredFocusedComponent)

  fun createBalloonBuilder(content: JComponent): BalloonBuilder = BalloonBuilder(content)

  /** A balloon showing [html] (with [icon]); link clicks go to [listener]. */
  fun createHtmlTextBalloonBuilder(html: String, icon: Icon?, textColor: Color, fillColor: Color, listener: HyperlinkListener?): BalloonBuilder {
    val text = JEditorPane("text/html", "<html>$html</html>").apply {
      isEditable = false
      isOpaque = false
      foreground = textColor
      listener?.let { addHyperlinkListener(it) }
    }
    val panel = JPanel(BorderLayout(8, 0)).apply {
      isOpaque = false
      icon?.let { add(JLabel(it), BorderLayout.WEST) }
      add(text)
    }
    return BalloonBuilder(panel).setFillColor(fillColor)
  }
}

class ComponentPopupBuilder(private val component: JComponent, private val preferredFocus: JComponent?) {
  fun createPopup(): JBPopup = AbstractPopup(null, component, preferredFocus)
}

/** Told when a popup or balloon is about to show and when it has closed. */
interface JBPopupListener {
  fun beforeShown(event: LightweightWindowEvent) {}
  fun onClosed(event: LightweightWindowEvent) {}
}

/** [source] is the popup or balloon; [isOk] tells whether it was closed by choosing rather than cancelling. */
class LightweightWindowEvent(val source: Any, val isOk: Boolean)

/** The items of a list popup, their look and what choosing one does. */
interface ListPopupStep<T> {
  val values: List<T>
  val title: String?

  /** Run after the popup closed on a final choice (set by onChosen). */
  val finalRunnable: Runnable? get() = null

  fun getTextFor(value: T): String
  fun getIconFor(value: T): Icon? = null
  fun isSelectable(value: T): Boolean = true

  /** The sub-step to show for [selectedValue], or null when the choice is final. */
  fun onChosen(selectedValue: T, finalChoice: Boolean): ListPopupStep<*>?
}

class ListSeparator(val text: String?)

/** An icon for active and inactive states; the plain stand-in paints the same icon in both. */
open class ActiveIcon(icon: Icon) : Icon by icon

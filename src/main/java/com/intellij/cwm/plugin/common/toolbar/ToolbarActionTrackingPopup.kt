package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.toolbar.combobox.CWMPopup
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Disposer
import com.intellij.ui.GotItTooltip
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.PositionTracker
import java.awt.Component
import java.awt.Point
import javax.swing.JComponent

/**
 * The session popup of a toolbar button: shows a CWMPopup with the session's users anchored to the button.
 * Listeners added before showing are given to the next popup shown; disposing closes a shown popup.
 */
class ToolbarActionTrackingPopup : Disposable {
  /**
   * Until assignTo is called, the popup opens at the button's bottom-left corner.
   */
  private var anchor: (Component) -> Point = GotItTooltip.BOTTOM_LEFT
  private val listeners = ArrayList<JBPopupListener>()
  private var popup: CWMPopup? = null

  /** The popup of [presentation]'s button opens at [anchor]'s point of the button. */
  fun assignTo(@Suppress("UNUSED_PARAMETER") presentation: Presentation, anchor: (Component) -> Point) {
    this.anchor = anchor
  }

  fun addListenerBeforeShowing(listener: JBPopupListener) {
    listeners += listener
  }

  fun show(dataContext: DataContext, component: JComponent) {
    // Only one popup is kept; an earlier one is cancelled before its replacement is built.
    popup?.cancel()
    // If the users group is not registered, the popup is built over an empty group rather than
    // failing.
    val group = DefaultActionGroup().apply { ActionManager.getInstance().getAction("CodeWithMeUsersGroup")?.let { add(it) } }
    // The lambda given here clears the field, so a later dispose or show does not act on a closed
    // popup.
    val shown = CWMPopup(group, dataContext, false, { popup = null }, CWMPopupHandlerOldUI.MAX_ROWS_COUNT, false, null)
    // Queued listeners go to this popup only and are then dropped, so the next show does not add
    // them again.
    listeners.forEach { shown.addListener(it) }
    listeners.clear()
    popup = shown
    shown.show(RelativePoint(component, anchor(component)))
  }

  override fun dispose() {
    // Disposing when no popup is shown does nothing.
    popup?.let { Disposer.dispose(it) }
    popup = null
  }

  companion object {
    /** Balloons about the button point at the middle of its bottom edge. */
    fun getPositionTracker(button: JComponent): PositionTracker<Balloon> = object : PositionTracker<Balloon>(button) {
      override fun recalculateLocation(target: Balloon) = RelativePoint.getSouthOf(button)
    }
  }
}

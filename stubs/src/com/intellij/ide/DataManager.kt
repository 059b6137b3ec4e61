// Stand-in for the IDE platform (stubs/): the data context of a component: the component and its project.
package com.intellij.ide

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.ex.TooltipLinkProvider
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.MouseInfo
import java.awt.Rectangle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JWindow
import javax.swing.SwingUtilities
import javax.swing.Timer
import javax.swing.ToolTipManager

class DataManager {
  companion object {
    private val instance = DataManager()

    @JvmStatic
    fun getInstance(): DataManager = instance
  }

  /**
   * Only the component and its project are answered and every other key gives null, unlike the
   * platform's full context.
   */
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    when (dataId) {
      PlatformCoreDataKeys.CONTEXT_COMPONENT.name -> component
      CommonDataKeys.PROJECT.name -> component?.let { ProjectUtil.getProjectForComponent(it) }
      else -> null
    }
  }
}

/**
 * An action's tooltip: the standard Swing tooltip, or, for an action with a link, a small window under the button with
 * the description and the link; it stays while the pointer is over the button or the window.
 */
object HelpTooltip {
  private var window: JWindow? = null
  private var timer: Timer? = null

  /** Shows [text] and [link] under [component] after the tooltip delay. */
  @JvmStatic
  fun showLater(component: JComponent, text: String?, link: TooltipLinkProvider.TooltipLink) {
    hide(component)
    var waited = 0
    timer = Timer(100) {
      val pointer = MouseInfo.getPointerInfo()?.location
      fun over(c: Component?) = c != null && c.isShowing && pointer != null && Rectangle(c.locationOnScreen, c.size).contains(pointer)
      if (!over(component) && !over(window)) hide(component)
      else if (window == null && ++waited * 100 >= ToolTipManager.sharedInstance().initialDelay) window = createWindow(component, text, link)
    }.apply { start() }
  }

  private fun createWindow(component: JComponent, text: String?, link: TooltipLinkProvider.TooltipLink) =
    JWindow(SwingUtilities.getWindowAncestor(component)).apply {
      contentPane = JPanel(BorderLayout(0, 4)).apply {
        border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(6, 8, 6, 8))
        background = UIUtil.getToolTipBackground()
        text?.let { add(JLabel(it), BorderLayout.NORTH) }
        add(JLabel("<html><a href=''>${link.tooltip}</a></html>").apply {
          addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
              hide(component)
              link.action.run()
            }
          })
        })
      }
      pack()
      location = component.locationOnScreen.apply { y += component.height }
      isVisible = true
    }

  @JvmStatic
  fun hide(component: Component) {
    timer?.stop()
    timer = null
    window?.dispose()
    window = null
    ToolTipManager.sharedInstance().mouseExited(MouseEvent(component, MouseEvent.MOUSE_EXITED, 0, 0, 0, 0, 0, false))
  }
}

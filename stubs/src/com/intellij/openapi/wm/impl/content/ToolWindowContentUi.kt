// Stand-in for the IDE platform (stubs/): a tool window's header (title and tabs) above the selected tab's component.
package com.intellij.openapi.wm.impl.content

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.impl.ToolWindowImpl
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabAction
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabActionProvider
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.content.impl.ContentManagerImpl
import com.intellij.util.ui.EdtInvocationManager
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Graphics
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.Timer

/**
 * Each tab is a label with the tab's name followed by the icons of its [ContentTabAction]s (asked of the registered
 * [ContentTabActionProvider]s when the tab is added) while they are available; a timer re-lays the tabs out while
 * showing, since availability can change without an event.
 */
class ToolWindowContentUi(val window: ToolWindow, private val manager: ContentManagerImpl) : JPanel(BorderLayout()) {
  private val header = JPanel(FlowLayout(FlowLayout.LEFT, 8, 2))
  private val body = JPanel(BorderLayout())
  private val tabActions = java.util.WeakHashMap<Content, List<ContentTabAction>>()
  private val refresher = Timer(1000) { header.revalidate(); header.repaint() }

  init {
    add(header, BorderLayout.NORTH)
    add(body, BorderLayout.CENTER)
    manager.addContentManagerListener(object : ContentManagerListener {
      override fun contentAdded(event: ContentManagerEvent) {
        val actions = ContentTabActionProvider.registered.flatMap { it.createTabActions(event.content) }
        synchronized(tabActions) { tabActions[event.content] = actions }
        rebuildLater()
      }

      override fun contentRemoved(event: ContentManagerEvent) = rebuildLater()
      override fun selectionChanged(event: ContentManagerEvent) = rebuildLater()
    })
    rebuild()
  }

  /** The actions shown on [content]'s tab (when available). */
  fun getTabActions(content: Content): List<ContentTabAction> = synchronized(tabActions) { tabActions[content].orEmpty() }

  private fun rebuildLater() = EdtInvocationManager.invokeLaterIfNeeded(::rebuild)

  private fun rebuild() {
    header.removeAll()
    header.add(JLabel((window as? ToolWindowImpl)?.title ?: window.id).apply { font = font.deriveFont(Font.BOLD) })
    val selected = manager.selectedContent
    for (content in manager.contents) {
      header.add(JLabel(content.displayName, TabActionsIcon(getTabActions(content)), SwingConstants.LEFT).apply {
        horizontalTextPosition = SwingConstants.LEADING
        border = if (content == selected) BorderFactory.createMatteBorder(0, 0, 2, 0, foreground) else JBUI.Borders.empty(0, 0, 2, 0)
        addMouseListener(object : MouseAdapter() {
          override fun mouseClicked(e: MouseEvent) = manager.setSelectedContent(content)
        })
      })
    }
    body.removeAll()
    selected?.component?.let { body.add(it, BorderLayout.CENTER) }
    revalidate()
    repaint()
  }

  override fun addNotify() {
    super.addNotify()
    refresher.start()
  }

  override fun removeNotify() {
    refresher.stop()
    super.removeNotify()
  }

  /** The icons of the available actions, side by side. */
  private class TabActionsIcon(private val actions: List<ContentTabAction>) : Icon {
    private fun icons(): List<Icon> = actions.filter { it.available }.map { it.icon }

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      var offset = x
      for (icon in icons()) {
        icon.paintIcon(c, g, offset, y + (iconHeight - icon.iconHeight) / 2)
        offset += icon.iconWidth
      }
    }

    override fun getIconWidth(): Int = icons().sumOf { it.iconWidth }
    override fun getIconHeight(): Int = icons().maxOfOrNull { it.iconHeight } ?: 0
  }
}

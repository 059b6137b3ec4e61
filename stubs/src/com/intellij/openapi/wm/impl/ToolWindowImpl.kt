// Stand-in for the IDE platform (stubs/): a registered tool window; its content manager is made on first use.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.content.impl.ContentManagerImpl
import javax.swing.Icon
import javax.swing.JComponent

class ToolWindowImpl(override val project: Project, override val id: String, private val manager: ToolWindowManager) : ToolWindowEx {
  var icon: Icon? = null
    private set
  var title: String? = null
    private set
  private var hideOnEmptyContent = false
  @Volatile internal var visible = false
    set(value) {
      field = value
      if (value) shownAt = System.nanoTime()
    }
  internal var shownAt = 0L
    private set
  override val decorator = InternalDecoratorImpl()
  override val isVisible: Boolean get() = visible

  override var contentManagerIfCreated: ContentManagerImpl? = null
    private set

  override val contentManager: ContentManager
    @Synchronized get() = contentManagerIfCreated ?: ContentManagerImpl(this).also { created ->
      contentManagerIfCreated = created
      decorator.setContent(created.ui)
      created.addContentManagerListener(object : ContentManagerListener {
        override fun contentRemoved(event: ContentManagerEvent) {
          if (hideOnEmptyContent && created.contentCount == 0) hide()
        }
      })
    }

  override val component: JComponent get() = (contentManager as ContentManagerImpl).ui

  /**
   * Showing a tool window here hides every other visible one, whereas the IDE keeps docked tool
   * windows at other anchors open.
   */
  override fun show() = manager.setVisible(this, true)
  override fun hide() = manager.setVisible(this, false)

  override fun setIcon(icon: Icon) {
    this.icon = icon
    manager.fireChanged()
  }

  override fun setTitle(title: String) {
    this.title = title
    manager.fireChanged()
  }

  override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) {
    hideOnEmptyContent = hideOnEmpty
  }
}

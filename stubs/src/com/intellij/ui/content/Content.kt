// Stand-in for the IDE platform (stubs/): the tabs of a tool window and the manager that holds and selects them.
package com.intellij.ui.content

import javax.swing.JComponent

class Content(val component: JComponent?, var displayName: String?, val isLockable: Boolean) {
  var isCloseable: Boolean = true
  var manager: ContentManager? = null
    internal set
  /**
   * In this stub the tab name is always the display name. The platform's content returns a tab
   * name set on its own when there is one, and falls back to the display name.
   */
  val tabName: String? get() = displayName
}

object ContentFactory {
  fun createContent(component: JComponent?, displayName: String?, isLockable: Boolean) = Content(component, displayName, isLockable)
}

class ContentManagerEvent(val content: Content)

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}
  fun contentRemoved(event: ContentManagerEvent) {}
  fun selectionChanged(event: ContentManagerEvent) {}
}

/** Keeps the tabs in order and the selected one; removing the selected tab selects its neighbour. */
open class ContentManager {
  private val list = ArrayList<Content>()
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<ContentManagerListener>()
  val factory: ContentFactory get() = ContentFactory
  val contents: List<Content> get() = synchronized(list) { list.toList() }
  val contentCount: Int get() = synchronized(list) { list.size }
  var selectedContent: Content? = null
    private set

  fun addContentManagerListener(listener: ContentManagerListener) {
    listeners.add(listener)
  }

  fun removeContentManagerListener(listener: ContentManagerListener) {
    listeners.remove(listener)
  }

  fun addContent(content: Content, index: Int) {
    synchronized(list) { list.add(index.coerceIn(0, list.size), content) }
    content.manager = this
    listeners.forEach { it.contentAdded(ContentManagerEvent(content)) }
    if (selectedContent == null) setSelectedContent(content)
  }

  /** [dispose] is accepted; nothing is registered under a content here, so there is nothing more to release. */
  fun removeContent(content: Content, @Suppress("UNUSED_PARAMETER") dispose: Boolean): Boolean {
    val index = synchronized(list) { list.indexOf(content).also { if (it >= 0) list.removeAt(it) } }
    if (index < 0) return false
    content.manager = null
    if (selectedContent == content) {
      selectedContent = null
      contents.let { it.getOrNull(index.coerceAtMost(it.size - 1)) }?.let { setSelectedContent(it) }
    }
    listeners.forEach { it.contentRemoved(ContentManagerEvent(content)) }
    return true
  }

  fun setSelectedContent(content: Content) {
    if (content.manager != this || selectedContent == content) return
    selectedContent = content
    listeners.forEach { it.selectionChanged(ContentManagerEvent(content)) }
  }

  fun findContent(displayName: String?): Content? = contents.firstOrNull { it.displayName == displayName }
}

// Stand-in for the IDE platform (stubs/): a tool window's content manager together with the component that shows its tabs.
package com.intellij.ui.content.impl

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.impl.content.ToolWindowContentUi
import com.intellij.ui.content.ContentManager
import javax.swing.JComponent

class ContentManagerImpl(window: ToolWindow) : ContentManager() {
  val ui: JComponent = ToolWindowContentUi(window, this)
}

// Stand-in for the IDE platform (stubs/): finds the project of a component through its window.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import java.awt.Component
import java.awt.Window
import javax.swing.SwingUtilities

object ProjectUtil {
  fun getProjectForComponent(component: Component?): Project? {
    var window: Window? = component as? Window ?: component?.let { SwingUtilities.getWindowAncestor(it) }
    while (window != null) {
      WindowManager.getInstance().findProject(window)?.let { return it }
      window = window.owner
    }
    return null
  }
}

// Stand-in for the IDE platform (stubs/): the data context of a component: the component and its project.
package com.intellij.ide

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import java.awt.Component

class DataManager {
  companion object {
    private val instance = DataManager()

    @JvmStatic
    fun getInstance(): DataManager = instance
  }

  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    when (dataId) {
      PlatformCoreDataKeys.CONTEXT_COMPONENT.name -> component
      CommonDataKeys.PROJECT.name -> component?.let { ProjectUtil.getProjectForComponent(it) }
      else -> null
    }
  }
}

/** Shows an action's tooltip; here the standard Swing tooltip does that, so hiding leaves nothing to do. */
object HelpTooltip {
  @Suppress("UNUSED_PARAMETER")
  fun hide(component: Component) {
    javax.swing.ToolTipManager.sharedInstance().mouseExited(java.awt.event.MouseEvent(component, java.awt.event.MouseEvent.MOUSE_EXITED, 0, 0, 0, 0, 0, false))
  }
}

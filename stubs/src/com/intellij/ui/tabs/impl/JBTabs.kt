// Stand-in for the IDE platform (stubs/): tabs; the editor tabs show each file's editor and, on its tab, the registered tab actions.
package com.intellij.ui.tabs.impl

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabActions
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabBaseAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTabbedPane
import javax.swing.Timer

open class JBTabsImpl : JPanel(BorderLayout()) {
  val borderThickness: Int get() = JBUI.scale(1)
}

/** One tab per file; the tab actions are updated for each tab's file every 500 ms while shown, and on request. */
class JBEditorTabs(private val project: Project) : JBTabsImpl() {
  private val pane = JTabbedPane()
  private val files = ArrayList<VirtualFile>()
  private val timer = Timer(500) { if (isShowing) updateTabActions() }

  init {
    add(pane)
  }

  val selectedFile: VirtualFile? get() = files.getOrNull(pane.selectedIndex)

  fun addTab(file: VirtualFile, component: JComponent) {
    files += file
    pane.addTab(file.name, component)
    pane.setTabComponentAt(files.size - 1, JPanel(FlowLayout(FlowLayout.LEFT, 2, 0)).apply {
      isOpaque = false
      add(JLabel(file.name))
    })
    updateTabActions()
  }

  fun select(file: VirtualFile) {
    pane.selectedIndex = files.indexOf(file)
  }

  /** Each tab shows, after its name, the icon of each visible action with the action's text as tooltip. */
  fun updateTabActions() {
    val actions = EditorTabActions.getInstance().actions
    files.forEachIndexed { index, file ->
      val header = pane.getTabComponentAt(index) as JPanel
      while (header.componentCount > actions.size + 1) header.remove(header.componentCount - 1)
      while (header.componentCount < actions.size + 1) header.add(JLabel())
      val context = DataContext { id ->
        when (id) {
          CommonDataKeys.PROJECT.name -> project
          EditorTabBaseAction.TAB_FILE.name -> file
          else -> null
        }
      }
      actions.forEachIndexed { i, action ->
        val event = AnActionEvent(context, action.templatePresentation.clone(), ActionPlaces.EDITOR_TAB, null, false)
        action.update(event)
        val presentation = event.presentation
        (header.getComponent(i + 1) as JLabel).apply {
          isVisible = presentation.isVisible && presentation.icon != null
          icon = presentation.icon
          toolTipText = presentation.text
        }
      }
      header.revalidate()
    }
  }

  override fun addNotify() {
    super.addNotify()
    timer.start()
  }

  override fun removeNotify() {
    timer.stop()
    super.removeNotify()
  }
}

// Stand-in for the IDE platform (stubs/): the project window: bars on top, editor area, tool window and its stripe on the right.
package com.intellij.openapi.wm.impl

import com.intellij.ide.ui.UISettings
import com.intellij.ide.ui.UISettingsListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.ExperimentalUI
import com.intellij.util.ui.EdtInvocationManager
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.BoxLayout
import javax.swing.JCheckBoxMenuItem
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JPanel
import javax.swing.JToggleButton

/** Registered with [WindowManager] for [project] until it is disposed or the project is. */
class IdeFrameImpl(val project: Project) : JFrame(project.name), IdeFrame {
  val pane = ProjectFramePane(project)
  override val component: JComponent get() = rootPane

  init {
    contentPane = pane
    // The menu bar holds only a View menu with the two bar toggles in this stub, whereas the IDE
    // builds its menu bar from its main menu actions.
    jMenuBar = JMenuBar().apply { add(pane.createViewMenu()) }
    // Every frame opens at this fixed size in this stub, whereas the IDE restores a project
    // frame's saved bounds.
    size = Dimension(1200, 800)
    defaultCloseOperation = DISPOSE_ON_CLOSE
    WindowManager.getInstance().register(project, this)
    Disposer.register(project) { EdtInvocationManager.invokeLaterIfNeeded(::dispose) }
    addWindowListener(object : WindowAdapter() {
      override fun windowClosed(e: WindowEvent) = WindowManager.getInstance().register(project, null)
    })
  }

  fun setToolbar(component: JComponent?) = pane.setToolbar(component)
  fun setNavigationBar(component: JComponent?) = pane.setNavigationBar(component)
  fun setEditorComponent(component: JComponent?) = pane.setEditorComponent(component)
}

/**
 * The frame's content (a plain panel, so it also works headless). The main toolbar shows while
 * [UISettings.showNewMainToolbar] (new UI) or [UISettings.showMainToolbar] (old UI) is on, the navigation bar while
 * [UISettings.showNavigationBar] is on in the old UI.
 */
class ProjectFramePane(private val project: Project) : JPanel(BorderLayout()) {
  val toolbarHolder = JPanel(BorderLayout())
  val navigationBarHolder = JPanel(BorderLayout())
  private val editorHolder = JPanel(BorderLayout())
  val toolWindowArea = JPanel(BorderLayout()).apply { preferredSize = Dimension(380, 0) }
  val stripe = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  private val toolWindowManager = ToolWindowManager.getInstance(project)
  private val onToolWindowsChanged: () -> Unit = { EdtInvocationManager.invokeLaterIfNeeded(::updateToolWindows) }

  init {
    add(JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(toolbarHolder)
      add(navigationBarHolder)
    }, BorderLayout.NORTH)
    add(JPanel(BorderLayout()).apply {
      add(editorHolder, BorderLayout.CENTER)
      add(toolWindowArea, BorderLayout.EAST)
    }, BorderLayout.CENTER)
    add(stripe, BorderLayout.EAST)
    project.messageBus.connect(project).subscribe(UISettingsListener.TOPIC, UISettingsListener {
      EdtInvocationManager.invokeLaterIfNeeded(::updateBars)
    })
    toolWindowManager.changeListeners.add(onToolWindowsChanged)
    Disposer.register(project) { toolWindowManager.changeListeners.remove(onToolWindowsChanged) }
    updateBars()
    updateToolWindows()
  }

  fun setToolbar(component: JComponent?) = toolbarHolder.replace(component)
  fun setNavigationBar(component: JComponent?) = navigationBarHolder.replace(component)
  fun setEditorComponent(component: JComponent?) = editorHolder.replace(component)

  private fun JPanel.replace(component: JComponent?) {
    removeAll()
    component?.let { add(it, BorderLayout.CENTER) }
    revalidate()
    repaint()
  }

  private fun updateBars() {
    val settings = UISettings.getInstance()
    toolbarHolder.isVisible = if (ExperimentalUI.isNewUI()) settings.showNewMainToolbar else settings.showMainToolbar
    navigationBarHolder.isVisible = !ExperimentalUI.isNewUI() && settings.showNavigationBar
    revalidate()
  }

  private fun updateToolWindows() {
    stripe.removeAll()
    toolWindowArea.removeAll()
    for (window in toolWindowManager.toolWindows) {
      val impl = window as? ToolWindowImpl
      stripe.add(JToggleButton(window.id, impl?.icon, window.isVisible).apply {
        toolTipText = impl?.title ?: window.id
        addActionListener { if (window.isVisible) window.hide() else window.show() }
      })
      // The stub has a single tool-window area on the right, so it shows at most one decorator,
      // whereas the IDE lays out tool windows at the left, right and bottom.
      if (window.isVisible) toolWindowArea.add((window as ToolWindowEx).decorator, BorderLayout.CENTER)
    }
    toolWindowArea.isVisible = toolWindowArea.componentCount > 0
    revalidate()
    repaint()
  }

  /** "View" menu: switches the main toolbar (and, in the old UI, the navigation bar) on and off. */
  fun createViewMenu(): JMenu {
    val settings = UISettings.getInstance()
    val newUi = ExperimentalUI.isNewUI()
    val toolbar = JCheckBoxMenuItem("Main Toolbar")
    val navigationBar = JCheckBoxMenuItem("Navigation Bar")
    toolbar.addActionListener {
      if (newUi) settings.showNewMainToolbar = toolbar.isSelected else settings.showMainToolbar = toolbar.isSelected
      settings.fireUISettingsChanged()
    }
    navigationBar.addActionListener {
      settings.showNavigationBar = navigationBar.isSelected
      settings.fireUISettingsChanged()
    }
    return JMenu("View").apply {
      add(toolbar)
      if (!newUi) add(navigationBar)
      addMenuListener(object : javax.swing.event.MenuListener {
        override fun menuSelected(e: javax.swing.event.MenuEvent) {
          toolbar.isSelected = if (newUi) settings.showNewMainToolbar else settings.showMainToolbar
          navigationBar.isSelected = settings.showNavigationBar
        }

        override fun menuDeselected(e: javax.swing.event.MenuEvent) {}
        override fun menuCanceled(e: javax.swing.event.MenuEvent) {}
      })
    }
  }
}

// Stand-in for the IDE platform (stubs/): settings pages from the registered providers, shown in a plain dialog.
package com.intellij.openapi.options

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.WindowConstants

abstract class ConfigurableProvider {
  abstract fun createConfigurable(): SearchableConfigurable?
  open fun canCreateConfigurable(): Boolean = true
}

/** One open page: its component made and its values loaded; the dialog's buttons call the methods below. */
class SettingsPage(val configurable: SearchableConfigurable) {
  val component: JComponent? = configurable.createComponent()

  init {
    configurable.reset()
  }

  fun apply() {
    if (configurable.isModified()) configurable.apply()
  }

  fun reset() = configurable.reset()

  fun close() = configurable.disposeUIResources()
}

@Service(Service.Level.APP)
class ShowSettingsUtil {
  companion object {
    private val log = Logger.getInstance(ShowSettingsUtil::class.java)
    fun getInstance(): ShowSettingsUtil = ApplicationManager.getApplication().service()
  }

  /** The registered providers (filled by the descriptor loader). */
  val providers = CopyOnWriteArrayList<ConfigurableProvider>()

  /** Opens the page of [configurableClass] made by a provider that can make one now, or null if none does. */
  fun openPage(configurableClass: Class<out SearchableConfigurable>): SettingsPage? =
    providers.asSequence().filter { it.canCreateConfigurable() }.mapNotNull { it.createConfigurable() }
      .firstOrNull { configurableClass.isInstance(it) }?.let { SettingsPage(it) }

  fun showSettingsDialog(project: Project?, configurableClass: Class<out SearchableConfigurable>) {
    val page = openPage(configurableClass) ?: return log.warn("No settings page of ${configurableClass.name}")
    if (GraphicsEnvironment.isHeadless()) {
      log.info("Headless: settings page '${page.configurable.displayName}' not shown")
      page.close()
      return
    }
    // This shows only this one page, in its own modal dialog with Reset, Apply, Cancel and OK
    // buttons, unlike the IDE, whose settings dialog lists all pages and selects this one.
    JDialog(WindowManager.getInstance().getFrame(project), page.configurable.displayName, true).apply dialog@{
      defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
      addWindowListener(object : WindowAdapter() {
        override fun windowClosed(e: WindowEvent) = page.close()
      })
      fun button(text: String, action: () -> Unit) = JButton(text).apply { addActionListener { action() } }
      contentPane.add(JPanel(BorderLayout()).apply {
        border = javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12)
        page.component?.let { add(it, BorderLayout.CENTER) }
      }, BorderLayout.CENTER)
      contentPane.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
        add(button("Reset") { page.reset() })
        add(button("Apply") { page.apply() })
        add(button("Cancel") { dispose() })
        add(button("OK") { page.apply(); dispose() }.also { this@dialog.rootPane.defaultButton = it })
      }, BorderLayout.SOUTH)
      pack()
      setLocationRelativeTo(owner)
      page.configurable.preferredFocusedComponent?.let { focus -> addWindowListener(object : WindowAdapter() {
        override fun windowOpened(e: WindowEvent) { focus.requestFocusInWindow() }
      }) }
      isVisible = true
    }
  }
}

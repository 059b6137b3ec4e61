/*
 * Edits the local user name shown in Code With Me sessions and lets subclasses place a host- or
 * guest-specific panel below the shared fields. createComponent makes a fresh Disposable for each
 * UI build, and createBasePanel registers its HTML link pane against it; disposeUIResources
 * releases it. The text field is built once per instance, and any edit to its document sets
 * isModified_, which reset and apply clear after syncing with LocalUserSettings. The nested
 * Provider gets the instance from the application service and offers it only when the availability
 * check passes.
 */
package com.intellij.cwm.plugin.common.options

import com.intellij.application.options.colors.ColorAndFontOptions
import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteDev.util.LocalUserSettings
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.JBHtmlPane
import com.intellij.ui.components.JBHtmlPaneConfiguration
import com.intellij.ui.components.JBHtmlPaneStyleConfiguration
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.SystemProperties
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.HyperlinkEvent

/**
 * Global Code With Me settings in IDE preferences
 */
open class CodeWithMeConfigurable : SearchableConfigurable {
  companion object {
    const val ID = "CodeWithMe"
  }

  /**
   * Lives from createComponent until disposeUIResources; createBasePanel dereferences it with !!,
   * so it must run only after createComponent has set it.
   */
  protected var myDisposable: Disposable? = null
    private set
  /**
   * Created once per configurable and kept across component rebuilds, prefilled from
   * LocalUserSettings at construction, before the listener is attached.
   */
  private val userNameField: JBTextField =
    JBTextField(LocalUserSettings.userName).apply {
      document.addDocumentListener(
        object : DocumentAdapter() {
          override fun textChanged(e: DocumentEvent) {
            // Fires for programmatic changes too, such as reset or the system-name button, so the
            // page counts as modified even when the text ends up equal to the stored name.
            isModified_ = true
          }
        }
      )
    }
  /**
   * Backs isModified; protected so subclasses can also raise or clear it for their own fields.
   */
  protected var isModified_ = false

  /**
   * Delegates creation to the service, whose open createConfigurable lets a service subclass
   * return a configurable subclass; the page is offered only when CodeWithMeAvailabilityService
   * reports it available.
   */
  class Provider : ConfigurableProvider() {
    override fun createConfigurable(): CodeWithMeConfigurable {
      return CodeWithMeConfigurableProviderService.getInstance().createConfigurable()
    }

    override fun canCreateConfigurable(): Boolean {
      return CodeWithMeAvailabilityService.isAvailable()
    }
  }

  override fun createComponent(): JComponent? {
    // A disposable left from an earlier build that never reached disposeUIResources is logged and
    // disposed, so the old link pane is released before a new one is registered.
    if (myDisposable != null) {
      thisLogger().warn("Disposable is not null during configuration creation")
      Disposer.dispose(myDisposable!!)
    }
    myDisposable = Disposer.newDisposable("CodeWithMeConfigurable-disposable")

    // The vertical gap of 16 separates the base panel from the subclass panel below it.
    val panel = BorderLayoutPanel(0, 16)
    val basePanel = createBasePanel()
    val hostGuestSpecificPanel = getHostGuestSpecificPanel()
    panel.addToTop(basePanel)
    if (hostGuestSpecificPanel != null) {
      // Putting the subclass panel in the top slot of a wrapper keeps it at its preferred height
      // instead of stretching to fill the center.
      val centerWrapper = BorderLayoutPanel()
      centerWrapper.addToTop(hostGuestSpecificPanel)
      panel.addToCenter(centerWrapper)
    }
    return panel
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return userNameField
  }

  private fun createBasePanel(): JPanel {
    val baseRightPanel = BorderLayoutPanel(10, 10)

    /**
     * User name block
     */
    val userNameLabel = JBLabel(CodeWithMeCommonBundle.message("settings.user.name")).apply {
      border = JBUI.Borders.emptyTop(7)
    }
    baseRightPanel.addToLeft(BorderLayoutPanel().addToTop(userNameLabel))

    val userNameWrapper = BorderLayoutPanel()
    val changeGuestsColorLink = JBHtmlPane(JBHtmlPaneStyleConfiguration(), JBHtmlPaneConfiguration()).apply {
      background = UIUtil.getPanelBackground()
      text = CodeWithMeCommonBundle.message("manage.user.avatar.colors")
      // Reacts only to ACTIVATED events, not hover enter or exit, and opens the color settings at
      // the entry named by the user1 marker message on CodeWithMeColorsPage.
      addHyperlinkListener { e ->
        if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
          val dataContext = DataManager.getInstance().getDataContext(baseRightPanel)
          ColorAndFontOptions.selectOrEditColor(
            dataContext,
            CodeWithMeCommonBundle.message("color.settings.user1.marker"),
            CodeWithMeColorsPage::class.java,
          )
        }
      }
    }
    // Ties the pane's lifetime to the current build's disposable, so disposeUIResources or the
    // next createComponent releases it.
    Disposer.register(myDisposable!!, changeGuestsColorLink)

    val usernameComment = JBLabel(CodeWithMeCommonBundle.message("settings.user.name.warning")).apply {
      border = JBUI.Borders.empty(7, 0)
    }
    userNameWrapper.addToTop(userNameField)

    val panel = BorderLayoutPanel()
    panel.addToTop(usernameComment)
    panel.addToBottom(changeGuestsColorLink)

    userNameWrapper.addToBottom(panel)
    baseRightPanel.addToCenter(userNameWrapper)

    /**
     * Use system name button
     */
    val useSystemNameButton = JButton(CodeWithMeCommonBundle.message("settings.user.name.reset")).apply {
      // Only fills the field; nothing is stored until apply, and the document listener marks the
      // page modified.
      addActionListener { userNameField.text = SystemProperties.getUserName() }
    }
    val useSystemNameWrapper = BorderLayoutPanel()
    useSystemNameWrapper.addToTop(useSystemNameButton)
    baseRightPanel.addToRight(useSystemNameWrapper)
    return baseRightPanel
  }

  /**
   * Subclass hook; returning null leaves only the base panel in the component.
   */
  open fun getHostGuestSpecificPanel() : JPanel? {
    return null
  }

  override fun isModified(): Boolean {
    return isModified_
  }

  override fun reset() {
    // Setting the text fires the document listener, which sets the flag to true, so the flag is
    // cleared afterwards.
    userNameField.text = LocalUserSettings.userName
    isModified_ = false
  }

  override fun apply() {
    // Writes only when the value differs, so an unchanged name never reaches the LocalUserSettings
    // setter.
    if (LocalUserSettings.userName != userNameField.text) {
      LocalUserSettings.userName = userNameField.text
    }
    isModified_ = false
  }

  override fun disposeUIResources() {
    // A second call finds null and does nothing; clearing the field lets createComponent tell a
    // clean state from a leftover one.
    myDisposable?.let {
      Disposer.dispose(it)
      myDisposable = null
    }
  }

  override fun getId(): String {
    return ID
  }

  override fun getDisplayName(): String {
    return PlatformSplitBundle.message("product.name")
  }
}

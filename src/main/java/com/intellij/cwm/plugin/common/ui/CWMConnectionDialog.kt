/*
 * Builds a non-modal connection dialog that places a subclass-supplied icon beside a right-hand
 * pane holding a middle component, a user-info area, a security-code row and an extra slot.
 * Subclasses supply the icon, the middle pane and the security message. Callers push the code in
 * through setFingerprintString, which updates a PropertyGraph property. A listener on that
 * property shows the message label and copy button only while the text is non-blank.
 */
package com.intellij.cwm.plugin.common.ui

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import java.awt.datatransfer.StringSelection

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

import net.miginfocom.swing.MigLayout

abstract class CWMConnectionDialog : DialogWrapper(null) {
  /**
   * Starts as "..." until setFingerprintString replaces it; the copy action reads this field, not
   * the label property.
   */
  private var currentFingerprint: String = "..."

  protected val properties = PropertyGraph()

  private val fingerprintLabelText = properties.property("")
  /**
   * Derived from fingerprintLabelText: after every change the listener sets it to whether the new
   * text is non-blank, so "ab12" gives true and "  " gives false. It starts false because the
   * initial text is "".
   */
  private val isCopyButtonVisible = properties.property(false).also { visibleProperty ->
    fingerprintLabelText.afterChange {
      visibleProperty.set(it.isNotBlank())
    }
  }

  // allow extra component to be added to the dialog, correctly aligned with other material.
  protected val extraComponentWrapper: Wrapper = Wrapper()

  protected val currentUserInfoPanel: Wrapper = Wrapper()

  abstract fun createMiddlePane(): JComponent

  abstract val icon: Icon

  @get:NlsContexts.Label
  abstract val securityMessage: String

  /**
   * In the new UI the logo gets a TOP_GAP top inset and wider side insets than in the classic UI.
   */
  private val logoPane: DialogPanel = panel {
    row {
      icon(this@CWMConnectionDialog.icon).customize(UnscaledGaps.EMPTY)
    }
  }.withBorder(
    if (ExperimentalUI.isNewUI()) JBUI.Borders.empty(TOP_GAP, 18, 0, 30)
    else JBUI.Borders.empty(3, 6, 0, 18)
  )

  init {
    isModal = false
  }

  /**
   * The field is stored before the property is set, so listeners reacting to the label change
   * already see the new value.
   */
  fun setFingerprintString(fingerprint: String) {
    currentFingerprint = fingerprint
    fingerprintLabelText.set(currentFingerprintMessage())
  }

  fun consumeUserInfos(localUserInfo: UserInfo?, remoteUserInfo: UserInfo?) {
    renderUserInfoPanel(localUserInfo, remoteUserInfo)
  }

  /**
   * Does nothing by default, so consumeUserInfos has no visible effect unless a subclass overrides
   * this method.
   */
  open fun renderUserInfoPanel(localUserInfo: UserInfo?, remoteUserInfo: UserInfo?) {

  }

  override fun createCenterPanel(): JComponent {
    val rightPanel = createRightPane()

    val rightInsets = if (ExperimentalUI.isNewUI()) 20 else 0
    // Uses two columns: the first is fixed at the logo's preferred width and the second grows. The
    // right inset is 20 in the new UI and 0 otherwise.
    return JPanel(
      MigLayout(
        "fillx, ins $TOP_GAP 0 0 $rightInsets, novisualpadding, gap 0, w pref",
        "[pref!][grow]"
      )).apply {
      add(logoPane, "ay top")
      add(rightPanel, "ay center")
    }
  }

  @NlsContexts.Label
  private fun currentFingerprintMessage(): String {
    return currentFingerprint
  }

  /**
   * Rows are laid out top to bottom: middle pane, user info, security code with copy button, then
   * the extra component.
   */
  protected open fun createRightPane(): JComponent {
    return panel {
      row {
        cell(createMiddlePane())
          .resizableColumn()
          .align(Align.FILL)
          .customize(UnscaledGaps(top = if (ExperimentalUI.isNewUI()) TOP_GAP else 3))
      }
      row {
        cell(currentUserInfoPanel)
          .resizableColumn()
          .align(Align.FILL)
          .customize(UnscaledGaps(0))
      }
      row {
        label(securityMessage)
          .customize(UnscaledGaps(right = 3))
          .visibleIf(isCopyButtonVisible)
          .applyToComponent {
            font = JBFont.smallOrNewUiMedium()
            foreground = UIUtil.getContextHelpForeground()
          }

        // Starts with the current value, and bindText keeps it in sync with later set calls.
        label(fingerprintLabelText.get()).bindText(fingerprintLabelText).customize(UnscaledGaps.EMPTY)

        actionButton(object : DumbAwareAction() {

            override fun getActionUpdateThread(): ActionUpdateThread {
              return  ActionUpdateThread.EDT
            }

            override fun actionPerformed(e: AnActionEvent) {
              val clip = CopyPasteManager.getInstance()
              // Copies a bundle message built from the stored code rather than the bare label
              // text.
              clip.setContents(StringSelection(
                CodeWithMeCommonBundle.message("connection.dialog.clipboard.message", currentFingerprint)
              ))
            }
            override fun update(e: AnActionEvent) {
              e.presentation.icon = AllIcons.Actions.Copy
              e.presentation.text = CodeWithMeCommonBundle.message("connection.dialog.message.copy.security.code.tooltip")
            }
          })
          .customize(UnscaledGaps(right = 18))
          .visibleIf(isCopyButtonVisible)
      }
      row {
        cell(extraComponentWrapper)
      }
    }
  }


  override fun show() {
    // When headless, nothing is displayed and the call returns at once.
    if (ApplicationManager.getApplication().isHeadlessEnvironment) {
      return
    }
    super.show()
  }

  companion object {
    const val TOP_GAP = 10
    const val LINE_LENGTH = 43
  }
}

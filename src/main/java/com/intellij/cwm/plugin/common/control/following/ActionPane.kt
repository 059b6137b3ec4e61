/*
 * Base for a following status strip: a label plus one hyperlink whose click runs the given action
 * on the current user. Setting user recolors the panel, and under the new UI also the text and
 * link, then calls the overridable update so subclasses can refresh the label.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.control.backgroundColor
import com.intellij.cwm.plugin.common.control.followingForeground
import com.intellij.cwm.plugin.common.control.followingLinkColor
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.HyperlinkLabel
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import javax.swing.JComponent
import javax.swing.JLabel

abstract class ActionPane(
  action: (RdUserModel) -> Unit,
  linkMessage: String = CodeWithMeCommonBundle.message("action.stop"),
  private val messageKey: String = ""
) : StatePane {
  protected val label = JLabel()
  /**
   * It is lazy, but it is created during construction because panel adds it.
   */
  private val actionLabel: HyperlinkLabel by lazy {
    HyperlinkLabel(linkMessage).apply {
      addHyperlinkListener {
        user?.let {
          // Which event gets logged depends on comparing linkMessage to the localized stop and
          // resume texts. Any other text logs nothing but still runs the action, and clicks while
          // user is null do nothing.
          when (linkMessage) {
            CodeWithMeCommonBundle.message("action.stop") -> CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onEditorFollowingLabelStop(it)
            CodeWithMeCommonBundle.message("action.resume") -> CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onEditorFollowingLabelResume(it)
          }
          action(it)
        }
      }
    }
  }
  private val panel = StatePane.createPane().also {
    it.add(label)
    it.add(actionLabel)
  }

  override val view: JComponent = panel

  init {
    if (ExperimentalUI.isNewUI()) {
      // This is only a default: a non-null user replaces it with that user's colors.
      label.foreground = NEW_UI_TEXT_COLOR
    }
  }

  open fun update() {
  }

  var user: RdUserModel? = null
    set(value) {
      // Reassigning the same user skips both recoloring and update. Setting null keeps the old
      // colors but still calls update.
      if (field == value)
        return
      field = value

      if (value !== null) {
        view.background = value.backgroundColor
        if (ExperimentalUI.isNewUI()) {
          label.foreground = value.followingForeground
          actionLabel.foreground = value.followingLinkColor
        }
      }

      update()
    }
}

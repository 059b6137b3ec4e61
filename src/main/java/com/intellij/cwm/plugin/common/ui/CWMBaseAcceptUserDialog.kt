/*
 * Shows a connection-approval dialog and exposes the user's decision as the result future. Accept
 * completes it with true and Decline with false, each after the onClose hook has run. The middle
 * pane shows an HTML line naming the requester and the project. That line is bound to an
 * observable property, so renderUserInfoPanel can later swap in the verified name and email. An
 * optional extra component from subclasses sits below it. init runs lazily on the first show(),
 * which must happen on the event dispatch thread.
 */
package com.intellij.cwm.plugin.common.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.icons.CwmPluginCommonIcons
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.ColorUtil
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.RdConstants
import java.util.concurrent.CompletableFuture
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JComponent

open class CWMBaseAcceptUserDialog(
  protected val project: Project,
  protected val userName: String,
  protected val clientId: ClientId,
) : CWMConnectionDialog() {
  companion object {
    private const val INNER_TOP_GAP = 12
  }

  protected open fun onClose() {}

  protected open fun getExtraComponent(): JComponent? = null

  val result: CompletableFuture<Boolean> = CompletableFuture<Boolean>()

  /**
   * This guard keeps repeated show() calls from building the dialog content more than once.
   */
  private var wasInitialized = false

  init {
    title = CodeWithMeCommonBundle.message("connection.dialog.title")
    isModal = false
    isUndecorated = false
  }

  final override fun setUndecorated(undecorated: Boolean) {
    super.setUndecorated(undecorated)
  }

  final override fun init() {
    super.init()
  }

  override fun show() {
    ThreadingAssertions.assertEventDispatchThread()
    if (!wasInitialized) {
      wasInitialized = true
      init()
    }
    super.show()
  }

  override val icon: Icon get() = CwmPluginCommonIcons.CodeWithMeProduct_64

  override val securityMessage: String get() = CodeWithMeCommonBundle.message("connection.message.verify.the.code")

  override fun doCancelAction() {
    // onClose runs before the future completes, so subclass cleanup finishes before any
    // whenComplete listener sees the answer.
    onClose()
    result.complete(false)
    super.doCancelAction()
  }

  override fun doOKAction() {
    onClose()
    result.complete(true)
    super.doOKAction()
  }

  override fun getOKAction(): Action {
    return super.getOKAction().apply {
      putValue(Action.NAME, CodeWithMeCommonBundle.message("notification.access.accept"))
    }
  }

  override fun getCancelAction(): Action {
    return super.getCancelAction().apply {
      putValue(Action.NAME, CodeWithMeCommonBundle.message("notification.access.decline"))
    }
  }

  /**
   * The initial text uses the constructor's user name with no email and no verified icon. The
   * bindText call in createMiddlePane pushes later changes to this property into the visible text.
   */
  private val nameText = properties.property<String>(getNameText(userName, null, false))

  override fun renderUserInfoPanel(localUserInfo: UserInfo?, remoteUserInfo: UserInfo?) {
    // Without remote info nothing changes, and the dialog keeps the unverified constructor name.
    remoteUserInfo ?: return

    nameText.set(getNameText(remoteUserInfo.name, remoteUserInfo.email, true))
    val panel = panel {
      remoteUserInfo.organization?.let { org ->
        row {
          label(CodeWithMeCommonBundle.message("session.token.organization", org)).customize(UnscaledGaps(top = INNER_TOP_GAP))
        }
      }
    }
    currentUserInfoPanel.setContent(panel)
  }

  override fun createMiddlePane(): JComponent {
    val extraComponent = getExtraComponent()
    return panel {
      row {
        text(nameText.get(), 43).bindText(nameText).resizableColumn()
      }

      if (extraComponent != null) {
        row {
          cell(extraComponent).customize(UnscaledGaps(top = INNER_TOP_GAP, bottom = INNER_TOP_GAP))
        }
      }
    }
  }

  /**
   * Builds one HTML line from these parts in order: the first chunk, a verified icon if verified
   * is set, an optional second chunk, then the project message. For example, name "Ann" with email
   * "a@b" gives bold Ann, then the icon, then the email in the context-help color. Name null with
   * email "a@b" makes the email the first chunk. Both null fall back to the constructor's userName
   * in bold.
   */
  private fun getNameText(@NlsSafe name: String?, email: String?, verified: Boolean): String {
    val htmlBuilder = HtmlBuilder()
    buildList {
      if (name != null) {
        add(HtmlChunk.text(name).bold())
      }
      if (email != null) {
        add(HtmlChunk.text(email).wrapWith(HtmlChunk.font(ColorUtil.toHtmlColor(UIUtil.getContextHelpForeground()))))
      }
      if (isEmpty()) {
        add(HtmlChunk.text(userName).bold())
      }
    }.also { list ->
      htmlBuilder.append(list.first())
      if (verified) {
        htmlBuilder.append(HtmlChunk.nbsp())
          .append(HtmlChunk.icon("AllIcons.CodeWithMe.CwmVerified", AllIcons.CodeWithMe.CwmVerified))
      }
      // A second chunk exists only when both name and email were given. It is separated by a space
      // character reference.
      list.getOrNull(1)?.let { second ->
        htmlBuilder.appendRaw("&#32;").append(second)
      }
      htmlBuilder.appendRaw("&#32;")
      // Characters in the project name that match the not-allowed pattern are replaced with
      // underscores before the name is inserted into the message.
      htmlBuilder.append(CodeWithMeCommonBundle.message("connection.dialog.message",
                                                        @Suppress("DEPRECATION") project.name.replace(RdConstants.notAllowedNameCharactersRegex, "_")))
    }
    return htmlBuilder.toString()
  }
}

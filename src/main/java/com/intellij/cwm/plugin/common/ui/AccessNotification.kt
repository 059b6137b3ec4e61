/*
 * Shows at most one registered accept dialog per client and turns the user's answer into a future.
 * showNewAccessNotification defers all its work to a later UI event. There it drops any dialog
 * already registered for that client, builds and fills a new one, registers it in the shared map,
 * and forwards the dialog's own result future into the returned one. Connection-lifetime
 * termination, request-lifetime termination and removal of the dialog each resolve the request as
 * declined. Because a CompletableFuture completes only once, whichever outcome arrives first is
 * the one callers see.
 */
package com.intellij.cwm.plugin.common.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.remoteDev.tests.isDistributedTestMode
import com.intellij.ui.AppIcon
import com.intellij.util.getApplication
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.annotations.TestOnly
import java.util.HashMap
import java.util.concurrent.CompletableFuture

object AccessNotification {

  private val LOG = Logger.getInstance(this::class.java)
  /**
   * Maps each client id to the dialog currently registered for it, so that a repeat request from
   * the same client can find and replace the earlier dialog.
   */
  private val currentlyVisibleDialogs = HashMap<ClientId, CWMBaseAcceptUserDialog>()

  /**
   * The future completes once: true if accepted, false if declined, closed, replaced by a repeat
   * request or the lifetime ends, or with the dialog's exception.
   */
  fun showNewAccessNotification(project: Project,
                                lifetime: Lifetime,
                                userName: String,
                                clientId: ClientId,
                                fingerprint: String,
                                connectionLifetime: Lifetime?,
                                userInfo: UserInfo?,
                                dialogFactory: () -> CWMBaseAcceptUserDialog = {
                                  ClientId.withExplicitClientId(ClientId.localId) {
                                    AcceptUserDialogService.getInstance().createAcceptUserDialog(project, userName, clientId)
                                  }
                                }): CompletableFuture<Boolean> {
    val result = CompletableFuture<Boolean>()
    // The future is returned before any dialog exists; building the dialog, showing it and
    // updating the map all happen in this deferred UI callback.
    getApplication().invokeLater {
      // A repeat request supersedes the earlier one: removing the old dialog closes it and
      // completes its result with false.
      if (getDialogOrNull(clientId) != null) {
        removeDialog(clientId)
      }

      val dialog = dialogFactory()
      dialog.setFingerprintString(fingerprint)
      dialog.consumeUserInfos(null, userInfo)

      // If the connection drops, the pending request counts as declined; a dialog of a later request
      // for this client stays.
      connectionLifetime?.onTermination {
        LOG.info("Transport lifetime has been terminated")
        // The identity check keeps a dialog registered by a newer request for the same client from
        // being removed when an older connection ends.
        getApplication().invokeLater { if (getDialogOrNull(clientId) === dialog) removeDialog(clientId) }
        result.complete(false)
      }

      // In distributed test mode, a host whose default local id equals the local id accepts at
      // once and never shows or registers the dialog. Otherwise the dialog is made non-modal, so
      // show() returns without waiting for an answer.
      if (isDistributedTestMode(getApplication())) {
        @Suppress("DEPRECATION") val defaultLocalId = ClientId.defaultLocalId
        if (defaultLocalId == ClientId.localId) {
          LOG.warn("Host was launched as a part of a distributed test, automatically providing access to userName=$userName.")
          result.complete(true)
          return@invokeLater
        }
        else {
          dialog.isModal = false
        }
      }
      addDialog(clientId, dialog)
      AppIcon.getInstance().requestAttention(project, true)
      dialog.show()
      // This is attached after show(); if show() blocked until close, result is already complete
      // and the callback runs immediately. Either way the entry is unregistered and the outcome,
      // or the dialog's exception, is forwarded.
      dialog.result.whenComplete { r: Boolean, ex: Throwable? ->
        removeDialog(clientId)
        if (ex != null) {
          result.completeExceptionally(ex)
        }
        else {
          result.complete(r)
        }
      }
      // The isShowing check means only a dialog still on screen is declined and removed when the
      // request lifetime ends; an answered dialog is left as it is.
      lifetime.onTermination {
        getApplication().invokeLater {
          if (dialog.isShowing) {
            result.complete(false)
            removeDialog(clientId)
          }
        }
      }
    }
    return result
  }

  @TestOnly
  fun getCurrentlyVisibleDialogs(): HashMap<ClientId, CWMBaseAcceptUserDialog> = currentlyVisibleDialogs


  private fun getDialogOrNull(clientId: ClientId): CWMBaseAcceptUserDialog? {
    return currentlyVisibleDialogs[clientId]
  }

  /**
   * An existing entry is displaced through removeDialog, so the old dialog is closed and its
   * future completed rather than dropped silently.
   */
  private fun addDialog(clientId: ClientId, dialog: CWMBaseAcceptUserDialog) {
    if (getDialogOrNull(clientId) != null) {
      // Validate that we cannot overlap dialogs.

      removeDialog(clientId)
    }

    currentlyVisibleDialogs[clientId] = dialog
  }

  private fun removeDialog(clientId: ClientId) {
    LOG.info("Remove Access dialog for client (id: $clientId) if visible")

    val dialog = currentlyVisibleDialogs[clientId]
    if (dialog != null && dialog.isShowing) {
      // Closing waits for a later UI event, so the map entry is removed and the result completed
      // before the window actually disappears.
      ApplicationManager.getApplication().invokeLater {
        dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
      }
    }
    currentlyVisibleDialogs.remove(clientId)
    // A removed dialog can no longer be answered, so its request counts as declined.
    dialog?.result?.complete(false)
  }
}

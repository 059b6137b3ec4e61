/*
 * Subclasses decide which tool windows are mirrored and call the shared update for each one. That
 * update marks the decorator and installs or removes the banner header. Clicking the banner's hide
 * link stores an application-wide flag and re-runs the subclass update, which then removes the
 * banner from every handled window.
 */
package com.intellij.cwm.plugin.common.toolWindow

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.UIUtil

import javax.swing.JComponent

/**
 * Sets client property [InternalDecoratorImpl.SHARED_ACCESS_KEY] on tool window decorators
 * and shows a notification banner in their headers while the session is in mirrored mode.
 */
abstract class ToolwindowMirrorModeTracker(val project: Project) {

  /**
   * Also called after the hide link is clicked, so implementations must re-apply
   * updateWindowNotification to the windows they track.
   */
  abstract fun updateMirroredWindows()

  protected fun updateWindowNotification(toolWindow: ToolWindow, isSharedAccess: Boolean) {
    // only tool windows whose content manager already exists are handled
    val contentManagerLoaded = toolWindow.contentManagerIfCreated != null
    if (!contentManagerLoaded) return
    val internalDecorator = ((toolWindow as? ToolWindowEx)?.decorator as? InternalDecoratorImpl) ?: return
    UIUtil.putClientProperty(internalDecorator, InternalDecoratorImpl.SHARED_ACCESS_KEY, isSharedAccess)
    val shouldShowNotification = isSharedAccess && !PropertiesComponent.getInstance()
      .getBoolean(NOTIFICATION_HIDDEN_PROPERTY)
    if (shouldShowNotification) {
      // A header set by other code is kept, because the banner is only placed into an empty
      // header.
      if (internalDecorator.headerComponent == null) {
        internalDecorator.headerComponent = createMirrorModeNotificationContentPanel()
      }
    } else {
      // Only this class's own panel type is cleared, so unrelated headers survive leaving mirrored
      // mode.
      if (internalDecorator.headerComponent is MyEditorNotificationPanel) {
        internalDecorator.headerComponent = null
      }
    }
  }

  private fun createMirrorModeNotificationContentPanel(): JComponent {
    val result = MyEditorNotificationPanel()
    result.setText(CodeWithMeCommonBundle.message("toolwindow.mirrored.mode.notification"))
    result.setToolTipText(CodeWithMeCommonBundle.message("toolwindow.mirrored.mode.notification"))
    result.createActionLabel(CodeWithMeCommonBundle.message("toolwindow.mirrored.mode.notification.hide.link")) {
      PropertiesComponent.getInstance().setValue(NOTIFICATION_HIDDEN_PROPERTY, true)
      updateMirroredWindows()
    }
    return result
  }

  companion object {
    const val NOTIFICATION_HIDDEN_PROPERTY = "cwm.toolwindow.mirror.mode.notification.hidden"
  }

  /**
   * This private subclass lets the update tell its own banner apart from other header components.
   */
  private class MyEditorNotificationPanel : EditorNotificationPanel(Status.Info)
}

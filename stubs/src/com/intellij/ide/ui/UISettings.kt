// Stand-in for the IDE platform (stubs/): which bars are shown, kept in memory; changes are announced on UISettingsListener.TOPIC.
package com.intellij.ide.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.ui.ExperimentalUI
import com.intellij.util.messages.Topic

/** Setting a value announces nothing by itself: [fireUISettingsChanged] tells the listeners (application and projects). */
@Service(Service.Level.APP)
class UISettings {
  companion object {
    fun getInstance(): UISettings = ApplicationManager.getApplication().service()
  }

  // Each UI shows its own main toolbar: the old one in the old UI, the new one in the new UI.
  var showMainToolbar: Boolean = !ExperimentalUI.isNewUI()
  var showNavigationBar: Boolean = true
  var showNewMainToolbar: Boolean = ExperimentalUI.isNewUI()

  fun fireUISettingsChanged() {
    ApplicationManager.getApplication().messageBus.syncPublisher(UISettingsListener.TOPIC).uiSettingsChanged(this)
  }
}

fun interface UISettingsListener {
  fun uiSettingsChanged(uiSettings: UISettings)

  companion object {
    @JvmField
    val TOPIC: Topic<UISettingsListener> = Topic(UISettingsListener::class.java)
  }
}

/** Whether the separate new-style main toolbar is on; off unless set. */
@Service(Service.Level.APP)
class ToolbarSettings {
  companion object {
    fun getInstance(): ToolbarSettings = ApplicationManager.getApplication().service()
  }

  var isVisible: Boolean = false
}

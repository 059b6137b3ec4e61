// Stand-in for the IDE platform (stubs/): message types, dialog exit kinds, "do not ask again" options and the OK/Cancel question dialog.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Color
import java.awt.GraphicsEnvironment
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class MessageType private constructor(val titleForeground: Color, val popupBackground: Color, val borderColor: Color) {
  companion object {
    @JvmField
    val INFO = MessageType(Color(0x1E1F22), Color(0xF5F8FE), Color(0x88ADF7))
  }
}

enum class ExitActionType { UNDEFINED }

/** A "do not ask again" check box under a question; [rememberChoice] gets its state when the dialog closes. */
interface DoNotAskOption {
  fun rememberChoice(isSelected: Boolean, exitCode: Int)
  val doNotShowMessage: String get() = "Do not ask again"

  abstract class Adapter : DoNotAskOption
}

object MessageDialogBuilder {
  fun okCancel(title: String, message: String) = OkCancel(title, message)

  class OkCancel internal constructor(private val title: String, private val message: String) {
    private var doNotAsk: DoNotAskOption? = null
    private var icon: Icon? = null

    fun doNotAsk(option: DoNotAskOption) = apply { doNotAsk = option }
    fun icon(icon: Icon?) = apply { this.icon = icon }

    /** Asks in a modal dialog; true for OK. Headless, nothing is shown and the answer is no. */
    fun ask(project: Project?): Boolean {
      val checkBox = doNotAsk?.let { JCheckBox(it.doNotShowMessage) }
      val dialog = object : DialogWrapper(project) {
        init {
          title = this@OkCancel.title
          isModal = true
          init()
        }

        override fun createCenterPanel(): JComponent = JPanel(BorderLayout(12, 8)).apply {
          icon?.let { add(JLabel(it), BorderLayout.WEST) }
          add(JLabel("<html>$message</html>"))
          checkBox?.let { add(it, BorderLayout.SOUTH) }
        }
      }
      dialog.show()
      if (!GraphicsEnvironment.isHeadless()) doNotAsk?.rememberChoice(checkBox!!.isSelected, dialog.exitCode)
      return dialog.exitCode == DialogWrapper.OK_EXIT_CODE
    }
  }
}

// Stand-in for the IDE platform (stubs/): plain Swing label, text field, icon button and HTML pane.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import com.intellij.util.ui.JBFont
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JTextField

open class JBLabel(text: String = "") : JLabel(text)

open class JBTextField(text: String = "") : JTextField(text)

/** An icon that runs [clickHandler] with itself when clicked. */
class IconLabelButton(icon: Icon, private val clickHandler: (JComponent) -> Unit) : JLabel(icon) {
  init {
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = clickHandler(this@IconLabelButton)
    })
  }
}

class JBHtmlPaneStyleConfiguration

class JBHtmlPaneConfiguration

/** A read-only HTML pane in the label font; links fire its hyperlink listeners. */
open class JBHtmlPane(
  @Suppress("UNUSED_PARAMETER") styleConfiguration: JBHtmlPaneStyleConfiguration,
  @Suppress("UNUSED_PARAMETER") paneConfiguration: JBHtmlPaneConfiguration,
) : JEditorPane(), Disposable {
  /**
   * Both configurations are ignored in this stub, unlike the platform's JBHtmlPane, which styles
   * itself from them.
   */
  init {
    contentType = "text/html"
    isEditable = false
    putClientProperty(HONOR_DISPLAY_PROPERTIES, true)
    font = JBFont.label()
  }

  override fun dispose() {
    hyperlinkListeners.forEach { removeHyperlinkListener(it) }
  }
}

// Stand-in for the IDE platform (stubs/): a hyperlink label, a document listener adapter and a notification banner.
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Cursor
import java.awt.FlowLayout
import java.awt.font.TextAttribute
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

/** Underlined link text; a click fires an ACTIVATED hyperlink event. */
class HyperlinkLabel(text: String) : JLabel(text) {
  init {
    // The link colour is fixed here, unlike the platform's HyperlinkLabel, which takes its link
    // colour from the current theme.
    foreground = Color(0x2470B3)
    font = font.deriveFont(mapOf(TextAttribute.UNDERLINE to TextAttribute.UNDERLINE_ON))
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val event = HyperlinkEvent(this@HyperlinkLabel, HyperlinkEvent.EventType.ACTIVATED, null, getText())
        listenerList.getListeners(HyperlinkListener::class.java).forEach { it.hyperlinkUpdate(event) }
      }
    })
  }

  fun addHyperlinkListener(listener: HyperlinkListener) = listenerList.add(HyperlinkListener::class.java, listener)
}

abstract class DocumentAdapter : DocumentListener {
  protected abstract fun textChanged(e: DocumentEvent)

  override fun insertUpdate(e: DocumentEvent) = textChanged(e)

  override fun removeUpdate(e: DocumentEvent) = textChanged(e)

  override fun changedUpdate(e: DocumentEvent) = textChanged(e)
}

/** A banner row: a message (cut short when narrow) with the action links at its right end. */
open class EditorNotificationPanel(status: Status) : JPanel(BorderLayout()) {
  /**
   * Only Info is defined here, while the platform's Status also has warning, error and other
   * kinds, each with its own background.
   */
  enum class Status(val background: Color) { Info(Color(0xF5F8FE)) }

  private val label = JLabel().apply { border = BorderFactory.createEmptyBorder(4, 8, 4, 0) }
  private val links = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 4)).apply { isOpaque = false }

  init {
    background = status.background
    add(label, BorderLayout.CENTER)
    add(links, BorderLayout.EAST)
  }

  fun setText(text: String) {
    label.text = text
  }

  fun createActionLabel(text: String, action: () -> Unit): HyperlinkLabel =
    HyperlinkLabel(text).also {
      it.addHyperlinkListener { action() }
      links.add(it)
    }
}

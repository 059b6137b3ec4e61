// Stand-in for the IDE platform (stubs/): "got it" balloons: a header, a text with links and an optional button.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonBuilder
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.Point
import javax.swing.JButton
import javax.swing.JEditorPane
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent

object GotItTooltip {
  /** Anchors at the bottom-left corner of a component. */
  @JvmField
  val BOTTOM_LEFT: (Component) -> Point = { Point(0, it.height) }
}

/** Builds the text of a got-it balloon; [link] puts in a link that runs its action. */
class GotItTextBuilder internal constructor() {
  internal val actions = ArrayList<() -> Unit>()

  fun link(text: String, action: () -> Unit): String {
    actions += action
    return "<a href=\"${actions.size - 1}\">$text</a>"
  }
}

class GotItComponentBuilder(textSupplier: GotItTextBuilder.() -> String) {
  constructor(text: String) : this({ text })

  private val textBuilder = GotItTextBuilder()
  private val text = textBuilder.textSupplier()
  private var header: String? = null
  private var showButton = true
  private var buttonLabel = "Got It"
  private var buttonAction: () -> Unit = {}

  fun withHeader(header: String) = apply { this.header = header }
  fun showButton(show: Boolean) = apply { showButton = show }
  fun withButtonLabel(label: String) = apply { buttonLabel = label }
  fun onButtonClick(action: () -> Unit) = apply { buttonAction = action }

  /** The balloon is disposed (hidden) with [parentDisposable]; [settings] adjusts the balloon builder. */
  fun build(parentDisposable: Disposable, settings: BalloonBuilder.(BalloonBuilder) -> Unit = {}): Balloon {
    lateinit var balloon: Balloon
    val panel = JPanel(BorderLayout(0, 8)).apply { isOpaque = false }
    val builder = BalloonBuilder(panel)
    panel.add(JEditorPane("text/html", "<html>${header?.let { "<b>$it</b><br>" } ?: ""}$text</html>").apply {
      isEditable = false
      isOpaque = false
      addHyperlinkListener { e ->
        if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
          textBuilder.actions.getOrNull(e.description.toIntOrNull() ?: -1)?.invoke()
          if (builder.hideOnLinkClick) balloon.hide()
        }
      }
    })
    if (showButton) {
      panel.add(JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
        isOpaque = false
        add(JButton(buttonLabel).apply {
          addActionListener {
            balloon.hide()
            buttonAction()
          }
        })
      }, BorderLayout.SOUTH)
    }
    builder.settings(builder)
    balloon = builder.createBalloon()
    Disposer.register(parentDisposable, balloon)
    return balloon
  }
}

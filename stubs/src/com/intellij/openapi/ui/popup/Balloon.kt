// Stand-in for the IDE platform (stubs/): a balloon: a small undecorated window beside a point (a log line when headless).
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.UIUtil
import java.awt.AWTEvent
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.AWTEventListener
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JWindow
import javax.swing.SwingUtilities
import javax.swing.Timer

class BalloonBuilder(internal val content: JComponent) {
  internal var fillColor: Color? = null
  internal var borderColor: Color? = null
  internal var borderInsets: Insets? = null
  internal var fadeoutTime = 0L
  internal var hideOnClickOutside = true
  internal var hideOnLinkClick = false
  internal var closeButtonEnabled = false
  internal var hideOnCloseClick = true

  /** The plain balloon draws no shadow and no callout. */
  fun setShadow(@Suppress("UNUSED_PARAMETER") shadow: Boolean) = this
  fun setShowCallout(@Suppress("UNUSED_PARAMETER") show: Boolean) = this
  fun setFillColor(color: Color) = apply { fillColor = color }
  fun setBorderColor(color: Color) = apply { borderColor = color }
  fun setBorderInsets(insets: Insets) = apply { borderInsets = insets }
  /** The balloon hides by itself this many ms after showing (0: never). */
  fun setFadeoutTime(ms: Long) = apply { fadeoutTime = ms }
  fun setHideOnClickOutside(hide: Boolean) = apply { hideOnClickOutside = hide }
  /**
   * The flag is stored but never read, so clicking a link leaves this balloon open, unlike the
   * IDE's balloon, which hides on a link click when this is set.
   */
  fun setHideOnLinkClick(hide: Boolean) = apply { hideOnLinkClick = hide }
  fun setCloseButtonEnabled(enabled: Boolean) = apply { closeButtonEnabled = enabled }
  fun setHideOnCloseClick(hide: Boolean) = apply { hideOnCloseClick = hide }
  fun createBalloon() = Balloon(this)
}

class Balloon internal constructor(private val builder: BalloonBuilder) : Disposable {
  /**
   * Only below and above exist here, unlike the IDE's Balloon.Position, which also has atLeft and
   * atRight.
   */
  enum class Position { below, above }

  var id: String? = null
  private val listeners = ArrayList<JBPopupListener>()
  private var window: JWindow? = null
  private var target: RelativePoint? = null
  private var position = Position.below
  private var timer: Timer? = null
  private var clickOutside: AWTEventListener? = null
  private var closed = false
  val isVisible: Boolean get() = target != null && !closed

  fun addListener(listener: JBPopupListener) { listeners += listener }

  /** Shows once; a balloon that was hidden stays hidden. */
  fun show(target: RelativePoint, position: Balloon.Position) {
    if (this.target != null || closed) return
    this.target = target
    this.position = position
    listeners.forEach { it.beforeShown(LightweightWindowEvent(this, false)) }
    LOG.info("Balloon${id?.let { " [$it]" } ?: ""}: ${textOf(builder.content).trim()}")
    if (builder.fadeoutTime > 0) timer = Timer(builder.fadeoutTime.toInt()) { hide() }.apply { isRepeats = false; start() }
    if (GraphicsEnvironment.isHeadless() || !target.component.isShowing) return
    window = JWindow(SwingUtilities.getWindowAncestor(target.component)).apply {
      focusableWindowState = false
      contentPane = createPanel()
    }
    revalidate()
    window?.isVisible = true
    if (builder.hideOnClickOutside) {
      clickOutside = AWTEventListener { e ->
        val w = (e.source as? Component)?.let { it as? Window ?: SwingUtilities.getWindowAncestor(it) }
        if (e.id == MouseEvent.MOUSE_PRESSED && w !== window) hide()
      }.also { Toolkit.getDefaultToolkit().addAWTEventListener(it, AWTEvent.MOUSE_EVENT_MASK) }
    }
  }

  /** Lays the balloon out again at its point. */
  fun revalidate() {
    val w = window ?: return
    val p = target?.screenPoint ?: return
    w.pack()
    val screen = w.graphicsConfiguration.bounds
    w.setLocation((p.x - w.width / 2).coerceIn(screen.x, maxOf(screen.x, screen.x + screen.width - w.width)),
                  if (position == Position.below) p.y else p.y - w.height)
  }

  fun hide() {
    if (closed) return
    closed = true
    timer?.stop()
    clickOutside?.let { Toolkit.getDefaultToolkit().removeAWTEventListener(it) }
    window?.dispose()
    window = null
    if (target != null) listeners.forEach { it.onClosed(LightweightWindowEvent(this, false)) }
    Disposer.dispose(this)
  }

  fun hideImmediately() = hide()

  override fun dispose() = hide()

  private fun createPanel() = JPanel(BorderLayout(4, 0)).apply {
    background = builder.fillColor ?: UIUtil.getToolTipBackground()
    val insets = builder.borderInsets ?: Insets(8, 10, 8, 10)
    border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(builder.borderColor ?: Color.GRAY),
                                                BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right))
    add(builder.content)
    if (builder.closeButtonEnabled) {
      add(JButton("\u00d7").apply {
        isBorderPainted = false
        isContentAreaFilled = false
        addActionListener { if (builder.hideOnCloseClick) this@Balloon.hide() }
      }, BorderLayout.EAST)
    }
  }

  private companion object {
    val LOG = Logger.getInstance(Balloon::class.java)

    fun textOf(c: Component): String = when (c) {
      is JLabel -> c.text.orEmpty() + " "
      is JEditorPane -> c.document.getText(0, c.document.length) + " "
      is JButton -> "[" + c.text + "] "
      is Container -> c.components.joinToString("") { textOf(it) }
      else -> ""
    }
  }
}

/*
 * Builds a simple message dialog from a builder. The builder collects the title, the HTML message,
 * an optional bold header, an icon, the modality and the OK/Cancel buttons with their callbacks,
 * and build() passes it to the private constructor. The constructor copies these values, registers
 * only the buttons that were configured, and then calls init(), which asks createCenterPanel and
 * createActions for the content and buttons. Button callbacks run before the dialog closes, and
 * onAfterClose runs after disposal. multiLineLabelPane renders HTML text as a read-only pane that
 * looks like a label.
 */
package com.intellij.cwm.plugin.common.ui

import com.intellij.cwm.plugin.common.icons.CwmPluginCommonIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.ColorUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.Cursor
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextPane
import javax.swing.UIManager
import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.StyleSheet
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

class CWMDefaultDialog private constructor(project: Project?, builder: CWMDefaultDialogBuilder) : DialogWrapper(project) {
  private var okAction = builder.okAction
  private var cancelAction = builder.cancelAction
  private var header = builder.header
  /**
   * Falls back to the product icon when the builder got no icon.
   */
  private var icon = builder.icon ?: CwmPluginCommonIcons.CodeWithMeProduct_64
  private val actions = arrayListOf<Action>()
  /**
   * Logo column placed to the left of the text; the right padding of 18 separates it from the
   * message.
   */
  private val logoPane: JPanel = JPanel(MigLayout("ins 0, novisualpadding, gap 0")).apply {
    add(JLabel(icon))
    border = JBUI.Borders.empty(3, 8, 0, 18)
  }
  private val onAfterClose = builder.onAfterClose
  private val message = builder.message

  /**
   * A null action adds the button with no callback; a null name keeps the button's default label.
   */
  data class DialogAction(val action: (() -> Unit)?, val name: String? = null)

  init {
    isResizable = false
    isUndecorated = false
    title = builder.dialogTitle
    isModal = builder.builderIsModal

    /**
     * Only configured buttons are added, OK first and then Cancel; with neither set, the dialog
     * shows no buttons.
     */
    okAction?.let { okAction ->
      okAction.name?.let { okActionName ->
        myOKAction.putValue(Action.NAME, okActionName)
      }
      actions.add(myOKAction)
    }

    cancelAction?.let { cancelAction ->
      cancelAction.name?.let {
        myCancelAction.putValue(Action.NAME, it)
      }
      actions.add(myCancelAction)
    }

    if (LOG.isTraceEnabled) {
      LOG.trace("$title ok: ${builder.okAction?.name}|${myOKAction.getValue(Action.NAME)} cancel: ${builder.cancelAction?.name}|${myCancelAction.getValue(Action.NAME)}")
    }
    /**
     * Must come last: init() builds the UI through createCenterPanel and createActions, which read
     * the fields and the actions list filled above.
     */
    init()
  }

  /**
   * The callback runs while the dialog is still open; super then closes it with the OK exit code.
   */
  override fun doOKAction() {
    okAction?.action?.invoke()
    super.doOKAction()
  }

  override fun doCancelAction() {
    cancelAction?.action?.invoke()
    super.doCancelAction()
  }

  /**
   * Disposal comes first, so onAfterClose runs with the dialog already closed, whether by OK,
   * Cancel or the window.
   */
  override fun dispose() {
    super.dispose()

    onAfterClose?.invoke()
  }

  override fun createCenterPanel(): JComponent {
    val rightPanel = JPanel(MigLayout("fillx, ins 0 0 0 0, gapy 8, novisualpadding, flowy")).also {
      // HtmlChunk.text escapes the header, so it shows as plain bold text, whereas the message
      // below is inserted as HTML.
      header?.let { header ->
        it.add(multiLineLabelPane(HtmlBuilder().append(HtmlChunk.text(header).bold()).toString()), "growx, wmax 475, wmin 250")
      }

      // Both text panes are limited to 250–475 px wide, so long text wraps instead of widening the
      // dialog.
      it.add(multiLineLabelPane(message), "pushx, wmax 475, wmin 250")
      it.foreground = UIUtil.getContextHelpForeground()
      it.border = JBUI.Borders.empty(0, 0, 15, 10)
    }

    // Two columns: the first is fixed at the logo's preferred width and the second grows with the
    // text; the logo stays aligned to the top.
    return JPanel(MigLayout("fillx, ins 10 0 0 0, novisualpadding, gap 0, w pref", "[pref!][grow]")).also {
      it.add(logoPane, "ay top")
      it.add(rightPanel, "growx")
    }
  }

  override fun createActions(): Array<Action> {
    return actions.toTypedArray()
  }

  class CWMDefaultDialogBuilder(val project: Project?, val dialogTitle: String,
                                val message: String,
                                val onAfterClose: (() -> Unit)?) {
    internal var header: String? = null
    internal var okAction: DialogAction? = null
    internal var cancelAction: DialogAction? = null
    internal var icon: Icon? = null
    internal var builderIsModal: Boolean = false

    fun withModalFlag(value: Boolean): CWMDefaultDialogBuilder = apply {
      builderIsModal = value
    }

    fun withHeader(value: String): CWMDefaultDialogBuilder = apply {
      header = value
    }

    fun withIcon(icon: Icon) = apply { this.icon = icon }

    fun withOk(action: (() -> Unit), name: String? = null) = apply { okAction = DialogAction(action, name) }

    fun withCancel(action: (() -> Unit)? = null, name: String? = null) = apply { cancelAction = DialogAction(action, name) }

    fun build(): DialogWrapper = CWMDefaultDialog(project, this)
  }

  companion object {
    val LOG = Logger.getInstance(CWMDefaultDialog::class.java)

    fun createBuilder(project: Project?,
                      dialogTitle: String,
                      message: String,
                      onAfterClose: (() -> Unit)? = null): CWMDefaultDialogBuilder = CWMDefaultDialogBuilder(project, dialogTitle, message, onAfterClose)

    /**
     * Creates a non-editable HTML pane that looks like a label: transparent, borderless, in the
     * label font, with links drawn in the label colour and without underline.
     */
    fun multiLineLabelPane(@Nls txt: String): JTextPane {
      val pane = JTextPane()
      pane.contentType = "text/html"
      pane.isEditable = false
      pane.background = null
      pane.font = JBUI.Fonts.label()
      pane.minimumSize = null
      pane.border = JBUI.Borders.empty()
      // Lets the pane's own font apply to the HTML text instead of the HTML default.
      pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true)
      val editorKit = HTMLEditorKit()
      val styleSheet: StyleSheet = editorKit.styleSheet
      styleSheet.addRule("body { font-family: ${pane.font.family}; }")
      styleSheet.addRule("p { margin: 4 0 4 0; }")
      val textColor = ColorUtil.toHex(UIManager.getColor("Label.foreground"))
      styleSheet.addRule("a { color: $textColor; text-decoration: none; cursor: default; }")
      pane.editorKit = editorKit
      // keep the default cursor, also over links
      pane.addMouseMotionListener(object : MouseMotionAdapter() {
        val defaultCursor: Cursor = Cursor.getDefaultCursor()
        // Checked on every move, and only reassigned when something else has changed it.
        override fun mouseMoved(e: MouseEvent) {
          if (pane.cursor != defaultCursor) {
            pane.cursor = defaultCursor
          }
        }
      })
      // Text is set after the editor kit, since installing a kit replaces the document and would
      // drop earlier text; setting it here also applies the style rules.
      pane.text = txt
      return pane
    }
  }
}

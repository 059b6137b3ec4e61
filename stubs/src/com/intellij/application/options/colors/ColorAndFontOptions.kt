// Stand-in for the IDE platform (stubs/): the colour settings: a registered page in a plain window (descriptor list + preview editor).
package com.intellij.application.options.colors

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.options.colors.ColorSettingsPages
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.ComponentUtil
import java.awt.BorderLayout
import java.awt.GraphicsEnvironment
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JDialog
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ListSelectionModel

object ColorAndFontOptions {
  /** Opens the registered page of [pageClass] with the descriptor named [descriptorName] selected; false if there is none or no screen. */
  fun selectOrEditColor(dataContext: DataContext, descriptorName: String?, pageClass: Class<out ColorSettingsPage>): Boolean {
    val page = ColorSettingsPages.getInstance().pages.firstOrNull { pageClass.isInstance(it) } ?: return false
    if (GraphicsEnvironment.isHeadless()) {
      Logger.getInstance(ColorAndFontOptions::class.java).info("Colour page ${page.displayName} not shown: headless")
      return false
    }
    val panel = ColorSettingsPanel(page, CommonDataKeys.PROJECT.getData(dataContext))
    panel.select(descriptorName)
    val owner = ComponentUtil.getWindow(PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext))
    // The platform shows the colour page inside its Settings dialog; this stub instead opens a
    // separate dialog that holds only the descriptor list and the preview, and disposes the panel
    // when that dialog closes.
    JDialog(owner, page.displayName).apply {
      defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
      add(panel)
      addWindowListener(object : WindowAdapter() {
        override fun windowClosed(e: WindowEvent) = Disposer.dispose(panel)
      })
      setSize(760, 420)
      setLocationRelativeTo(owner)
      isVisible = true
    }
    return true
  }
}

object ColorSettingsUtil {
  fun keyToDisplayTextMap(page: ColorSettingsPage): Map<TextAttributesKey, String> =
    page.attributeDescriptors.associate { it.key to it.displayName }
}

/**
 * A page's descriptors and a preview editor of its demo text (tags removed, tagged ranges highlighted with their keys).
 * Selecting a descriptor lets the page customize the preview for it; a click in the preview selects the descriptor there.
 */
class ColorSettingsPanel(page: ColorSettingsPage, project: Project?) : JPanel(BorderLayout()), Disposable {
  private val descriptors = page.attributeDescriptors
  private val customizer = page.previewEditorCustomizer
  val list = JList(descriptors.map { it.displayName }.toTypedArray())
  val editor: EditorImpl

  init {
    val text = StringBuilder()
    val ranges = ArrayList<Triple<Int, Int, TextAttributesKey>>()
    val open = ArrayList<Pair<String, Int>>()
    val keys = page.additionalHighlightingTagToDescriptorMap
    val demo = page.demoText
    var last = 0
    for (tag in Regex("<(/?)(\\w+)>").findAll(demo)) {
      text.append(demo, last, tag.range.first)
      last = tag.range.last + 1
      val name = tag.groupValues[2]
      val key = keys[name]
      when {
        key == null -> text.append(tag.value)
        tag.groupValues[1].isEmpty() -> open += name to text.length
        else -> open.indexOfLast { it.first == name }.takeIf { it >= 0 }?.let { ranges += Triple(open.removeAt(it).second, text.length, key) }
      }
    }
    text.append(demo, last, demo.length)
    editor = EditorImpl(Document(text), project)
    for ((start, end, key) in ranges) {
      (editor.markupModel as MarkupModelEx).addRangeHighlighterAndChangeAttributes(key, start, end, 3000, HighlighterTargetArea.EXACT_RANGE, false) {}
    }
    list.selectionMode = ListSelectionModel.SINGLE_SELECTION
    list.addListSelectionListener { if (!it.valueIsAdjusting) customize() }
    editor.contentComponent.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val name = customizer?.getCustomizationAt(editor, e.point) ?: return
        val index = descriptors.indexOfFirst { it.key.externalName == name }
        if (index == list.selectedIndex) customize() else list.selectedIndex = index
      }
    })
    customize()
    add(JScrollPane(list), BorderLayout.WEST)
    add(editor.component, BorderLayout.CENTER)
  }

  private fun customize() {
    customizer?.addCustomizations(editor, descriptors.getOrNull(list.selectedIndex)?.key?.externalName)
  }

  /** Selects the descriptor with this display name (none if there is no such descriptor). */
  fun select(displayName: String?) {
    list.selectedIndex = descriptors.indexOfFirst { it.displayName == displayName }
  }

  override fun dispose() {
    customizer?.removeCustomizations(editor)
    Disposer.dispose(editor)
  }
}

// Stand-in for the IDE platform (stubs/): descriptors of colour settings and the registry of colour pages.
package com.intellij.openapi.options.colors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.colors.TextAttributesKey
import java.util.concurrent.CopyOnWriteArrayList

class AttributesDescriptor(val displayName: String, val key: TextAttributesKey)

/**
 * Unlike the IDE's ColorDescriptor, which takes a name, key and kind, none can be made here.
 */
class ColorDescriptor private constructor() {
  companion object {
    @JvmField val EMPTY_ARRAY: Array<ColorDescriptor> = arrayOf()
  }
}

/** The registered colour pages (filled from plugin.xml). */
@Service
class ColorSettingsPages {
  val pages: MutableList<ColorSettingsPage> = CopyOnWriteArrayList()

  companion object {
    fun getInstance(): ColorSettingsPages = ApplicationManager.getApplication().service()
  }
}

// Stand-in for the IDE platform (stubs/): HTML building and string helpers.
package com.intellij.openapi.util.text

import javax.swing.Icon

object StringUtil {
  fun escapeXmlEntities(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
}

/** A piece of HTML: escaped text, or an element with attributes and children. */
open class HtmlChunk private constructor(private val html: String) {
  companion object {
    fun text(text: String) = HtmlChunk(StringUtil.escapeXmlEntities(text))
    fun nbsp() = HtmlChunk("&nbsp;")
    fun div() = Element("div", "", "")
    fun font(color: String) = Element("font", " color=\"$color\"", "")
    /** The icon as an image Swing's HTML can show: painted once into a PNG file of the process's temporary directory. */
    fun icon(id: String, icon: Icon): HtmlChunk {
      val file = java.io.File(iconDir, "$id.png")
      if (!file.exists()) {
        val image = java.awt.image.BufferedImage(icon.iconWidth, icon.iconHeight, java.awt.image.BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().also { icon.paintIcon(null, it, 0, 0) }.dispose()
        javax.imageio.ImageIO.write(image, "png", file.apply { deleteOnExit() })
      }
      return HtmlChunk("<img src=\"${file.toURI()}\" width=\"${icon.iconWidth}\" height=\"${icon.iconHeight}\" alt=\"$id\">")
    }

    private val iconDir by lazy { java.nio.file.Files.createTempDirectory("html-icons").toFile().apply { deleteOnExit() } }
  }

  class Element internal constructor(private val tag: String, private val attributes: String, private val content: String) :
    HtmlChunk("<$tag$attributes>$content</$tag>") {
    fun addText(text: String) = Element(tag, attributes, content + StringUtil.escapeXmlEntities(text))
    fun child(chunk: HtmlChunk) = Element(tag, attributes, content + chunk)
  }

  fun bold(): HtmlChunk = HtmlChunk("<b>$html</b>")
  fun wrapWith(element: Element): HtmlChunk = element.child(this)

  override fun toString() = html
}

class HtmlBuilder {
  private val builder = StringBuilder()
  fun append(chunk: HtmlChunk) = apply { builder.append(chunk) }
  fun append(text: String) = append(HtmlChunk.text(text))
  fun appendRaw(html: String) = apply { builder.append(html) }
  override fun toString() = builder.toString()
}

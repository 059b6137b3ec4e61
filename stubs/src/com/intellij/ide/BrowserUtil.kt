// Stand-in for the IDE platform (stubs/): opening a web address; the stand-in logs the address and keeps it.
package com.intellij.ide

import com.intellij.openapi.diagnostic.Logger
import java.net.URI

object BrowserUtil {
  private val log = Logger.getInstance(BrowserUtil::class.java)
  val opened: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

  fun browse(url: String) {
    opened.add(url)
    log.info("Open in browser: $url")
  }

  fun browse(uri: URI) = browse(uri.toString())
}

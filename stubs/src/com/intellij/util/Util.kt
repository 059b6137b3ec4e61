// Stand-in for the IDE platform (stubs/): application access, system properties and URL fragment parameters.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

val application: Application get() = ApplicationManager.getApplication()

@JvmName("getApplicationInstance")
fun getApplication(): Application = ApplicationManager.getApplication()

object SystemProperties {
  fun getUserName(): String = System.getProperty("user.name")
}

/** The `key=value` pairs of the fragment, in order, the values decoded (`%22Ann%20B%22` is `"Ann B"`). */
val URI.fragmentParameters: Map<String, String>
  get() = rawFragment.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val eq = it.indexOf('=')
    if (eq < 0) it to "" else it.substring(0, eq) to URLDecoder.decode(it.substring(eq + 1), Charsets.UTF_8)
  }

fun URI.newURIWithFragmentParameters(parameters: Map<String, String>): URI {
  val fragment = parameters.entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, Charsets.UTF_8).replace("+", "%20") }
  val base = toString().substringBefore('#')
  return URI("$base#$fragment")
}

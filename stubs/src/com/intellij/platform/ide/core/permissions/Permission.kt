// Stand-in for the IDE platform's permissions (stubs/).
package com.intellij.platform.ide.core.permissions

interface Permission {
  val id: String
}

// Stand-in for the IDE platform (stubs/): where a settings page is listed.
package com.intellij.psi.codeStyle

enum class DisplayPriority { COMMON_SETTINGS }

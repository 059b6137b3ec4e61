// Stand-in for the IDE platform (stubs/): the client-property key that marks a component as having no customize popup.
package com.intellij.ide.ui.customization

import com.intellij.openapi.util.Key

object CustomizationUtil {
  @JvmField
  val DISABLE_CUSTOMIZE_POPUP_KEY: Key<Boolean> = Key("DISABLE_CUSTOMIZE_POPUP_KEY")
}

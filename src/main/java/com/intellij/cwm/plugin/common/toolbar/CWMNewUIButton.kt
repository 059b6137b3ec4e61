/*
 * ActionButton for CWMShowPopupAction, sized to the experimental toolbar button size and marked as
 * a CWMPopupHandler.CwmShowPopupButton.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.util.ui.JBUI

internal class CWMNewUIButton(action: CWMShowPopupAction, presentation: Presentation, place: String)
  : ActionButton(action, presentation, place, JBUI.CurrentTheme.Toolbar.experimentalToolbarButtonSize()), CWMPopupHandler.CwmShowPopupButton

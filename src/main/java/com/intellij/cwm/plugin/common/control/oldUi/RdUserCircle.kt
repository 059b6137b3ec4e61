/*
 * Binds a Circle to one RdUserModel: it paints the user's color and initial, passes clicks to the
 * given callbacks and fills in the tooltip when the pointer enters. The model is null until
 * initialData or update supplies one, and while it is null every mouse handler does nothing.
 */
package com.intellij.cwm.plugin.common.control.oldUi

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.control.CWMDrawingData
import com.intellij.cwm.plugin.common.control.backgroundColor
import com.intellij.cwm.plugin.common.control.foregroundColor
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ColorUtil
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

class RdUserCircle(
  val onLeftClick: (RdUserModel, MouseEvent) -> Unit,
  val onRightClick: (RdUserModel, MouseEvent) -> Unit,
  val getTooltip: (RdUserModel) -> String,
  initialData: RdUserModel? = null,
) : Circle() {

  private var data: RdUserModel? = initialData

  init {
    data?.let {
      update(it)
    }

    // A click with any button other than left or right is ignored.
    super.view.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        data?.let {
          if (SwingUtilities.isLeftMouseButton(e)) {
            onLeftClick(it, e)
          }
          else if (SwingUtilities.isRightMouseButton(e)) {
            onRightClick(it, e)
          }
        }
      }

      override fun mouseEntered(e: MouseEvent) {
        data?.let {
          // The halo is switched on before the tooltip text is set.
          hovered = true
          showToolTip()
        }
      }

      override fun mouseExited(e: MouseEvent) {
        data?.let {
          hovered = false
        }
      }
    })
  }

  fun update(userModel: RdUserModel) {
    // The model is stored first, so later clicks and tooltips use it; its background color goes to
    // the ring and its foreground color to the letter.
    data = userModel

    updateCircleColor(userModel.backgroundColor)
    updateName(userModel.name, userModel.foregroundColor)
  }

  fun getUserModel() = data

  private fun showToolTip() {
    // While any popup is active, the tooltip text is left as it was.
    if (JBPopupFactory.getInstance().isPopupActive) return

    data?.let { data ->
      val tooltip = getTooltip(data)

      // An empty callback text gives just the user's name; otherwise the bundle message combines
      // the name, the tooltip foreground as a hex color and the callback text.
      val nestedTooltip = if (tooltip.isNullOrEmpty()) {
        CodeWithMeUsersGroup.getName(data, isTooltip = true)
      }
      else {
        CodeWithMeCommonBundle.message(
          "circle.control.tooltip",
          CodeWithMeUsersGroup.getName(data, isTooltip = true),
          ColorUtil.toHex(CWMDrawingData.toolTipForeground),
          tooltip
        )
      }

      super.view.toolTipText = nestedTooltip
    }
  }
}

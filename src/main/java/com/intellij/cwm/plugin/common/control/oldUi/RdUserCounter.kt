/*
 * A label that shows how many connected users are left over after the first three, with a hover
 * halo. The text changes only through updateCounter; mouse enter and exit swap between the plain
 * and the haloed icon. A left click builds an action event from the label's data context and runs
 * the action whose name UserManager.getCWMActionName gives.
 */
package com.intellij.cwm.plugin.common.control.oldUi

import com.intellij.cwm.plugin.common.control.CWMDrawingData
import com.intellij.cwm.plugin.common.control.createMoreUsersIconText
import com.intellij.cwm.plugin.common.control.icons.CircleFactories
import com.intellij.cwm.plugin.common.control.icons.TextIcon
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.ui.LayeredIcon
import com.intellij.util.ui.JBFont
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.SwingUtilities

class RdUserCounter : JLabel() {
  private val hoverIcon = CircleFactories.createHoverIcon()

  private val symbolIcon = TextIcon(hoverIcon::getIconWidth,
                                    hoverIcon::getIconWidth,
                                    "K",
                                    foreground = null,
                                    CWMDrawingData::iconFont)

  private var hovered: Boolean = false
  /**
   * The haloed icon reuses symbolIcon, so a text change shows in both icons.
   */
  private val hoveredIcon = LayeredIcon(2).apply {
    setIcon(hoverIcon, 0, 0)
    setIcon(symbolIcon, 1, 0)
  }

  init {
    icon = symbolIcon
    isOpaque = false

    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          val context = DataManager.getInstance().getDataContext(this@RdUserCounter)
          // The action event is built from the mouse event with the place name "toolbar".
          val event = AnActionEvent.createFromInputEvent(e, "toolbar", null, context)
          val project = PlatformDataKeys.PROJECT.getData(context)

          // If the data context has no project, or no action name comes back, the click does
          // nothing.
          project?.let {
            UserManager.getInstance(project)?.getCWMActionName()?.let {
              ActionManager.getInstance().getAction(it).actionPerformed(event)
            }
          }
        }
      }

      override fun mouseEntered(e: MouseEvent) {
        hovered = true
        updateIcon()
      }

      override fun mouseExited(e: MouseEvent) {
        hovered = false
        updateIcon()
      }
    })
  }

  private fun updateIcon() {
    icon = if (hovered) hoveredIcon else symbolIcon
  }

  /**
   * The font is fixed: calls to setFont have no effect on what getFont returns.
   */
  override fun getFont(): JBFont {
    return CWMDrawingData.iconToolbarFont
  }

  fun updateCounter(userManager: UserManager): Boolean {
    val size = userManager.getConnectedUsers().size

    // With three users or fewer it returns false and leaves the text untouched. Example: five
    // users gives afterCircles 2, which is turned into the label text by createMoreUsersIconText.
    if (size <= 3) return false

    val afterCircles = size - 3
    symbolIcon.setText(createMoreUsersIconText(afterCircles))

    // Reselects the icon so the new text shows whether or not the pointer is over the label.
    updateIcon()

    return true
  }
}

/*
 * Shows who follows a user: the first follower sets the panel colour and the label text, and any
 * further followers are summed up in a "+N" label whose HTML tooltip names them. Each assignment
 * to followers redraws the panel, and view exposes it.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.control.backgroundColor
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.ExperimentalUI
import com.jetbrains.codeWithMe.model.RdUserModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class FollowedByPane : StatePane {
  var followers: List<RdUserModel>? = null

   set(value) {
     field = value

     // A null or empty list changes nothing, so the previous text, colour and tooltip stay.
     followers?.let {
       if (it.isNotEmpty()) {
         val user = it[0]
         view.background = user.backgroundColor
         // In the new UI the plus label takes the main label's current foreground colour.
         if (ExperimentalUI.isNewUI()) {
           label.foreground?.let { newColor ->
             plusLabel.foreground = newColor
           }
         }
         // With a single follower the plus label is hidden and its tooltip cleared, and the setter
         // returns before any list is built.
         if (it.size == 1) {
           label.text = CodeWithMeCommonBundle.message("circle.control.user.state.followed.by.user", user.name)
           plusLabel.isVisible = false
           plusLabel.toolTipText = null
           return
         }

         label.text = CodeWithMeCommonBundle.message("circle.control.user.state.followed.by.users", user.name)

         plusLabel.isVisible = true

         // The count leaves out the first follower, so 20 followers give "+19".
         plusLabel.text = "+" + (it.size - 1)

         // Only indices 1 to 14 are listed, so the tooltip holds at most 14 names, each in its own
         // div.
         var tooltipText = ""
         // Skip leader and limit list to 15 users.
         it.filterIndexed { index, _ -> index > 0 && index < 15 }.map { user -> CodeWithMeUsersGroup.getName(user, withHost = true, isTooltip = true) }
               .forEach { userName -> tooltipText += "<div>$userName</div>" }

         var additionalText = ""
         // With 20 followers, 14 names are listed and this extra line reports the remaining 5.
         if (it.size > 15) {
           additionalText = HtmlBuilder().append(HtmlChunk.div().addText(CodeWithMeCommonBundle.message("state.pane.additional.text", it.size - 15))).toString()
         }

         plusLabel.toolTipText = "<html>$tooltipText$additionalText</html>"
       }
     }
   }

  private val plusLabel = JLabel()
  private val label = JLabel()

  private val panel: JPanel = StatePane.createPane().apply {
    add(label)
    add(plusLabel)
  }

  init {
    if (ExperimentalUI.isNewUI()) {
      label.foreground = NEW_UI_TEXT_COLOR
      plusLabel.foreground = NEW_UI_TEXT_COLOR
    }
  }

  override val view: JComponent = panel
}

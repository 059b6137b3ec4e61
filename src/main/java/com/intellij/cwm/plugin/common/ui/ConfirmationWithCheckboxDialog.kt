/*
 * Shows a confirmation message with a checkbox under it and one button per option, where
 * confirming requires the box to be ticked. The constructor hands everything to MessageDialog's
 * _init, which builds the north panel (icon, message, checkbox) and the buttons from
 * createActions. The checkbox state is mirrored in myChecked and, through an item listener, in the
 * enabled state of the last button. getExitCode turns the button result into OK or CANCEL, or
 * leaves the decision to myExitFunc when one is given.
 */
package com.intellij.cwm.plugin.common.ui

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ExitActionType
import com.intellij.openapi.ui.messages.MessageDialog
import com.intellij.util.PairFunction
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JComponent

/**
 * The last option is the confirming one; its button is enabled only while the checkbox is
 * ticked.
 */
class ConfirmationWithCheckboxDialog(message: String?,
                                     title: String?,
                                     options: Array<String>,
                                     private val myCheckboxText: String?,
                                     private var myChecked: Boolean,
                                     defaultOptionIndexed: Int,
                                     focusedOptionIndex: Int,
                                     icon: Icon?,
                                     private val myExitFunc: PairFunction<in Int, in JCheckBox, Int>?,
) : MessageDialog() {
  /**
   * Null until createNorthPanel builds the checkbox; getExitCode and the focus logic accept null.
   */
  private var myCheckBox: JCheckBox? = null

  init {
    _init(title, message, options, defaultOptionIndexed, focusedOptionIndex, icon, null, getHelpId())
  }

  override fun createNorthPanel(): JComponent {
    val panel = createIconPanel()
    // The checkbox sits under the message text, since createCenterPanel returns null and all
    // content is here.
    val messagePanel = createMessagePanel().also {
      it.add(createCheckComponent(), BorderLayout.SOUTH)
    }

    panel.add(messagePanel, BorderLayout.CENTER)
    return panel
  }

  private fun createCheckComponent(): JComponent {
    val checkbox = JCheckBox(myCheckboxText).also {
      // Keeps myChecked current, so later code sees the latest state.
      it.addItemListener { e ->
        myChecked = it.isSelected
        repaint()
      }
      it.isSelected = myChecked
    }

    myCheckBox = checkbox
    return checkbox
  }

  /**
   * Without myExitFunc, only a close by the last button with the box ticked yields OK; any other
   * option, or a close while the box is unticked, gives CANCEL. myExitFunc receives the raw exit
   * code and the checkbox, which may be null.
   */
  override fun getExitCode(): Int {
    val exitCode = super.getExitCode()
    return if (myExitFunc != null) {
      myExitFunc.`fun`(exitCode, myCheckBox)
    } else {
      if (myCheckBox?.isSelected == true && exitCode == DialogWrapper.OK_EXIT_CODE) DialogWrapper.OK_EXIT_CODE else DialogWrapper.CANCEL_EXIT_CODE
    }
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    // With no default option (index -1), focus goes to the checkbox.
    return if (myDefaultOptionIndex == -1) myCheckBox else super.getPreferredFocusedComponent()
  }

  override fun createCenterPanel(): JComponent? {
    return null
  }

  override fun createActions(): Array<Action> {
    val actions = arrayOfNulls<Action>(myOptions.size)
    // For options [No, Yes], No closes with CANCEL_EXIT_CODE and Yes with OK_EXIT_CODE, so the
    // exit code is not the option index.
    for (i in actions.indices) {
      val action = myOptions[i]
      val id = i
      // The label converts the & mnemonic marker; assignMnemonic below uses the original text to
      // set the key.
      val value: String = UIUtil.replaceMnemonicAmpersand(action)
      val myAction = object : AbstractAction(value) {
        override fun actionPerformed(e: ActionEvent) {
          close(if (myOptions.size - 1 == id) DialogWrapper.OK_EXIT_CODE else DialogWrapper.CANCEL_EXIT_CODE, true, ExitActionType.UNDEFINED)
        }
      }

      actions[i] = myAction

      // The last button is the default and starts enabled only if the box was initially ticked.
      if (i == myOptions.size - 1) {
        myAction.putValue(DialogWrapper.DEFAULT_ACTION, true)
        myAction.isEnabled = myChecked
        // If the checkbox already exists, its changes enable or disable this button.
        myCheckBox?.addItemListener {
          myCheckBox?.isSelected?.let {
            myAction.isEnabled = it
          }
        }
      }

      UIUtil.assignMnemonic(action, myAction)
    }

    // Every slot was filled in the loop; filterNotNull only changes the element type.
    return actions.filterNotNull().toTypedArray()
  }
}

/*
 * Tests the dialogs for access requests and the plugin's general dialogs. An access request is
 * shown through AccessNotification, whose map of visible dialogs keyed by ClientId is read to find
 * a guest's dialog. The test accepts or declines by calling the dialog's OK or cancel action on
 * the EDT, and StandIn.flush lets the results settle. The builder dialog and the checkbox
 * confirmation dialog are built on the EDT and driven by clicking their buttons.
 */
package com.intellij.cwm.plugin.common.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.StandIn
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.PairFunction
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Container
import java.util.concurrent.TimeUnit
import javax.swing.AbstractButton
import javax.swing.JCheckBox
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DialogsTest {
  /**
   * The id under which requests from Eve are expected to be listed.
   */
  private val eve = ClientId("guest-eve")

  /**
   * Copies the map on the EDT, so later changes do not alter the snapshot the test reads.
   */
  private fun dialogs() = StandIn.edt { HashMap(AccessNotification.getCurrentlyVisibleDialogs()) }

  /**
   * Collects buttons depth-first through nested containers, check boxes included, since they are
   * buttons too.
   */
  private fun Container.buttons(): List<AbstractButton> =
    components.flatMap { listOfNotNull(it as? AbstractButton) + ((it as? Container)?.buttons() ?: emptyList()) }

  /**
   * Fails unless exactly one button has this text.
   */
  private fun DialogWrapper.button(text: String) = rootPane.buttons().single { it.text == text }

  @Test
  fun `an access request, accept joins, decline does not, a repeat request replaces the first`() {
    val session = StandIn.start()
    val users = UserManager.getInstance(session.project)
    session.ask("Eve")
    StandIn.flush()
    val first = dialogs().getValue(eve)
    session.ask("Eve")
    StandIn.flush()
    val second = dialogs().getValue(eve)
    // A repeat request from the same guest shows a new dialog in place of the first.
    assertNotSame(first, second)
    StandIn.edt { second.doOKAction() }
    StandIn.flush()
    assertEquals(listOf("Eve"), users.users.map { it.name })
    assertEquals(emptyMap<ClientId, Any>(), dialogs())

    session.ask("Dan")
    StandIn.flush()
    // Cancelling Dan's dialog declines him, so only Eve stays a user and no dialog is left.
    StandIn.edt { dialogs().getValue(ClientId("guest-dan")).doCancelAction() }
    StandIn.flush()
    assertEquals(listOf("Eve"), users.users.map { it.name })
    assertEquals(emptyMap<ClientId, Any>(), dialogs())
  }

  @Test
  fun `a repeat request or the connection ending declines the pending request`() {
    val session = StandIn.start()
    val connection = LifetimeDefinition()
    // Each call returns a future of whether access was granted, and the second is tied to the
    // connection's lifetime.
    val first = AccessNotification.showNewAccessNotification(session.project, LifetimeDefinition(), "Eve", eve, "12-34-56", null, null)
    StandIn.flush()
    val result = AccessNotification.showNewAccessNotification(session.project, LifetimeDefinition(), "Eve", eve, "12-34-56", connection, null)
    StandIn.flush()
    // The first request is declined as soon as the repeat replaces it, while the second stays
    // pending until its connection ends.
    assertFalse(first.get(5, TimeUnit.SECONDS))
    assertFalse(result.isDone)
    StandIn.edt { connection.terminate() }
    assertFalse(result.get(5, TimeUnit.SECONDS))
    assertEquals(emptyMap<ClientId, Any>(), dialogs())
  }

  @Test
  fun `the default dialog has only the buttons set and runs their callbacks, then the after-close one`() {
    StandIn.start()
    val calls = ArrayList<String>()
    StandIn.edt {
      // The OK button takes the given name, and clicking it runs the OK callback and then the
      // after-close one.
      val ok = CWMDefaultDialog.createBuilder(null, "T", "<i>m</i>") { calls += "after" }.withOk({ calls += "ok" }, "Go").build()
      assertEquals(listOf("Go"), ok.rootPane.buttons().map { it.text })
      ok.button("Go").doClick()
      assertEquals(DialogWrapper.OK_EXIT_CODE, ok.exitCode)

      val both = CWMDefaultDialog.createBuilder(null, "T", "m") { calls += "after" }.withOk({ calls += "ok2" }).withCancel(name = "No").build()
      assertEquals(listOf("OK", "No"), both.rootPane.buttons().map { it.text })
      both.button("No").doClick()
      assertEquals(DialogWrapper.CANCEL_EXIT_CODE, both.exitCode)

      // This dialog has no buttons and no after-close callback and is never closed, so calls ends
      // as ok and two after-close entries.
      val none = CWMDefaultDialog.createBuilder(null, "T", "m").withModalFlag(true).build()
      assertTrue(none.isModal)
      assertEquals(emptyList<Any>(), none.rootPane.buttons())
    }
    assertEquals(listOf("ok", "after", "after"), calls)
  }

  @Test
  fun `the confirming option needs the ticked box, and only it with the box gives OK`() {
    StandIn.start()
    fun dialog(checked: Boolean = false, exit: PairFunction<in Int, in JCheckBox, Int>? = null) =
      ConfirmationWithCheckboxDialog("m", "t", arrayOf("Keep", "Delete"), "Sure", checked, 1, -1, null, exit)
    StandIn.edt {
      val d = dialog()
      val box = d.rootPane.buttons().filterIsInstance<JCheckBox>().single()
      // Clicking Delete while the box is unticked closes with the cancel code and leaves Delete
      // disabled, and ticking the box enables it.
      d.button("Delete").doClick()
      assertFalse(d.button("Delete").isEnabled)
      assertEquals(DialogWrapper.CANCEL_EXIT_CODE, d.exitCode)
      box.doClick()
      assertTrue(d.button("Delete").isEnabled)
      d.button("Delete").doClick()
      assertEquals(DialogWrapper.OK_EXIT_CODE, d.exitCode)

      val keep = dialog()
      keep.rootPane.buttons().filterIsInstance<JCheckBox>().single().doClick()
      keep.button("Keep").doClick()
      assertEquals(DialogWrapper.CANCEL_EXIT_CODE, keep.exitCode)

      val unticked = dialog()
      // Closing with OK while the box is unticked is turned into cancel.
      unticked.close(DialogWrapper.OK_EXIT_CODE)
      assertEquals(DialogWrapper.CANCEL_EXIT_CODE, unticked.exitCode)

      assertTrue(dialog(checked = true).button("Delete").isEnabled)

      // The exit function gets the code and the box. With the box unticked, OK_EXIT_CODE 0 becomes
      // 0 + 10 = 10.
      val custom = dialog { code, box -> if (box.isSelected) -1 else code + 10 }
      custom.close(DialogWrapper.OK_EXIT_CODE)
      assertEquals(10, custom.exitCode)
    }
  }
}

/*
 * Checks two connection mappings: each listed session end reason converts to its guest termination
 * reason and keeps the message, and help topics starting with CodeWithMe open the provider's help
 * URL with the rest of the topic appended, while other topics open nothing.
 */
package com.intellij.cwm.plugin.common.connection

import com.intellij.cwm.plugin.common.StandIn
import com.intellij.cwm.plugin.common.help.CodeWithMeWebHelpProvider
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.help.HelpManager
import com.intellij.platform.split.connection.SessionEndedReason
import com.jetbrains.codeWithMe.model.GuestTerminationReason
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ConnectionTest {
  @Test
  fun `each session end reason maps to the guest's reason and keeps the message`() {
    val expected = mapOf(
      SessionEndedReason.ManualTermination to GuestTerminationReason.SHUTDOWN,
      SessionEndedReason.License to GuestTerminationReason.FREE_SESSION_ENDED,
      SessionEndedReason.ProjectClosing to GuestTerminationReason.EXIT,
      SessionEndedReason.ServerConnectionError to GuestTerminationReason.ERROR,
    )
    for ((reason, guestReason) in expected) {
      // Each converted value must equal one built from the expected guest reason and the same
      // message "m".
      assertEquals(GuestTerminationReasonsData(guestReason, "m"), CodeWithMeSessionTerminationReasonsData(reason, "m").toGuestTerminationReasonsData())
    }
    // Without a message argument the converted message is null.
    assertEquals(null, CodeWithMeSessionTerminationReasonsData(SessionEndedReason.License).toGuestTerminationReasonsData().message)
  }

  @Test
  fun `help topics with the provider's prefix open the help page`() {
    StandIn.start()
    // The opened list is shared, so it is emptied first to see only this test's calls.
    BrowserUtil.opened.clear()
    HelpManager.getInstance().invokeHelp("CodeWithMe")
    HelpManager.getInstance().invokeHelp("CodeWithMe.settings")
    HelpManager.getInstance().invokeHelp("Other.topic")
    // The suffix after the prefix is appended to the URL, and Other.topic adds no entry.
    assertEquals(listOf(CodeWithMeWebHelpProvider.HELP_URL, CodeWithMeWebHelpProvider.HELP_URL + ".settings"), BrowserUtil.opened)
  }
}

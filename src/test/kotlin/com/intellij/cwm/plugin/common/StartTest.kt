/*
 * Checks that starting the host with two guest names gives a session where both guests are listed
 * and connected, the session reports guests and is enabled, and the user-circles toolbar group
 * holds the local user and both guests.
 */
package com.intellij.cwm.plugin.common

import com.intellij.cwm.plugin.common.toolbar.CWMUserCirclesGroup
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.ActionManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
  @Test
  fun `guests named at start join the session and show in the toolbar`() {
    val session = StandIn.start("Alice", "Bob")
    val userManager = UserManager.getInstance(session.project)
    assertEquals(listOf("Alice", "Bob"), userManager.users.map { it.name })
    assertEquals(listOf("Alice", "Bob"), userManager.getConnectedUsers().map { it.name })
    assertTrue(userManager.hasGuests.value)
    assertTrue(userManager.sessionEnabled.value)

    val presentation = StandIn.update(ActionManager.getInstance().getAction("CWMUserCirclesGroup"), session.project)
    val circles = presentation.getClientProperty(CWMUserCirclesGroup.usersKey)!!
    // The local user comes first, then the guests in the order they were started.
    assertEquals(listOf(userManager.me.value, userManager.users[0], userManager.users[1]), circles)
  }
}

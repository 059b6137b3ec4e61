/*
 * Exercises following in a shared session: the user circles on the main toolbar and the old
 * navigation bar, a circle's follow menu, the status pane drawn over the editor, follow-request
 * notifications, and the helpers that choose circle slots and the +N text. Each test starts a
 * session with named guests through StandIn.start. It then drives UserManager on the EDT through
 * StandIn.edt and reads back what the UI shows. State that changes later on its own, such as the
 * editor pane, is read with eventually, which polls instead of asserting once. Tests that switch
 * to the old UI clear the ide.experimental.ui property in a finally block, so later tests see the
 * new UI again.
 */
package com.intellij.cwm.plugin.common.control

import com.intellij.cwm.plugin.common.StandIn
import com.intellij.cwm.plugin.common.control.following.CodeWithMeEditorMarkService
import com.intellij.cwm.plugin.common.control.icons.TextIcon
import com.intellij.cwm.plugin.common.control.oldUi.CWMControl
import com.intellij.cwm.plugin.common.control.oldUi.RdUserCounter
import com.intellij.cwm.plugin.common.toolbar.CWMUserCirclesGroup
import com.intellij.cwm.plugin.common.toolbar.createActionGroup
import com.intellij.cwm.plugin.common.toolbar.userCircles.UserCircleAction
import com.intellij.cwm.plugin.common.toolbar.userCircles.UserCirclesToolbar
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.isInFullSync
import com.intellij.notification.Notification
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.ui.HyperlinkLabel
import java.awt.Component
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRootPane
import javax.swing.event.HyperlinkEvent
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class FollowingTest {
  /**
   * Sends one left-button click at (2, 2) straight to the component on the EDT, so its own mouse
   * listeners run without a window or a real mouse.
   */
  private fun click(c: Component) = StandIn.edt { c.dispatchEvent(MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)) }

  /** Waits (up to [ms]) until [actual] gives [expected] on the EDT. */
  private fun eventually(expected: Any?, ms: Long = 3000, actual: () -> Any?) {
    // The loop stops on a match or at the deadline. The final assertEquals reads the value once
    // more, so a timeout fails with the last value seen instead of passing silently.
    val end = System.currentTimeMillis() + ms
    while (StandIn.edt(actual) != expected && System.currentTimeMillis() < end) Thread.sleep(50)
    assertEquals(expected, StandIn.edt(actual))
  }

  /**
   * With four guests only two fit beside the own circle, so the rest collapse into +2. The second
   * half checks that every kind of change makes toolbars update again.
   */
  @Test
  fun `the toolbar shows circles and +N for the users and refreshes on changes`() {
    val session = StandIn.start("Alice", "Bob", "Carol", "Dave")
    val project = session.project
    val users = UserManager.getInstance(project)
    val (a, b, c, d) = users.users.toList()
    val group = ActionManager.getInstance().getAction("CWMUserCirclesGroup") as CWMUserCirclesGroup
    val presentation = group.templatePresentation.clone()
    val circles = StandIn.edt { group.createCustomComponent(presentation, ActionPlaces.MAIN_TOOLBAR) as UserCirclesToolbar }
    // Both updates use the same presentation, and each child is updated before its visibility and
    // text are read, so hidden circles drop out of the list.
    val shown = { // as the toolbar updates the group and its circles
      StandIn.update(group, project, presentation = presentation)
      group.updateCustomComponent(circles, presentation)
      (circles.actionGroup as DefaultActionGroup).getChildren(null).map { StandIn.update(it, project) }.filter { it.isVisible }.map { it.text }
    }
    // The own circle shows the first letter of the local user's name, upper-cased.
    val me = users.me.value!!.name.take(1).uppercase()
    assertEquals(listOf(me, "A", "B", "+2"), StandIn.edt(shown))
    StandIn.edt { users.startFollowing(c) } // the lead takes the slot after me
    // C takes A's place and A joins D in the +2, so the count stays at 2 while B keeps its slot.
    assertEquals(listOf(me, "C", "B", "+2"), StandIn.edt(shown))

    // This toolbar holds only a counting action, so its count rises only when toolbars are updated
    // again from outside, which the loop below waits for after each change.
    var updates = 0
    StandIn.edt {
      ActionToolbarImpl(ActionPlaces.MAIN_TOOLBAR, DefaultActionGroup(object : AnAction() {
        override fun update(e: AnActionEvent) { updates++ }
        override fun actionPerformed(e: AnActionEvent) {}
      }), true).apply { updateActionsImmediately() }
    }
    // Stopping following, asking A to follow, a guest leaving and the session ending must each
    // trigger a refresh. before is taken just ahead of each change, so an earlier refresh cannot
    // satisfy the wait.
    for (change in listOf({ users.stopFollowing() }, { users.requestFollowing(a, false) }, { session.leave(d) }, { session.endSession() })) {
      val before = updates
      StandIn.edt(change)
      eventually(true) { updates > before }
    }
  }

  /**
   * The circle's component toggles following: the first click makes Alice the lead and renames the
   * menu's Follow entry, the second clears the lead.
   */
  @Test
  fun `a click on a guest's circle follows, another stops`() {
    val project = StandIn.start("Alice", "Bob").project
    val users = UserManager.getInstance(project)
    val alice = users.users[0]
    val circle = StandIn.edt { UserCircleAction(project, alice).createCustomComponent(Presentation(), ActionPlaces.MAIN_TOOLBAR) }
    // Builds the circle's menu afresh on each call, so the visible entries reflect the current
    // lead.
    val actions = { StandIn.edt { users.createActionGroup(alice).getChildren(null).map { StandIn.update(it, project) }.filter { it.isVisible }.map { it.text } } }
    assertEquals(listOf("Jump to Alice", "Follow Alice", "Full Sync with Alice"), actions())
    click(circle)
    assertEquals(alice, users.lead.value)
    assertEquals(listOf("Jump to Alice", "Stop Following Alice", "Full Sync with Alice"), actions())
    click(circle)
    assertNull(users.lead.value)
  }

  @Test
  fun `old UI, the navigation bar shows three circles and +1, a click on a guest's circle follows that guest`() {
    // The old UI is chosen through this system property, which the finally block clears even when
    // an assertion fails.
    System.setProperty("ide.experimental.ui", "false")
    try {
      val project = StandIn.start("Alice", "Bob", "Carol", "Dave").project
      val users = UserManager.getInstance(project)
      assertTrue(StandIn.update(ActionManager.getInstance().getAction("CWMUserCirclesGroupOldUi"), project, ActionPlaces.NAVIGATION_BAR_TOOLBAR).isVisible)
      // The group's control, once in the project's navigation bar (headless there is no window to find the project from).
      val pane = StandIn.edt { (CWMControl().apply { updateProject(project) }.view.getComponent(0) as JPanel).components.toList() }
      // The panel holds one component per circle plus the RdUserCounter, which is filtered out to
      // get the circles.
      val circles = pane.filter { it !is RdUserCounter }
      // Hovering sets the circle's tooltip, and the name is the text between <html> and the first
      // <br>.
      val hover = { c: Component -> StandIn.edt { c.dispatchEvent(MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false)); (c as JLabel).toolTipText.substringAfter("<html>").substringBefore("<br>") } }
      // Three guests get circles and the old UI shows none for the local user, so Dave is counted
      // in the +1.
      assertEquals(listOf("Alice", "Bob", "Carol"), circles.map(hover))
      val counter = pane.filterIsInstance<RdUserCounter>().single()
      assertTrue(counter.isVisible)
      assertEquals("+1", (counter.icon as TextIcon).text)
      // The second circle belongs to Bob, users[1], who becomes the lead.
      click(circles[1])
      assertEquals(users.users[1], users.lead.value)

      // With no guest there is no circle, and one comes when a guest joins.
      val alone = StandIn.start()
      // The control is built while the session has no guest, so the circle must come from the join
      // and not from creation.
      val control = StandIn.edt { CWMControl().apply { updateProject(alone.project) } }
      StandIn.edt { alone.join("Eve") }
      assertEquals(1, StandIn.edt { (control.view.getComponent(0) as JPanel).components.count { it !is RdUserCounter } })
    }
    finally {
      System.clearProperty("ide.experimental.ui")
    }
  }

  /**
   * Walks the status pane through following, stopping, resuming, full sync, the expiry of a
   * stopped state and being followed. It also checks that a guest's markup in the tooltip is
   * escaped.
   */
  @Test
  fun `the editor shows the pane of each following state and clears the stopped one`() {
    val session = StandIn.start("Alice", "Bob <i>B</i>")
    val project = session.project
    val users = session.userManager
    val (alice, bob) = users.users.toList()
    // The editor component sits in a root pane whose layered pane the lambdas below search, and
    // the mark service is fetched once it is there.
    val root = StandIn.edt {
      JRootPane().apply { contentPane.add((FileEditorManager.getInstance(project) as FileEditorManagerImpl).component) }
        .also { CodeWithMeEditorMarkService.getInstance(project) }
    }
    // The status pane is the only JPanel in the layered pane other than the content pane, and null
    // means no pane is shown.
    val pane = { root.layeredPane.components.filterIsInstance<JPanel>().singleOrNull { it !== root.contentPane } }
    // Joins the texts of the visible labels only, so the result reads as one phrase such as
    // Following Alice Stop.
    val text = { pane()?.components?.filter { it.isVisible }?.joinToString("") { (it as JLabel).text } }
    val link = { pane()!!.components.filterIsInstance<HyperlinkLabel>().single() }

    StandIn.edt { users.startFollowing(alice) }
    eventually("Following Alice Stop", actual = text)
    // While following, four more components in the layered pane take Alice's background colour.
    assertEquals(4, StandIn.edt { root.layeredPane.components.count { it !is JPanel && it.background == alice.backgroundColor } })
    // The link stops following and the pane switches to the stopped state with a Resume link,
    // which restores the lead on the next click.
    click(StandIn.edt(link))
    eventually("Following stopped Resume", actual = text)
    assertNull(users.lead.value)
    click(StandIn.edt(link))
    eventually("Following Alice Stop", actual = text)
    StandIn.edt { users.requestFollowing(alice, true) }
    eventually("In full sync with Alice Stop", actual = text)
    StandIn.edt { users.dropLead() }
    eventually("Full sync stopped Resume", actual = text)
    // After 4 s the stopped state must still show. The next wait, up to 3 s, reaches past the 5 s
    // expiry.
    Thread.sleep(4000)
    assertEquals("Full sync stopped Resume", StandIn.edt(text))
    eventually("Followed by Alice", actual = text) // after 5 s the stopped state is recomputed
    // Alice still follows after the sync stopped, so a second follower, Bob, is shown as +1 with
    // his name in its tooltip.
    StandIn.edt { users.requestFollowing(bob, false) }
    eventually("Followed by Alice and +1", actual = text)
    // Bob's name carries markup, which the tooltip escapes instead of rendering.
    assertEquals("<html><div>Bob &lt;i&gt;B&lt;/i&gt;</div></html>", StandIn.edt { pane()!!.components.filterIsInstance<JLabel>().single { it.text == "+1" }.toolTipText })
    // With no follower and no lead the pane is removed, so text gives null.
    StandIn.edt { users.requestStopFollowing(alice); users.requestStopFollowing(bob) }
    eventually(null, actual = text)
  }

  /**
   * A plain request shows an accept or decline notification, a forced one starts following at
   * once, and a request from the current lead shows nothing.
   */
  @Test
  fun `a follow request is accepted or declined, a forced one starts following, none for the lead`() {
    val project = StandIn.start("Alice", "Bob").project
    val users = UserManager.getInstance(project)
    val (alice, bob) = users.users.toList()
    val log = NotificationsManagerImpl.log
    // Returns the one notification the request logged, or null when it logged none.
    fun ask(user: com.jetbrains.codeWithMe.model.RdUserModel, force: Boolean): Notification? {
      val before = log.size
      StandIn.edt { UserNotifications.askForFollowOtherUser(project, user, force) { users.startFollowing(user) } }
      return log.drop(before).singleOrNull()?.first
    }
    // Activates the notification's link as if the user clicked it, passing link as the event's
    // description.
    fun answer(n: Notification, link: String) = StandIn.edt { n.listener!!.hyperlinkUpdate(n, HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, link)) }

    val declined = ask(bob, false)!!
    assertEquals("Follow request", declined.title)
    assertTrue(declined.content.startsWith("Bob asks you to follow them."))
    answer(declined, "/decline")
    assertNull(users.lead.value)
    assertTrue(declined.isExpired)
    answer(ask(bob, false)!!, "/accept")
    assertEquals(bob, users.lead.value)
    // Bob is already the lead, so neither a plain nor a forced request from him logs anything.
    assertNull(ask(bob, false))
    assertNull(ask(bob, true))
    assertEquals("Following started", ask(alice, true)!!.title)
    assertEquals(alice, users.lead.value)
  }

  /**
   * Checks the slot helper, the counter text and the full-sync transitions directly, without
   * building a toolbar.
   */
  @Test
  fun `circle slots, the +N text and full sync`() {
    val users = UserManager.getInstance(StandIn.start("Alice", "Bob", "Carol", "Dave").project)
    val me = users.me.value!!
    val (a, b, c, d) = users.users.toList()
    StandIn.edt {
      // With no previous slots the local user comes first, then the first two guests.
      assertEquals(listOf(me, a, b), getUsersForCirclePanel(emptyList(), users))
      assertEquals(listOf(me, b, a), getUsersForCirclePanel(listOf(me, b, a), users)) // circles keep their places
      users.startFollowing(d)
      // The new lead d takes the slot after the local user, here b's, while a keeps its place.
      assertEquals(listOf(me, d, a), getUsersForCirclePanel(listOf(me, b, a), users))
      users.stopFollowing()
      System.setProperty("ide.experimental.ui", "false")
      try {
        assertEquals(listOf(a, b, c), getUsersForCirclePanel(emptyList(), users)) // no own circle in the old UI
      }
      finally {
        System.clearProperty("ide.experimental.ui")
      }
    }
    // Up to 9 the text is +N; from 10 on it is capped as 9+.
    assertEquals(listOf("+1", "+9", "9+"), listOf(1, 9, 10).map { createMoreUsersIconText(it) })

    StandIn.edt {
      users.requestFollowing(b, false)
      // b is asked to follow before a is followed, so b stays a follower through the sync steps
      // below.
      users.startFollowing(a)
      assertFalse(users.isFullSyncWith(a))
      users.requestFollowing(a, true)
      assertTrue(users.isFullSyncWith(a) && users.isInFullSync)
      users.stopFollowingOrSync()
      assertEquals(listOf(b), users.followers.toList()) // only the synced user is asked to stop following
      assertNull(users.lead.value)
      users.startFollowing(c)
      // Asking others to follow drops the lead c and makes all four guests followers.
      users.requestOtherToFollow()
      assertNull(users.lead.value)
      assertEquals(setOf(a, b, c, d), users.followers.toSet())
    }
  }
}

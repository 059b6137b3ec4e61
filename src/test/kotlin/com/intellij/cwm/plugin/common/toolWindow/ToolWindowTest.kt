/*
 * Checks the shared session tool window. The session registers it with a title and icon, and
 * toolWindowRegistered follows the session ending and restarting. The port forwarding action
 * selects the Ports tab and shows the window, which hides once its content is gone. In shared
 * access the decorator is marked and shows a banner; its link hides the banner for good, and the
 * banner never replaces a header set by other code.
 */
package com.intellij.cwm.plugin.common.toolWindow

import com.intellij.cwm.plugin.common.StandIn
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.ToolWindowImpl
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.content.ContentFactory
import java.awt.Container
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ToolWindowTest {
  /**
   * All three tests look up the same tool window by this id.
   */
  private val id = CodeWithMeToolWindowFactory.codeWithMeToolWindowID

  @Test
  fun `the session registers the tool window and toolWindowRegistered follows`() {
    val session = StandIn.start("Alice")
    val project = session.project
    // A flag read through value after each session change.
    val registered = CodeWithMeToolWindowManager.getInstance(project).toolWindowRegistered
    val window = ToolWindowManager.getInstance(project).getToolWindow(id) as ToolWindowImpl
    assertTrue(registered.value)
    assertEquals("Shared Session", window.title)
    assertNotNull(window.icon)
    // Ending the session unregisters the window, so the lookup returns null; starting it again
    // registers it anew.
    StandIn.edt { session.endSession() }
    assertFalse(registered.value)
    assertNull(ToolWindowManager.getInstance(project).getToolWindow(id))
    StandIn.edt { session.startSession() }
    assertTrue(registered.value)
  }

  @Test
  fun `the ports tab is added, selected by the action and removed`() {
    val session = StandIn.start("Alice")
    val project = session.project
    val window = ToolWindowManager.getInstance(project).getToolWindow(id)!!
    val manager = window.contentManager
    val ports = manager.contents.single { it.displayName == "Ports" }
    StandIn.edt {
      // Inserting another tab at index 0 and selecting it means the action must really switch the
      // selection to Ports.
      manager.addContent(ContentFactory.createContent(JPanel(), "Other", false), 0)
      manager.setSelectedContent(manager.findContent("Other")!!)
      val action = ActionManager.getInstance().getAction("OpenPortForwardingToolwindowAction")
      action.actionPerformed(AnActionEvent(StandIn.context(project), action.templatePresentation.clone(), ActionPlaces.MAIN_TOOLBAR, null, false))
    }
    assertSame(ports, manager.selectedContent)
    assertTrue(window.isVisible)
    // Removing the extra tab and ending the session leave no contents, and the window is hidden.
    StandIn.edt { manager.removeContent(manager.findContent("Other")!!, true); session.endSession() }
    assertTrue(manager.contents.isEmpty())
    assertFalse(window.isVisible) // hidden once its content is empty
  }

  @Test
  fun `the mirror banner is shown in shared access, hidden by its link and never replaces another header`() {
    val session = StandIn.start("Alice")
    val project = session.project
    val tracker = session.mirrorModeTracker
    val decorator = (ToolWindowManager.getInstance(project).getToolWindow(id) as ToolWindowEx).decorator as InternalDecoratorImpl
    // A bare extra window serves as a control: shared access leaves its decorator unmarked.
    val empty = StandIn.edt { ToolWindowManager.getInstance(project).registerToolWindow(RegisterToolWindowTask("Empty")) } as ToolWindowEx
    try {
      // Turning on shared access and updating marks the decorator and installs the banner as its
      // header.
      StandIn.edt { tracker.sharedAccess = true; tracker.updateMirroredWindows() }
      assertEquals(true, decorator.getClientProperty(InternalDecoratorImpl.SHARED_ACCESS_KEY))
      assertNull(empty.decorator.getClientProperty(InternalDecoratorImpl.SHARED_ACCESS_KEY))
      val banner = decorator.headerComponent as EditorNotificationPanel
      // Finds the first HyperlinkLabel anywhere inside the banner, searching children depth-first.
      fun link(c: Container): HyperlinkLabel? = c.components.firstNotNullOfOrNull { it as? HyperlinkLabel ?: (it as? Container)?.let(::link) }
      val link = link(banner)!!
      // Clicking the link stores the hidden flag and removes the banner; a later update keeps it
      // away while the decorator stays marked.
      StandIn.edt { link.dispatchEvent(MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)) }
      assertTrue(PropertiesComponent.getInstance().getBoolean(ToolwindowMirrorModeTracker.NOTIFICATION_HIDDEN_PROPERTY))
      assertNull(decorator.headerComponent)
      StandIn.edt { tracker.updateMirroredWindows() }
      assertNull(decorator.headerComponent)
      assertEquals(true, decorator.getClientProperty(InternalDecoratorImpl.SHARED_ACCESS_KEY))

      // With the flag cleared again, a header set by other code survives both an update in shared
      // access and one after shared access ends, and that second update only sets the mark to
      // false.
      PropertiesComponent.getInstance().setValue(ToolwindowMirrorModeTracker.NOTIFICATION_HIDDEN_PROPERTY, false)
      val other = JLabel("set elsewhere")
      StandIn.edt { decorator.headerComponent = other; tracker.updateMirroredWindows() }
      assertSame(other, decorator.headerComponent)
      StandIn.edt { tracker.sharedAccess = false; tracker.updateMirroredWindows() }
      assertSame(other, decorator.headerComponent)
      assertEquals(false, decorator.getClientProperty(InternalDecoratorImpl.SHARED_ACCESS_KEY))
    } finally {
      // The hidden flag is application-wide, so it is reset even when an assertion fails.
      PropertiesComponent.getInstance().setValue(ToolwindowMirrorModeTracker.NOTIFICATION_HIDDEN_PROPERTY, false)
    }
  }
}

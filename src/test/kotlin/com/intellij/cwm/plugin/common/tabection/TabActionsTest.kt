/*
 * Checks the indicators of where guests are: the editor tab actions that name the users active in
 * a file, and the tool window tab action that draws their circles. An editor tab action is driven
 * by building an AnActionEvent whose context carries the tab's file and calling update, then
 * reading the presentation's visibility and text. Guests are then removed one by one to see each
 * action hide as the count falls.
 */
package com.intellij.cwm.plugin.common.tabection

import com.intellij.cwm.plugin.common.StandIn
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabActions
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabBaseAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.impl.content.ToolWindowContentUi
import com.intellij.ui.content.impl.ContentManagerImpl
import java.io.File
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class TabActionsTest {
  @Test
  fun `editor tab actions show the users active in the file for 1, 2, 3 and 17 users`() {
    // A name with markup is shown as text.
    val names = listOf("bob", "Alice", "Carol", "Guest<i>4</i>") + (5..17).map { "Guest$it" }
    val session = StandIn.start(*names.toTypedArray())
    val project = session.project
    val files = FileEditorManager.getInstance(project) as FileEditorManagerImpl
    val readme = files.selectedEditor!!.file
    val actions = EditorTabActions.getInstance().actions
    // shown relies on this order: the two single-user actions come first and the several-users
    // action last.
    assertEquals(listOf(CWMSingleUserAction::class, CWMSingleUserAction::class, CWMSeveralUsersAction::class), actions.map { it::class })
    fun shown(file: VirtualFile = readme) = actions.map { action ->
      val event = AnActionEvent(StandIn.context(project, mapOf(EditorTabBaseAction.TAB_FILE.name to file)),
                                action.templatePresentation.clone(), ActionPlaces.EDITOR_TAB, null, false)
      StandIn.edt { action.update(event) }
      event.presentation.takeIf { it.isVisible }?.text
    }

    val seventeen = shown()
    // The single actions show Alice before bob, although bob joined first.
    assertEquals(listOf("Alice", "bob"), seventeen.take(2))
    // At most 15 names are listed, escaped and in join order, and the other 17 - 15 = 2 are summed
    // up as and 2 more.
    val divs = names.take(15).joinToString("") { "<div>${it.replace("<", "&lt;").replace(">", "&gt;")}</div>" }
    assertEquals("<html>$divs<div>and 2 more</div></html>", seventeen[2])
    // Guests are active only in the selected editor.
    StandIn.edt { files.openFile(VirtualFile(File("pom.xml"))) }
    assertEquals(listOf(null, null, null), shown(readme))
    StandIn.edt { files.openFile(readme) }

    val users = UserManager.getInstance(project).users.toList()
    StandIn.edt { users.drop(3).forEach { session.leave(it) } }
    assertEquals(listOf("Alice", "bob", "<html><div>bob</div><div>Alice</div><div>Carol</div></html>"), shown())
    StandIn.edt { session.leave(users[2]) }
    // Below three users the several-users action hides, and after Alice leaves only bob remains
    // for the first slot.
    assertEquals(listOf("Alice", "bob", null), shown())
    StandIn.edt { session.leave(users[1]) }
    assertEquals(listOf("bob", null, null), shown())
    StandIn.edt { session.endSession() }
    assertEquals(listOf(null, null, null), shown())
  }

  @Test
  fun `a tool window tab reports its users with two circles and a counter`() {
    val session = StandIn.start("Alice", "Bob", "Carol")
    val window = ToolWindowManager.getInstance(session.project).getToolWindow("Code With Me")!!
    val manager = window.contentManager as ContentManagerImpl
    val ports = manager.contents.single()
    StandIn.flush()
    val action = (manager.ui as ToolWindowContentUi).getTabActions(ports).single()
    assertTrue(action.available)
    val icon = action.icon
    // The icon is as wide as three squares of its height, two circles and the counter. Its size is
    // read live, so the width drops to 0 once everyone leaves.
    assertEquals(3 * icon.iconHeight, icon.iconWidth)
    StandIn.edt { UserManager.getInstance(session.project).users.toList().forEach { session.leave(it) } }
    assertFalse(action.available)
    assertEquals(0, icon.iconWidth)
  }
}

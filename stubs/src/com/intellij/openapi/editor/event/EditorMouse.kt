// Stand-in for the IDE platform (stubs/): mouse events over an editor and their listener.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.awt.event.MouseEvent

enum class EditorMouseEventArea { EDITING_AREA }

/** A mouse event over [editor]; [offset] is the document offset nearest to the mouse. */
class EditorMouseEvent(val editor: Editor, val mouseEvent: MouseEvent, val area: EditorMouseEventArea, val offset: Int)

interface EditorMouseMotionListener {
  fun mouseMoved(e: EditorMouseEvent) {}
}

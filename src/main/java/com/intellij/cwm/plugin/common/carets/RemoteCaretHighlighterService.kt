/*
 * Finds the guest caret drawn at an editor offset by scanning the editor's markup model for
 * highlighters whose custom renderer is a RemoteCaretHighlighterRenderer. One instance exists per
 * project.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class RemoteCaretHighlighterService {
  /** The visible remote caret at [offset] in [editor]: a highlighter starting there drawn by a RemoteCaretHighlighterRenderer. */
  fun findRemoteCaret(offset: Int, editor: Editor): RemoteCaret? =
    (editor.markupModel as MarkupModelEx).allHighlighters.asReversed().firstNotNullOfOrNull { highlighter ->
      val renderer = highlighter.customRenderer as? RemoteCaretHighlighterRenderer
      // Highlighters are scanned from last to first and the first match wins, so when several
      // carets share an offset the one latest in the list is returned. Hidden carets and invalid
      // highlighters are skipped.
      if (renderer != null && renderer.remoteCaret.visible && highlighter.isValid && highlighter.startOffset == offset)
        RemoteCaret(editor, highlighter, renderer.remoteCaret)
      else null
    }

  companion object {
    fun getInstance(project: Project): RemoteCaretHighlighterService = project.service()
  }
}

package com.intellij.cwm.plugin.common.carets

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.util.lifetime.Lifetime

/** A guest's caret in [editor]: it sits at its highlighter's start and is valid while the highlighter is. */
data class RemoteCaret(val editor: Editor, private val highlighter: RangeHighlighterEx, val data: RemoteCaretData) {
  val offset: Int get() = highlighter.startOffset
  val userName: String get() = data.userInfo.name
  val isValid: Boolean get() = highlighter.isValid

  /** Runs [listener] when the caret's highlighter is removed (at once if it already is), unless [lifetime] ends first. */
  fun addRemoveListener(lifetime: Lifetime, listener: () -> Unit) {
    // An already removed highlighter fires no more events, so the listener runs now.
    if (!isValid) return listener()
    (editor.markupModel as MarkupModelEx).addMarkupModelListener(lifetime.createNestedDisposable("RemoteCaret")) {
      if (it == highlighter) listener()
    }
  }
}

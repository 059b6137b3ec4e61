/*
 * Toolbar action, visible only under CWMAction's checks, that opens the bundle's learn-more link
 * in the browser; DumbAware lets it run during indexing, and its update runs on a background
 * thread.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware

class CWMLearnMoreAction : CWMAction(), DumbAware {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    e.project ?: return
    BrowserUtil.browse(CodeWithMeCommonBundle.message("code.with.me.learn.more.link"))
  }
}

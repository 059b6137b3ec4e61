package com.intellij.cwm.plugin.common.toolbar

import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

internal class CodeWithMeToolbarUpdaterProjectActivity : ProjectActivity {

	override suspend fun execute(project: Project) {
		// Requesting the service creates it, and its init starts the subscriptions that keep
		// toolbars refreshed.
		project.serviceAsync<CodeWithMeToolbarUpdater>()
		// The closed-toolbar notice watches the toolbars while a session is on.
		project.serviceAsync<ClosedToolbarNotification>()
	}
}

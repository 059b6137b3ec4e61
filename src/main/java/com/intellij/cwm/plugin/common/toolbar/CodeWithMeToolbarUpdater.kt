/*
 * Keeps the Code With Me toolbars current: a project service waits for the user and telephony
 * services, then subscribes to changes in session users, lead, followers, the session-enabled flag
 * and the call user count. Each change launches a full immediate toolbar refresh under the local
 * client id.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.cwm.plugin.common.telephony.TelephonyManager
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.application.UI
import com.intellij.openapi.application.UiWithModelAccess
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchOnUi
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
internal class CodeWithMeToolbarUpdater(project: Project, coroutineScope: CoroutineScope) : LifetimedService() {

	init {
		// Both services are fetched asynchronously inside the coroutine, so construction never
		// blocks and subscriptions start only once both exist.
		coroutineScope.launch {
			val userManager = project.serviceAsync<UserManager>()
			val telephonyManager = project.serviceAsync<TelephonyManager>()
			// Refresh all toolbars whenever session users, lead, followers or call state change
			withContext(Dispatchers.UI) {
				// Each subscription is bound to serviceLifetime and ends when that lifetime
				// terminates.
				userManager.users.advise(serviceLifetime) { coroutineScope.updateAllToolbars() }
				userManager.lead.advise(serviceLifetime) { coroutineScope.updateAllToolbars() }
				userManager.followers.advise(serviceLifetime) { coroutineScope.updateAllToolbars() }
				userManager.sessionEnabled.advise(serviceLifetime) { coroutineScope.updateAllToolbars() }
				telephonyManager.userCount.advise(serviceLifetime) { coroutineScope.updateAllToolbars() }
			}
		}
	}
}

/**
 * Runs the same refresh tied to the given lifetime on the UI thread.
 */
internal fun updateAllToolbars(lifetime: Lifetime) {
	lifetime.launchOnUi(ClientId.localId.asContextElement()) {
		ActionToolbarImpl.updateAllToolbarsImmediately()
	}
}

private fun CoroutineScope.updateAllToolbars() {
	// Every notification launches its own refresh, so several quick changes trigger several
	// refreshes.
	launch(
		Dispatchers.UiWithModelAccess + ClientId.localId.asContextElement()
	) {
		ActionToolbarImpl.updateAllToolbarsImmediately()
	}
}

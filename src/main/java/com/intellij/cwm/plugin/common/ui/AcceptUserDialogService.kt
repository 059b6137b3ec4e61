/*
 * Builds the dialog that asks the local user to accept an incoming connection, as an
 * application-level service. Callers obtain it through getInstance and call
 * createAcceptUserDialog. That method checks the client context and then delegates to a protected
 * open factory that subclasses can override to return their own dialog type.
 */
package com.intellij.cwm.plugin.common.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

open class AcceptUserDialogService {
  companion object {
    fun getInstance(): AcceptUserDialogService {
      val service = AcceptUserDialogService::class.java
      // The service is looked up by its own class on the application. A null result becomes a
      // RuntimeException whose message carries the class loader and current client id.
      val applicationService = service.let(ApplicationManager.getApplication()::getService)
      if (applicationService == null) {
        val message = "Cannot find service ${service.name} (classloader=${service.classLoader}, client=${ClientId.currentOrNull})"
        throw RuntimeException(message)
      }
      return applicationService
    }
  }

  fun createAcceptUserDialog(project: Project, userName: String, clientId: ClientId): CWMBaseAcceptUserDialog {
    // A wrong client context is only logged as an error; the dialog is still created and returned.
    if (!ClientId.isCurrentlyUnderLocalId) {
      logger.error("Must be called under local id but current is ${ClientId.currentOrNull}")
    }
    return createAcceptUserDialogImpl(project, userName, clientId)
  }

  protected open fun createAcceptUserDialogImpl(project: Project, userName: String, clientId: ClientId): CWMBaseAcceptUserDialog {
    return CWMBaseAcceptUserDialog(project, userName, clientId)
  }
}

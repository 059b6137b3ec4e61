/*
 * Looks up the configurable factory among application services, throwing a RuntimeException that
 * names the class loader and client id if it is missing; the open createConfigurable returns the
 * base configurable.
 */
package com.intellij.cwm.plugin.common.options

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager

open class CodeWithMeConfigurableProviderService {
  open fun createConfigurable(): CodeWithMeConfigurable {
    return CodeWithMeConfigurable()
  }

  companion object {
    fun getInstance(): CodeWithMeConfigurableProviderService {
      val cls = CodeWithMeConfigurableProviderService::class.java
      return ApplicationManager.getApplication().getService(cls)
             ?: throw RuntimeException("Cannot find service ${cls.name} (classloader=${cls.classLoader}, client=${ClientId.currentOrNull})")
    }
  }
}

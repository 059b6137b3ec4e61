// Stand-in for the IDE platform (stubs/): lifetimes of projects and the application.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.jetbrains.rd.util.lifetime.Lifetime

val Project.lifetime: Lifetime get() = createLifetime()

val applicationEx: Application get() = ApplicationManager.getApplication()

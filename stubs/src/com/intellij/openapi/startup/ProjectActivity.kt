// Stand-in for the IDE platform (stubs/): work run once a project is open (registered in plugin.xml, run by the launcher).
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}

// Stand-in for the IDE platform's usage statistics (stubs/): activities are recorded in memory and logged.
package com.intellij.internal.statistic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

class IdeActivityDefinition(val id: String) {
  fun started(project: Project?): StructuredIdeActivity = StructuredIdeActivity(this, project).also { UsageLog.record("started $id") }
}

class StructuredIdeActivity(val definition: IdeActivityDefinition, val project: Project?) {
  fun finished() = UsageLog.record("finished ${definition.id}")
}

/** What the stand-in collector received, in order. */
object UsageLog {
  private val log = Logger.getInstance(UsageLog::class.java)
  val events: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

  fun record(event: String) {
    events.add(event)
    log.info("usage: $event")
  }
}

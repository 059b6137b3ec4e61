// Stand-in for the IDE platform (stubs/): why a session ended.
package com.intellij.platform.split.connection

enum class SessionEndedReason { ManualTermination, License, ProjectClosing, ServerConnectionError }

// Stand-in for the embedded browser (stubs/): browser settings; here only the console message levels, in rising order.
package org.cef

class CefSettings {
  enum class LogSeverity { LOGSEVERITY_VERBOSE, LOGSEVERITY_INFO, LOGSEVERITY_WARNING, LOGSEVERITY_ERROR }
}

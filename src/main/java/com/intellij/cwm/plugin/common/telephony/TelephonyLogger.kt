/*
 * Writes telephony messages to telephony.log in the IDE log directory through java.util.logging.
 * Parent handlers are disabled so the records don't reach other handlers. Each instance adds its
 * own FileHandler to the logger named by className.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.openapi.application.PathManager
import org.cef.CefSettings
import java.nio.file.Path
import java.util.logging.FileHandler
import java.util.logging.Logger

internal class TelephonyLogger(className: String) {
  private val logger: Logger
  private val logDirPath: Path
  private val logfileName: String

  init {
    logger = Logger.getLogger(className)
    logDirPath = PathManager.getLogDir()
    logfileName = "telephony.log"
    val logfilePath = logDirPath.resolve(logfileName)
    // Without an append flag, FileHandler overwrites an existing telephony.log; MyFormatter
    // formats each record.
    val fileHandler = FileHandler(logfilePath.toString())
    fileHandler.formatter = MyFormatter()
    logger.useParentHandlers = false
    logger.addHandler(fileHandler)
  }

  fun info(message: String) = logger.info(message)
  fun warning(message: String) = logger.warning(message)

  fun autoDetermination(message: String, level: CefSettings.LogSeverity) {
    // This relies on the declaration order of the LogSeverity enum: anything ranked above INFO,
    // such as warnings and errors, is logged as a warning, and the rest as info.
    if (level > CefSettings.LogSeverity.LOGSEVERITY_INFO) {
      logger.warning(message)
    } else {
      logger.info(message)
    }
  }
}

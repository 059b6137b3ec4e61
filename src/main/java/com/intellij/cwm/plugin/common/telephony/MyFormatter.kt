package com.intellij.cwm.plugin.common.telephony

import java.time.Instant
import java.util.logging.Formatter
import java.util.logging.LogRecord

/** One line per record for telephony.log: time, level and message (and the stack trace of a thrown exception). */
internal class MyFormatter : Formatter() {
  /**
   * Instant prints the record time in ISO-8601 UTC, and a stack trace follows the line only when
   * something was thrown.
   */
  override fun format(record: LogRecord): String =
    "${Instant.ofEpochMilli(record.millis)} ${record.level} ${formatMessage(record)}\n" + (record.thrown?.stackTraceToString() ?: "")
}

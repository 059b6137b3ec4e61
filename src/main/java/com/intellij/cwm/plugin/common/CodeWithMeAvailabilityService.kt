package com.intellij.cwm.plugin.common

/**
 * Whether the session features are offered in this IDE; they are unless the "cwm.disabled" system property is set.
 */
object CodeWithMeAvailabilityService {
  /**
   * Boolean.getBoolean is true only for the value "true", in any case; any other value leaves the
   * features available.
   */
  fun isAvailable(): Boolean = !java.lang.Boolean.getBoolean("cwm.disabled")
}

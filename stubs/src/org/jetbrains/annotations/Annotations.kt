// Stand-in for the annotations library (stubs/): markers with no effect.
package org.jetbrains.annotations

annotation class Nls
annotation class NotNull
annotation class TestOnly

object ApiStatus {
  annotation class Internal
}

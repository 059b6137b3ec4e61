// Stand-in for the embedded browser (stubs/): the answer to a page's request for camera, microphone or screen capture.
package org.cef.callback

fun interface CefMediaAccessCallback {
  /** Grants the given permission bits (1 device audio, 2 device video, 4 desktop audio, 8 desktop video). */
  fun Continue(allowedPermissions: Int)
}

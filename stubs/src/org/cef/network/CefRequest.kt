// Stand-in for the embedded browser (stubs/): a page request; here only how a load was started.
package org.cef.network

class CefRequest {
  enum class TransitionType { TT_EXPLICIT, TT_RELOAD }
}

// Stand-in for the embedded browser (stubs/): a frame of a page; the stand-in's pages have only their main frame.
package org.cef.browser

class CefFrame

package com.intellij.cwm.plugin.common.control.following

import com.intellij.ui.JBColor

/**
 * Text colour of the following panes in the new UI, before a user's own colours are applied.
 */
val NEW_UI_TEXT_COLOR: JBColor = JBColor.namedColor("CodeWithMe.FollowingPane.foreground", JBColor(0x1d1d1d, 0xdfe1e5))

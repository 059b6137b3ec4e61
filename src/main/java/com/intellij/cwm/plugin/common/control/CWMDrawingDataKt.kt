/*
 * Extension colors for a user model that defer to CodeWithMeColors. Each JBColor.lazy computes its
 * color from the user only when it is used, and every property read creates a new lazy color.
 */
@file:JvmName("CWMDrawingDataKt")

package com.intellij.cwm.plugin.common.control

import com.intellij.ui.JBColor
import com.jetbrains.codeWithMe.model.RdUserModel

val RdUserModel.backgroundColor: JBColor
  get() = JBColor.lazy { CodeWithMeColors.getBackground(this) }

val RdUserModel.foregroundColor: JBColor
  get() = JBColor.lazy { CodeWithMeColors.getForeground(this) }

val RdUserModel.followingLinkColor: JBColor
  get() = JBColor.lazy { CodeWithMeColors.getFollowingLinkColor(this) }

val RdUserModel.followingForeground: JBColor
  get() = JBColor.lazy { CodeWithMeColors.getFollowingForeground(this) }

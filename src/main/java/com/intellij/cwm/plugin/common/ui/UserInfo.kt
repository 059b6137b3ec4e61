/*
 * Holds a user's name, email and organization, each possibly null.
 */
package com.intellij.cwm.plugin.common.ui

data class UserInfo(val name: String?, val email: String?, val organization: String?)

// Stand-in for the IDE platform (stubs/): a list whose model is a DefaultListModel holding the given items.
package com.intellij.ui.components

import javax.swing.DefaultListModel
import javax.swing.JList

open class JBList<T>(items: Collection<T>) : JList<T>(DefaultListModel<T>().apply { addAll(items) })

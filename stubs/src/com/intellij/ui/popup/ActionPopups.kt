// Stand-in for the IDE platform (stubs/): action popups: steps built from action groups, their items and options.
package com.intellij.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.util.Condition
import com.intellij.ui.popup.list.ListPopupImpl
import javax.swing.Icon

class ActionPopupOptions private constructor(
  val showDisabledActions: Boolean,
  val maxRowCount: Int,
  val preselectCondition: Condition<AnAction>?,
) {
  companion object {
    @JvmStatic
    fun empty() = ActionPopupOptions(false, -1, null)

    /** Only the options the plain popup honours are kept: disabled actions, row count and preselection. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun create(showNumbers: Boolean, useAlphaAsNumbers: Boolean, showDisabledActions: Boolean, honorActionMnemonics: Boolean,
               maxRowCount: Int, autoSelection: Boolean, preselectCondition: Condition<AnAction>?) =
      ActionPopupOptions(showDisabledActions, maxRowCount, preselectCondition)
  }
}

/** The items of an action group; choosing a group item gives the group's step, any other item runs its action. */
open class ActionPopupStep(
  private val items: MutableList<PopupFactoryImpl.ActionItem>,
  override val title: String?,
  private val context: () -> DataContext,
  private val place: String,
  private val presentationFactory: PresentationFactory,
  private val options: ActionPopupOptions,
) : ListPopupStep<PopupFactoryImpl.ActionItem> {
  private var subStepContextAdjuster: ((DataContext, AnAction) -> DataContext)? = null
  final override var finalRunnable: Runnable? = null
    private set

  override val values: MutableList<PopupFactoryImpl.ActionItem> get() = items

  fun setSubStepContextAdjuster(adjuster: (DataContext, AnAction) -> DataContext) {
    subStepContextAdjuster = adjuster
  }

  override fun getTextFor(value: PopupFactoryImpl.ActionItem) = value.text
  override fun getIconFor(value: PopupFactoryImpl.ActionItem) = value.getIcon(false)
  override fun isSelectable(value: PopupFactoryImpl.ActionItem) = value.isEnabled

  override fun onChosen(selectedValue: PopupFactoryImpl.ActionItem, finalChoice: Boolean): ListPopupStep<*>? {
    val action = selectedValue.action
    val dataContext = context()
    if (action is ActionGroup) {
      val subContext = subStepContextAdjuster?.invoke(dataContext, action) ?: dataContext
      return ActionPopupStep(createActionItems(action, subContext, place, presentationFactory, options), selectedValue.text,
                             { subContext }, place, presentationFactory, options)
    }
    // The action runs straight through actionPerformed, with no fresh update or enabled check just
    // before, unlike the platform step.
    finalRunnable = Runnable {
      action.actionPerformed(AnActionEvent(dataContext, presentationFactory.getPresentation(action), place, null, false))
    }
    return null
  }

  companion object {
    /** The group's visible children (enabled ones unless disabled actions are shown); non-popup groups are inlined. */
    @JvmStatic
    fun createActionItems(group: ActionGroup, dataContext: DataContext, place: String, presentationFactory: PresentationFactory,
                          options: ActionPopupOptions): MutableList<PopupFactoryImpl.ActionItem> {
      val items = ArrayList<PopupFactoryImpl.ActionItem>()
      val groupEvent = AnActionEvent(dataContext, presentationFactory.getPresentation(group), place, null, false)
      for (action in group.getChildren(groupEvent)) {
        val presentation = presentationFactory.getPresentation(action)
        action.update(AnActionEvent(dataContext, presentation, place, null, false))
        if (!presentation.isVisible || !presentation.isEnabled && !options.showDisabledActions) continue
        // As on the platform, a group that is not marked as a popup is flattened into its parent's
        // items instead of getting a sub-step.
        if (action is ActionGroup && !presentation.isPopupGroup) {
          items += createActionItems(action, dataContext, place, presentationFactory, options)
        }
        else {
          // Every item here keeps the default null separatorText, while the platform sets it on an
          // item that follows a separator.
          items += PopupFactoryImpl.ActionItem(action, presentation.text.orEmpty(), presentation.icon, presentation.hoveredIcon,
                                               presentation.isEnabled)
        }
      }
      return items
    }
  }
}

class PopupFactoryImpl : JBPopupFactory() {
  companion object {
    private val instance = PopupFactoryImpl()

    fun getInstance(): PopupFactoryImpl = instance
  }

  class ActionItem(val action: AnAction, val text: String, private val icon: Icon?, private val hoveredIcon: Icon?,
                   val isEnabled: Boolean, val separatorText: String? = null) {
    fun getIcon(selected: Boolean): Icon? = if (selected) hoveredIcon ?: icon else icon

    override fun toString() = text
  }

  /** A list popup over an action group's items; [onDispose] runs once when it is disposed. */
  open class ActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, place: String,
                              presentationFactory: PresentationFactory, options: ActionPopupOptions, private val onDispose: Runnable?)
    : ListPopupImpl(CommonDataKeys.PROJECT.getData(dataContext), null,
                    createStep(title, group, dataContext, place, presentationFactory, options), null) {
    private var disposeRun = false

    init {
      val values = (list.model as javax.swing.DefaultListModel<*>).elements().toList()
      if (options.maxRowCount > 0) list.visibleRowCount = minOf(options.maxRowCount, maxOf(1, values.size))
      options.preselectCondition?.let { condition ->
        values.indexOfFirst { condition.value((it as ActionItem).action) }.takeIf { it >= 0 }?.let { list.selectedIndex = it }
      }
    }

    override fun dispose() {
      super.dispose()
      if (!disposeRun) {
        disposeRun = true
        onDispose?.run()
      }
    }

    companion object {
      @JvmStatic
      fun createStep(title: String?, group: ActionGroup, dataContext: DataContext, place: String,
                     presentationFactory: PresentationFactory, options: ActionPopupOptions): ListPopupStep<*> =
        ActionPopupStep(ActionPopupStep.createActionItems(group, dataContext, place, presentationFactory, options), title,
                        { dataContext }, place, presentationFactory, options)
    }
  }
}

/** An action group popup showing each item's state text (from [stateText]) at the right. */
open class StateActionGroupPopup(title: String?, group: ActionGroup, dataContext: DataContext, place: String,
                                 presentationFactory: PresentationFactory, options: ActionPopupOptions, onDispose: Runnable?,
                                 private val stateText: ((AnAction) -> String?)?)
  : PopupFactoryImpl.ActionGroupPopup(title, group, dataContext, place, presentationFactory, options, onDispose) {
  // The list draws its rows while the popup is built, before [stateText] is set: measure them again with their states.
  init {
    list.updateUI()
  }

  override fun getSecondaryText(value: Any?): String? = (value as? PopupFactoryImpl.ActionItem)?.let { stateText?.invoke(it.action) }
}

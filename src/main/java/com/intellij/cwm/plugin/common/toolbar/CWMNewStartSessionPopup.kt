/*
 * Builds an abstract popup for running a session: a header with the product name, an optional
 * "managed by" line and two action buttons, a middle and bottom pane supplied by subclasses, and a
 * list of user items built from the "CodeWithMeUsersGroup" action group. The list is backed by an
 * ActionPopupStep. Choosing a row by mouse release, Enter or the right arrow asks that step for a
 * sub-step and shows it as a child list popup beside the row. While no child popup is visible, key
 * events that reach the popup are forwarded to the list. Two subscriptions are bound to
 * `lifetime`, which dispose terminates: sessionEnabledProperty follows the user manager's session
 * flag, and the list is rebuilt whenever the user set changes.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.icons.CwmPluginCommonIcons
import com.intellij.cwm.plugin.common.toolbar.combobox.CWMLicenseFooter
import com.intellij.cwm.plugin.common.toolbar.combobox.registerFooter
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.icons.AllIcons
import com.intellij.ide.plugins.newui.ListPluginComponent
import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CustomizedDataContext
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.actionSystem.impl.segmentedActionBar.PillBorder
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.GroupHeaderSeparator
import com.intellij.ui.JBColor
import com.intellij.ui.ScrollingUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.plus
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.ActionPopupStep
import com.intellij.ui.popup.PopupFactoryImpl.ActionItem
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.popup.list.SelectablePanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Point
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

import javax.swing.AbstractAction
import javax.swing.DefaultListModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities
import javax.swing.plaf.basic.BasicButtonUI

/**
 * The constructor dereferences event.project with `!!` twice, so it throws if the triggering event
 * carries no project.
 */
abstract class CWMNewStartSessionPopup(protected val event: AnActionEvent) : AbstractPopup() {
  protected val properties: PropertyGraph = PropertyGraph()

  protected val userManager = UserManager.getInstance(event.project!!)

  /**
   * Nested in the project's lifetime, so the subscriptions end when this popup is disposed or when
   * the project's lifetime ends, whichever comes first.
   */
  protected val lifetime: LifetimeDefinition = event.project!!.lifetime.createNested()

  /**
   * Starts as true and is then overwritten by the user manager's session flag; red buttons use it
   * through visibleIf.
   */
  val sessionEnabledProperty: GraphProperty<Boolean> = properties.property(true)

  protected val myUserList: JBList<ActionItem>

  /**
   * Holds the action items that seed MyList and turns a chosen item into the sub-step shown as a
   * child popup.
   */
  private val myUserListStep: ActionPopupStep

  protected abstract val companyName: @NlsContexts.Label String?

  init {
    userManager.sessionEnabled.advise(lifetime) {
      sessionEnabledProperty.set(it)
    }

    val group = ActionManager.getInstance().getAction("CodeWithMeUsersGroup") as CodeWithMeUsersGroup
    myUserListStep = ActionPopupStep(
      createItems(group, event.dataContext), null,
      { event.dataContext },
      ActionPlaces.getPopupPlace("CWMPopup"),
      PresentationFactory(),
      ActionPopupOptions.empty()
    )

    // Must come after myUserListStep is assigned, because MyList's constructor reads
    // myUserListStep.values.
    myUserList = MyList()
    setupList()

    val footer = CWMSessionFooter()

    // The header and middle pane are made transparent and wrapped in a BorderLayoutPanel, so the
    // root panel's popup background shows through.
    val topPanel = panel {
      row { cell(createHeader()).align(Align.FILL) }
      row { cell(createMiddlePane()).align(Align.FILL) }
    }.let {
      it.isOpaque = false
      object : BorderLayoutPanel() {
        init {
          addToCenter(it)
        }
      }
    }

    val rootPanel = panel {
      row { cell(topPanel).align(Align.FILL) }
      row { cell(createBottomPane()).align(Align.FILL).customize(UnscaledGaps(0)) }
    }.withBackground(JBUI.CurrentTheme.Popup.BACKGROUND).andOpaque()

    // The trailing lambda is the popup's key-event processor: returning true consumes the event,
    // and returning false lets the popup handle it normally.
    init(event.project,
         rootPanel,
         null,
         true,
         true,
         true,
         null,
         false,
         "",
         null,
         true,
         emptySet(),
         false,
         null,
         null,
         null,
         true,
         null,
         true,
         false,
         true,
         null,
         0F,
         null,
         true,
         false,
         emptyArray(),
         null,
         2,
         true,
         emptyList(),
         null,
         null,
         false,
         true,
         true,
         null,
         true) {
      // Forward key events to the user list while no child popup is visible
      if (myUserList.isShowing && JBPopupFactory.getInstance().getChildPopups(popupWindow).none { it.isVisible }) {
        (myUserList as MyList).processKeyEvent(it)
        true
      }
      else {
        false
      }
    }

    // The footer's panel becomes the popup footer, and registerFooter keeps it updated from the
    // connection status service and the user manager for as long as this popup's nested lifetime
    // lasts.
    footerComponent = footer.panel

    registerFooter(footer, CwmConnectionStatusService.getInstance(), userManager, defineNestedLifetime())
  }

  /**
   * Terminating the lifetime first stops the session and user callbacks before the popup's
   * components are disposed.
   */
  override fun dispose() {
    lifetime.terminate()
    super.dispose()
  }

  private fun createHeader(): JComponent {
    val icon = AllIcons.Toolwindows.ToolWindowCoverage
    val securityHintAction = CWMSecurityHintAction(icon)
    return panel {
      row {
        icon(CwmPluginCommonIcons.CodeWithMeProduct_20)
          .align(AlignY.TOP)
          .customize(UnscaledGaps(top = 18, left = 20, bottom = 10, right = 8))
        // With no company name the product name sits alone with top padding; otherwise the name
        // and a "managed by" line are stacked, and that line wraps at 22 characters.
        when (companyName) {
          null -> label(PlatformSplitBundle.message("product.name"))
            .bold()
            .customize(UnscaledGaps(top = 20, bottom = 10))
          else -> panel {
            row { label(PlatformSplitBundle.message("product.name")).bold().customize(UnscaledGaps(0)) }
            // companyName is an abstract property, so it is null-checked again here rather than
            // smart-cast.
            companyName?.let {
              row {
                text(CodeWithMeCommonBundle.message("code.with.me.popup.managed.by", it), maxLineLength = 22).customize(UnscaledGaps(0))
                  .applyToComponent {
                    foreground = UIUtil.getLabelInfoForeground()
                  }.customize(UnscaledGaps(0))
              }
            }
          }.customize(UnscaledGaps(20, 0, 4, 0))
        }
        panel {
          row {
            // Both header buttons share a minimum size of 26×26.
            val buttonSize = Dimension(26, 26)
            actionButton(securityHintAction)
              .align(AlignX.RIGHT)
              .applyToComponent { minimumButtonSize = buttonSize }
              .customize(UnscaledGaps(0))
            actionButton(ActionManager.getInstance().getAction("CodeWithMeHeaderMenuGroup"))
              .applyToComponent {
                presentation.icon = AllIcons.General.GearPlain
                // The gear button opens its action group as a popup without the usual dropdown
                // arrow.
                presentation.putClientProperty(ActionUtil.HIDE_DROPDOWN_ICON, true)
                presentation.isPopupGroup = true
                minimumButtonSize = buttonSize
              }.customize(UnscaledGaps(0))
          }
        }.align(AlignX.RIGHT + AlignY.TOP)
          .customize(UnscaledGaps(top = 15, right = 20))
      }
    }.apply { isOpaque = false }
  }

  protected abstract fun createMiddlePane(): JComponent

  protected abstract fun createBottomPane(): JComponent

  /**
   * Runs the given action and then closes the popup with closeOk. The custom UI fills the whole
   * button with red, or a darker red while hovered, before the normal painting draws the text. The
   * button is shown only while sessionEnabledProperty is true.
   */
  protected fun Row.createRedButton(@NlsContexts.Button text: String, action: () -> Unit): Cell<JButton> =
    button(text) {
      action.invoke()
      closeOk(null)
    }.applyToComponent {
      // Each button gets its own captured hover flag, which the mouse listener toggles and the
      // paint method reads.
      var hovered = false
      addMouseListener(object : MouseAdapter() {
        override fun mouseEntered(e: MouseEvent?) {
          hovered = true
          repaint()
        }

        override fun mouseExited(e: MouseEvent?) {
          hovered = false
          repaint()
        }
      })
      ui = object : BasicButtonUI() {
        override fun paint(g: Graphics, c: JComponent) {
          g.color = if (hovered) JBColor.RED.darker() else JBColor.RED
          g.fillRect(0, 0, c.width, c.height)
          super.paint(g, c)
        }
      }
    }.visibleIf(sessionEnabledProperty)
      .align(Align.FILL)

  /**
   * The model is filled from the step's items when the list is constructed; later refreshes
   * replace its contents in setupList.
   */
  inner class MyList : JBList<ActionItem>(myUserListStep.values) {
    init {
      // Builds a new panel on every render call. Only RdUserActionGroup items get a state from
      // getUserState, which can add a text badge and an icon before the expand arrow.
      cellRenderer = ListCellRenderer { _, value, _, isSelected, _ ->
        val rdAction = (value.action as? RdUserActionGroup)
        val state = rdAction?.let { getUserState(it) }

        panel {
          row {
            value.getIcon(isSelected)?.let {
              icon(it).customize(UnscaledGaps(top = 4, left = 8, bottom = 4, right = 6))
            }
            label(value.text).customize(UnscaledGaps(0))

            panel {
              row {
                // Blank state text adds no badge, so both "" and "  " are skipped.
                state?.first?.takeIf { it.isBlank().not() }?.let {
                  val badge = createButton(it)
                  cell(badge).customize(UnscaledGaps(left = 7, right = 7))
                }
                state?.second?.let {
                  icon(it).customize(UnscaledGaps(0))
                }
                // The expand arrow is added to every row, whether or not the row has a state.
                icon(AllIcons.Actions.ArrowExpand).customize(UnscaledGaps(left = 2, right = 8))
              }
            }.align(AlignX.RIGHT)

          }
        }.apply { isOpaque = false }
          .let {
            SelectablePanel.wrap(it, JBUI.CurrentTheme.Popup.BACKGROUND).apply {
              PopupUtil.configListRendererFlexibleHeight(this)
              border = JBUI.Borders.empty()
              selectionInsets = JBUI.emptyInsets()
              // The selection colour is set only when the row is selected; other rows keep the
              // popup background.
              if (isSelected) selectionColor = ListPluginComponent.SELECTION_COLOR
            }
          }
          .let {
            BorderLayoutPanel().apply {
              background = JBUI.CurrentTheme.Popup.BACKGROUND
              border = JBUI.Borders.empty()
              // When the item has separator text, a caption with its line hidden is placed above
              // the row.
              value.separatorText?.let { addToTop(createSeparator(ListSeparator(it), true)) }
              addToCenter(it)
            }
          }
      }
    }

    // Key events forwarded from the popup get this list as their source
    public override fun processKeyEvent(e: KeyEvent) {
      e.source = this
      super.processKeyEvent(e)
    }
  }

  /**
   * By default the badge text is the action's state and there is no icon; subclasses can return an
   * icon as well.
   */
  open fun getUserState(action: RdUserActionGroup): Pair<@NlsSafe String, Icon?> {
    return Pair(action.state, null)
  }

  /**
   * Converts a row's list position to screen coordinates and then to a point on this popup's
   * component at its right edge. For example, a row at screen y 500 with the component's top at
   * screen y 300 gives Point(component.width, 200).
   */
  fun getLocationInList(index: Int): RelativePoint {
    val point = myUserList.indexToLocation(index)
    SwingUtilities.convertPointToScreen(point, myUserList)
    return RelativePoint(component, Point(component.width, point.y - component.locationOnScreen.y))
  }

  private fun setupList() {

    val context = event.dataContext

    installListActions(context)

    // Hovering selects the row under the pointer, leaving the list clears the selection, and
    // releasing the mouse opens the child popup for whichever row is selected.
    myUserList.addMouseListener(object : MouseAdapter() {
      override fun mouseReleased(e: MouseEvent?) {
        handleListSelect(event.dataContext)
      }

      override fun mouseEntered(e: MouseEvent?) {
        // locationToIndex returns the row nearest the point, so a point below the last row still
        // selects the last row.
        e?.point?.let { myUserList.selectedIndex = myUserList.locationToIndex(it) }
      }

      override fun mouseExited(e: MouseEvent?) {
        myUserList.selectionModel.clearSelection()
      }
    })
    myUserList.addMouseMotionListener(object : MouseMotionAdapter() {
      override fun mouseMoved(e: MouseEvent?) {
        e?.point?.let { myUserList.selectedIndex = myUserList.locationToIndex(it) }
      }
    })

    // On every change to the users, the items are rebuilt from the action group, but only when the
    // model is a DefaultListModel; any other model is left unchanged.
    userManager.users.advise(lifetime) {
      (myUserList.model as? DefaultListModel<ActionItem>)?.let {
        it.removeAllElements()
        val group = ActionManager.getInstance().getAction("CodeWithMeUsersGroup") as CodeWithMeUsersGroup
        it.addAll(createItems(group, event.dataContext))
      }
    }

    myUserList.background = JBUI.CurrentTheme.Popup.BACKGROUND
    myUserList.border = JBUI.Borders.empty(0, 12, 8, 8)
  }

  /**
   * Returns without doing anything if the data context has no project or no row is selected. The
   * context adjuster puts this popup and the row index under KEY, so actions in the child step can
   * find both. In the child popup, the left arrow (selectPreviousColumn) cancels it, and the child
   * is positioned at the chosen row's right edge.
   */
  private fun handleListSelect(dataContext: DataContext) {
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return

    val item = myUserList.selectedValue ?: return
    val index = myUserList.selectedIndex
    myUserListStep.setSubStepContextAdjuster { c, _ -> CustomizedDataContext.withSnapshot(c) { it[KEY] = Pair(this, index) } }
    val step = myUserListStep.onChosen(item, true) as ListPopupStep<*>
    val popup = JBPopupFactory.getInstance().createListPopup(project, step) { it }
    (popup as? ListPopupImpl)?.let { listPopup ->
      listPopup.list?.actionMap?.put("selectPreviousColumn", object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
          listPopup.cancel()
        }
      })
    }
    popup.show(this.getLocationInList(index))
  }

  /**
   * The right arrow and Enter both open the child popup. The up and down moves are clamped: from
   * no selection (-1) both land on 0, and in an empty list a down move gives
   * (-1+1).coerceAtMost(-1), which is -1, so nothing is selected.
   */
  private fun installListActions(dataContext: DataContext) {
    myUserList.actionMap.put("selectNextColumn", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        handleListSelect(dataContext)
      }
    })
    myUserList.actionMap.put("selectPreviousRow", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        // Moves the selection up, floored at the first row.
        myUserList.selectedIndex = (myUserList.selectedIndex - 1).coerceAtLeast(0)
      }
    })
    myUserList.actionMap.put("selectNextRow", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        // Moves the selection down, capped at the last row.
        myUserList.selectedIndex = (myUserList.selectedIndex + 1).coerceAtMost(myUserList.model.size - 1)
      }
    })

    myUserList.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "handleSelection1")
    myUserList.actionMap.put("handleSelection1", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        handleListSelect(dataContext)
      }
    })

    ScrollingUtil.installActions(myUserList)
  }

  companion object {
    /**
     * Carries the owning popup and the chosen row index into the data context of the child popup's
     * actions.
     */
    val KEY = DataKey.create<Pair<CWMNewStartSessionPopup, Int>>("CwmNewStartSessionPopup.key")

    /**
     * A hidden line gets 4-pixel vertical and 8-pixel horizontal padding; a visible line keeps the
     * empty insets given to the constructor.
     */
    fun createSeparator(separator: ListSeparator, isHideLine: Boolean): JComponent {
      val res = GroupHeaderSeparator(JBUI.emptyInsets())
      res.caption = separator.text
      res.isHideLine = isHideLine
      if (isHideLine) res.border = JBUI.Borders.empty(4, 8)
      return res
    }

    /**
     * Uses the same popup place and empty options as myUserListStep, so refreshed items are built
     * the same way as the initial ones.
     */
    private fun createItems(group: ActionGroup, dataContext: DataContext): MutableList<ActionItem> {
      return ActionPopupStep.createActionItems(
        group,
        dataContext,
        ActionPlaces.getPopupPlace("CWMPopup"),
        PresentationFactory(),
        ActionPopupOptions.empty()
      )
    }

    /**
     * Draws a small-font label inside a pill border with a 2-pixel thickness and an arc three
     * times the standard button arc. Its colour comes from the theme key, falling back to a light
     * or dark grey.
     */
    private fun createButton(@NlsSafe text: String): JComponent =
      panel {
        row {
          label(text).applyToComponent {
            font = JBUI.Fonts.smallFont()
          }.customize(UnscaledGaps(left = 7, right = 7))
        }
      }.apply {
        border = PillBorder(
          JBColor.get("CodeWithMe.Buttons.BadgeBackground", JBColor(Color(0xD3D5DB), Color(0x4E5157))),
          2,
          DarculaUIUtil.BUTTON_ARC.float * 3
        )
        isOpaque = false
      }
  }
}

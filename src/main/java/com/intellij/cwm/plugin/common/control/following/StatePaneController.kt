/*
 * Overlays a status pane, and a frame coloured for the lead while following or fully syncing, onto
 * the layered pane of the window holding a given component. start binds everything to a lifetime.
 * Inside a view of the root's layered pane, the state property picks one of five prebuilt panes.
 * That pane's view is added to the layer and filled from the lead, the followers or the user to
 * resume with. A component listener keeps the pane at the component's bottom-right corner and the
 * frame along its edges. Each nested lifetime undoes its additions when the state, lead or layer
 * changes.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.control.backgroundColor
import com.intellij.cwm.plugin.common.toolbar.startFullSync
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.rd.fill2DRect
import com.intellij.ui.awt.RelativeRectangle
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

import javax.swing.JComponent
import javax.swing.JLayeredPane

class StatePaneController(
  val userManager: UserManager,
  val state: IProperty<State>,
  val getTabThickness: () -> Int,
  private val userForResume: IProperty<RdUserModel?>,
) {
  /**
   * Mirrors the pane for the current state, or null for states with no pane; only start writes it.
   */
  private val statePane = Property<StatePane?>(null)
  private val layeredPane = Property<JLayeredPane?>(null)

  /**
   * A resume click acts only if that user is still in userManager.users, so a click for a user who
   * has left does nothing.
   */
  private val followingStoppedPane = FollowingStoppedPane {
    if (it in userManager.users) {
      userManager.startFollowing(it)
    }
  }
  private val fullSyncStoppedPane = FullSyncStoppedPane {
    if (it in userManager.users) {
      userManager.startFullSync(it)
    }
  }
  /**
   * Both active panes end whichever of following or full sync is running.
   */
  private val followingPane: FollowingPane = FollowingPane({
    userManager.stopFollowingOrSync()
  })

  /**
   * The four edges of the frame get the lead's colour as their background before they are added to
   * the layer.
   */
  private val top: JComponent = createBorderLine()
  private val bottom: JComponent = createBorderLine()
  private val left: JComponent = createBorderLine()
  private val right: JComponent = createBorderLine()
  private val fullSyncPane: FullSyncPane = FullSyncPane {
    userManager.stopFollowingOrSync()
  }
  private val followedByPane: FollowedByPane = FollowedByPane()

  /**
   * Thickness of the frame in scaled pixels, and the amount getBounds trims from the component's
   * size.
   */
  private val t = JBUI.scale(3)

  private fun createBorderLine(): JComponent = object : JComponent() {
    public override fun paint(g: Graphics) {
      // Drawing the background after the default painting fills the whole edge with its colour.
      super.paint(g)
      (g as Graphics2D).fill2DRect(Rectangle(0, 0, width, height), background)
    }
  }

  fun start(component: JComponent, lifetime: Lifetime) {
    // A different layered pane restarts the layer view below, removing everything from the old
    // one. A component with no root pane leaves null, so nothing is shown.
    if (layeredPane.value != UIUtil.getRootPane(component)?.layeredPane)
      layeredPane.set(UIUtil.getRootPane(component)?.layeredPane)

    state.view(lifetime) { _, st ->
      statePane.set(
        when (st) {
          State.FOLLOWING_STOPPED -> followingStoppedPane
          State.FULL_SYNC_STOPPED -> fullSyncStoppedPane
          State.FULL_SYNC -> fullSyncPane
          State.FOLLOWING -> followingPane
          State.FOLLOWED_BY -> followedByPane
          else -> null
        }
      )
    }

    layeredPane.view(lifetime) { layerLifetime, layer ->
      if (layer != null) {
        state.view(layerLifetime) { stateLifetime, state ->
          when (val pane = when (state) {
            State.FOLLOWING_STOPPED -> followingStoppedPane
            State.FULL_SYNC_STOPPED -> fullSyncStoppedPane
            State.FULL_SYNC -> fullSyncPane
            State.FOLLOWING -> followingPane
            State.FOLLOWED_BY -> followedByPane
            else -> null
          }) {
            is StatePane -> {
              val view = pane.view
              // Keeps the pane and the border lines aligned with the followed component
              val listener = object : ComponentAdapter() {
                override fun componentResized(e: ComponentEvent) {
                  updatePaneBounds(component, layer, view)
                  updateBorderBounds(component, layer)
                }

                override fun componentMoved(e: ComponentEvent) {
                  updatePaneBounds(component, layer, view)
                  updateBorderBounds(component, layer)
                }
              }
              // The first block runs now and the closing block runs when stateLifetime ends, that
              // is when the state changes or the layer or outer lifetime goes away.
              stateLifetime.bracket({
                // Layer index for the border lines and the pane view
                var le = 12
                when (state) {
                  State.FULL_SYNC, State.FOLLOWING -> {
                    // The view callback runs for the current lead and again on every change. Each
                    // run adds the lines in the lead's colour from layer 12, and the lead lifetime
                    // removes them before the next run.
                    userManager.lead.view(stateLifetime) { leadLifetime, user ->
                      if (user != null) {
                        le = 12
                        top.background = user.backgroundColor
                        bottom.background = user.backgroundColor
                        left.background = user.backgroundColor
                        right.background = user.backgroundColor
                        // Trace: top and bottom both go to 12, left to 13 and right to 14, leaving
                        // le at 15.
                        layer.add(top, Integer(le))
                        layer.add(bottom, Integer(le++))
                        layer.add(left, Integer(le++))
                        layer.add(right, Integer(le++))
                        updateBorderBounds(component, layer)
                        leadLifetime.onTermination {
                          layer.remove(top)
                          layer.remove(bottom)
                          layer.remove(left)
                          layer.remove(right)
                        }
                      }
                    }
                  }
                  else -> {
                  }
                }
                // With a lead present at start, the view lands on layer 15 above the frame;
                // otherwise it lands on 12.
                layer.add(view, Integer(le++))
                when (pane) {
                  is FollowingPane -> {
                    // Each lead change refreshes the shown user and re-places the pane from its
                    // preferred size.
                    userManager.lead.advise(stateLifetime) {
                      pane.user = userManager.lead.value
                      updatePaneBounds(component, layer, view)
                    }
                  }
                  is FollowedByPane -> {
                    userManager.followers.advise(stateLifetime) {
                      pane.followers = userManager.followers
                      updatePaneBounds(component, layer, view)
                    }
                  }
                  is FollowingStoppedPane -> {
                    // Both stopped panes show the user that a resume click would act on.
                    userForResume.advise(stateLifetime) {
                      pane.user = it
                      updatePaneBounds(component, layer, view)
                    }
                  }
                  is FullSyncStoppedPane -> {
                    userForResume.advise(stateLifetime) {
                      pane.user = it
                      updatePaneBounds(component, layer, view)
                    }
                  }
                }
                // The listener is attached last and detached first in the closing block, so it
                // never moves a view that is off the layer.
                component.addComponentListener(listener)
              }) {
                component.removeComponentListener(listener)
                layer.remove(view)
                // Repainting clears the area the removed view covered.
                layer.repaint()
              }
            }
          }
        }
      }
    }
  }

  private fun getBounds(component: JComponent, layer: JLayeredPane): Rectangle {
    // Converts the component's rectangle to layer coordinates, then trims t from width and height
    // so the right and bottom edges stay inside the component.
    val bounds = RelativeRectangle(component).getRectangleOn(layer)
    bounds.width -= t
    bounds.height -= t
    return bounds
  }

  private fun updatePaneBounds(component: JComponent, layer: JLayeredPane,
                               view: JComponent) {
    val bounds = getBounds(component, layer)
    val d = view.preferredSize
    // Example: a component at 0,0 sized 200x100 with t=3 gives bounds 197x97. A 50x20 view goes to
    // 150,80, so its corner meets the component's bottom-right corner.
    view.bounds = Rectangle((bounds.maxX - d.width + t).toInt(),
                            (bounds.maxY - d.height + t).toInt(), d.width,
                            d.height)
  }

  private fun updateBorderBounds(
    component: JComponent,
    layer: JLayeredPane
  ) {
    val bounds = getBounds(component, layer)
    // Same example: top at 0,0 (197x3), bottom at 0,97, left at 0,0 (3x97) and right at 197,0, all
    // inside the 200x100 area.
    top.setBounds(bounds.x, bounds.y, bounds.width, t)
    bottom.setBounds(bounds.x, bounds.y + bounds.height, bounds.width, t)
    left.setBounds(bounds.x, bounds.y, t, bounds.height)
    right.setBounds(bounds.x + bounds.width, bounds.y, t, bounds.height)
  }
}

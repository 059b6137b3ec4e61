/*
 * Checks the Code With Me settings page. It is not offered while the cwm.disabled system property
 * is true, starts with the system user name, and stores a name in LocalUserSettings only when it
 * changed. Reset restores the stored value, and its single button puts the system name back. The
 * second test shows that creating the component again disposes the previous disposable and that
 * disposing UI resources clears it.
 */
package com.intellij.cwm.plugin.common.options

import com.intellij.cwm.plugin.common.StandIn
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.util.Disposer
import com.intellij.remoteDev.util.LocalUserSettings
import com.intellij.util.SystemProperties
import java.awt.Container
import javax.swing.JButton
import javax.swing.JTextField
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SettingsTest {
  /**
   * The stored name's file in the config directory; it is deleted after each test so the next one
   * starts without a stored name.
   */
  private val file = PathManager.getConfigDir().resolve("user-name.txt").toFile()

  @AfterEach
  fun forget() {
    file.delete()
  }

  /**
   * Collects buttons depth-first, including those nested in child containers.
   */
  private fun Container.buttons(): List<JButton> = components.flatMap { listOfNotNull(it as? JButton) + ((it as? Container)?.buttons() ?: emptyList()) }

  @Test
  fun `the page edits the user name, modified until reset, apply stores only a change, system name`() {
    StandIn.start()
    file.delete()
    // While the property is set openPage returns null; clearing it at once keeps it out of the
    // rest of the test.
    System.setProperty("cwm.disabled", "true")
    assertNull(ShowSettingsUtil.getInstance().openPage(CodeWithMeConfigurable::class.java))
    System.clearProperty("cwm.disabled")
    val page = StandIn.edt { ShowSettingsUtil.getInstance().openPage(CodeWithMeConfigurable::class.java)!! }
    val configurable = page.configurable
    val field = configurable.preferredFocusedComponent as JTextField
    assertEquals(SystemProperties.getUserName(), field.text)
    assertFalse(configurable.isModified())

    // Applying with the system name still in the field stores nothing, so no file appears.
    StandIn.edt { configurable.apply() }
    assertFalse(file.exists())

    StandIn.edt { field.text = "Zed" }
    assertTrue(configurable.isModified())
    StandIn.edt { page.reset() }
    assertEquals(SystemProperties.getUserName(), field.text)
    assertFalse(configurable.isModified())

    StandIn.edt { field.text = "Zed"; page.apply() }
    assertEquals("Zed", LocalUserSettings.userName)
    assertFalse(configurable.isModified())
    // The single button fills in the system name, which differs from the stored "Zed", so the page
    // counts as modified until reset brings "Zed" back.
    StandIn.edt { page.component!!.buttons().single().doClick() }
    assertEquals(SystemProperties.getUserName(), field.text)
    assertTrue(configurable.isModified())
    StandIn.edt { page.reset() }
    assertEquals("Zed", field.text)
    page.close()
  }

  @Test
  fun `a second createComponent disposes the first one's resources`() {
    StandIn.start()
    // The subclass only exposes the protected myDisposable for the checks below.
    val configurable = object : CodeWithMeConfigurable() {
      val disposable get() = myDisposable
    }
    StandIn.edt {
      configurable.createComponent()
      val first = configurable.disposable!!
      configurable.createComponent()
      assertTrue(Disposer.isDisposed(first))
      val second = configurable.disposable!!
      assertFalse(Disposer.isDisposed(second))
      // Disposing UI resources disposes the current disposable and sets the field to null, and a
      // component can still be created afterwards.
      configurable.disposeUIResources()
      assertTrue(Disposer.isDisposed(second))
      assertNull(configurable.disposable)
      assertNotNull(configurable.createComponent())
    }
  }
}

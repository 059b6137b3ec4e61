// Stand-in for the IDE platform (stubs/): reads a plug-in descriptor (plugin.xml) and creates what it declares.
package com.intellij.ide.plugins

import com.intellij.openapi.options.colors.ColorSettingsPages
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabActions
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabDataProvider
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.keymap.KeyboardShortcut
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import java.net.URL
import javax.swing.KeyStroke
import javax.xml.parsers.DocumentBuilderFactory
import org.jetbrains.ide.BuiltInServerManager
import org.w3c.dom.Element

/**
 * What a loaded descriptor declares for each project: services, listeners and startup activities. Loading registers
 * the actions and groups (by id, into their groups, with their shortcuts), the application services and the
 * extensions the platform calls (settings and colour pages, help, editor listeners and tab actions, built-in server).
 */
class PluginDescriptor(private val classLoader: ClassLoader) {
  internal val projectServices = ArrayList<Pair<String, String>>()
  internal val projectListeners = ArrayList<Pair<String, String>>()
  internal val startupActivities = ArrayList<String>()

  fun <T> create(className: String): T = classLoader.loadClass(className).getDeclaredConstructor().let {
    it.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    it.newInstance() as T
  }

  /** Registers the project services and listeners; the startup activities are returned for the caller to run. */
  fun openProject(project: Project): List<ProjectActivity> {
    projectServices.forEach { (api, impl) -> project.registerService(classLoader.loadClass(api), classLoader.loadClass(impl)) }
    projectListeners.forEach { (topic, listener) -> project.messageBus.declareListener(topic, listener) }
    return startupActivities.map { create(it) }
  }
}

object PluginDescriptorLoader {
  private val LOG = Logger.getInstance(PluginDescriptorLoader::class.java)

  fun load(url: URL, classLoader: ClassLoader = PluginDescriptorLoader::class.java.classLoader): PluginDescriptor {
    val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
    val descriptor = PluginDescriptor(classLoader)
    // Only the extensions, projectListeners and actions sections are read, and each extension is
    // instantiated here as soon as it is read. The platform creates extensions lazily and also
    // reads the plug-in id, dependencies and other sections.
    root.children("extensions").flatMap { it.children() }.forEach { extension(descriptor, it) }
    root.children("projectListeners").flatMap { it.children("listener") }
      .forEach { descriptor.projectListeners.add(it.getAttribute("topic") to it.getAttribute("class")) }
    root.children("actions").flatMap { it.children() }.forEach { action(descriptor, it, null) }
    LOG.info("Loaded $url")
    return descriptor
  }

  private fun extension(descriptor: PluginDescriptor, element: Element) {
    val implementation = element.getAttribute("implementation")
    when (element.tagName) {
      "applicationService", "projectService" -> {
        val impl = element.getAttribute("serviceImplementation")
        val api = element.getAttribute("serviceInterface").ifEmpty { impl }
        if (element.tagName == "projectService") descriptor.projectServices.add(api to impl)
        else ApplicationManager.getApplication().registerService(Class.forName(api), Class.forName(impl))
      }
      "applicationConfigurable" -> ShowSettingsUtil.getInstance().providers.add(descriptor.create<ConfigurableProvider>(element.getAttribute("provider")))
      "colorSettingsPage" -> ColorSettingsPages.getInstance().pages.add(descriptor.create(implementation))
      "webHelpProvider" -> HelpManager.getInstance().providers.add(descriptor.create(implementation))
      "postStartupActivity" -> descriptor.startupActivities.add(implementation)
      "editorFactoryMouseMotionListener" -> EditorFactory.getInstance().mouseMotionListeners.add(descriptor.create(implementation))
      "httpRequestHandler" -> BuiltInServerManager.getInstance().handlers.add(descriptor.create(implementation))
      "editorTabActions" -> {
        val provider = descriptor.create<EditorTabDataProvider<*>>(element.getAttribute("dataProvider"))
        element.children("action").forEach {
          val constructor = Class.forName(it.getAttribute("class")).constructors.single { c -> c.parameterCount == 2 }
          EditorTabActions.getInstance().actions.add(constructor.newInstance(it.getAttribute("index").toInt(), provider) as AnAction)
        }
      }
      else -> LOG.warn("Unknown extension ${element.tagName}")
    }
  }

  private fun action(descriptor: PluginDescriptor, element: Element, parent: DefaultActionGroup?) {
    val manager = ActionManager.getInstance()
    val action: AnAction = when (element.tagName) {
      "reference" -> manager.getAction(element.getAttribute("ref"))
      "action" -> descriptor.create(element.getAttribute("class"))
      "group" -> element.getAttribute("class").ifEmpty { null }?.let { descriptor.create(it) } ?: DefaultActionGroup()
      else -> return
    }
    val id = element.getAttribute("id")
    if (id.isNotEmpty()) manager.registerAction(id, action)
    with(action.templatePresentation) {
      if (text == null) text = element.getAttribute("text").ifEmpty { null }
      // Only names of fields in the com.intellij.icons classes resolve here, unlike the platform,
      // which also accepts icon file paths.
      if (icon == null) icon = element.getAttribute("icon").ifEmpty { null }?.let(::icon)
      if (element.getAttribute("popup") == "true") isPopupGroup = true
    }
    parent?.add(action)
    // The anchor and relative-to-action attributes are ignored, so the action goes to the end of
    // the group, unlike the platform, which places it by those attributes.
    element.children("add-to-group").forEach { (manager.getAction(it.getAttribute("group-id")) as DefaultActionGroup).add(action) }
    element.children("keyboard-shortcut").forEach {
      // The keymap and second-keystroke attributes are ignored: the shortcut goes to the active
      // keymap with its first keystroke only, unlike the platform.
      KeymapManager.getInstance().activeKeymap.addShortcut(id, KeyboardShortcut(KeyStroke.getKeyStroke(it.getAttribute("first-keystroke"))))
    }
    if (element.tagName == "group") element.children().forEach { action(descriptor, it, action as DefaultActionGroup) }
  }

  /** An icon named like "AllIcons.CodeWithMe.CwmMicOn". */
  private fun icon(path: String): javax.swing.Icon {
    val parts = path.split('.')
    var holder: Class<*> = Class.forName("com.intellij.icons." + parts[0])
    parts.subList(1, parts.size - 1).forEach { name -> holder = holder.declaredClasses.single { it.simpleName == name } }
    val instance = holder.getField("INSTANCE").get(null)
    return holder.getMethod("get" + parts.last()).invoke(instance) as javax.swing.Icon
  }

  private fun Element.children(tag: String? = null): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
}

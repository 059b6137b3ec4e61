// Stand-in for the host side of the plug-in (stubs/): starts the stand-in IDE with the module and the session.
package host

import com.intellij.openapi.application.PathManager
import java.util.logging.FileHandler
import java.util.logging.SimpleFormatter
import kotlin.system.exitProcess
import org.jetbrains.ide.BuiltInServerManager

/** `--guest NAME` (repeatable), `--ask NAME`, `--call URL`, `--company NAME`, `--project DIR`, `--file PATH`. */
fun main(args: Array<String>) {
  val options = try {
    Options.parse(args)
  }
  catch (e: IllegalArgumentException) {
    System.err.println(e.message)
    exitProcess(2)
  }
  val log = PathManager.getLogDir().resolve("idea.log")
  java.util.logging.Logger.getLogger("").addHandler(FileHandler(log.toString(), true).apply { formatter = SimpleFormatter() })
  println("Log: $log")
  println("Built-in server: http://127.0.0.1:${BuiltInServerManager.getInstance().port}/")
  val session = HostSession.start(options)
  javax.swing.SwingUtilities.invokeLater {
    com.intellij.openapi.wm.WindowManager.getInstance().getFrame(session.project)?.addWindowListener(object : java.awt.event.WindowAdapter() {
      override fun windowClosed(e: java.awt.event.WindowEvent) = exitProcess(0)
    })
  }
}

// Stands in for the Android device that starts the app: Robolectric (the host) creates TvApplication from the
// manifest and launches MainActivity with the stub CDN up, prints what the start-up does and saves a screenshot
// of the activity to target/screenshot.png. Run it with the README's start command; it is not a test.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.AppData
import com.facebook.react.ReactRootView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val activity = RunningApp.start()
        shadowOf(Looper.getMainLooper()).idle()
        println("LOAD_DATA loaded: plug-ins ${PluginManager.getInstance().allInitiatedPlugins.map { it.plugin.identifier }}," +
                " localizations ${AppData.getAvailableLocalizations()}, texts ${AppData.getLocalizationStrings()}")
        val root = activity.viewController?.view as? ReactRootView
        println("React root view: module ${root?.jsModuleName}, initial properties ${root?.appProperties}")
        val content = activity.window.decorView
        val bitmap = Bitmap.createBitmap(content.width.coerceAtLeast(1), content.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        content.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}

/*
 * Launches the app from its launcher intent, waits for the UI to settle, prints every text on
 * screen, then draws the activity's decor view into a bitmap and writes it to a PNG file.
 */
package app.garnera

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README: `mvn -B test -Dtest=AppStart`): launches the app as the launcher does against
 * stubs/'s backend, prints the texts on screen and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        launch()
        compose.waitForIdle()
        println("Écran affiché :\n" + texts().joinToString("\n") { "  $it" })
        val png = File("target/start.png")
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, so it is drawn only after
            // waitForIdle; native graphics mode makes the draw produce real pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument of 100 does not change the output.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Capture : ${png.absolutePath}")
    }
}

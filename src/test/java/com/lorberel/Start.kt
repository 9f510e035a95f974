package com.lorberel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorberel.ui.activities.HomeActivity
import com.lorberel.ui.activities.SplashActivity
import com.lorberel.sdk.VPNUAsyncFacade
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start, run as `mvn test -Dtest=Start` (not one of the tests): Robolectric creates
 * LorbeRel from the manifest, the host's part is done (AppHost), the launcher activity opens, and
 * once Home shows, its main texts are printed and a picture of it is written to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val accounts = AppHost.start()
        val splash = AppHost.open(SplashActivity::class.java, null).get()
        val home = AppHost.next(splash, HomeActivity::class.java)
        AppHost.idleUntil("the server list") { VPNUAsyncFacade.getInstance().serverList.isNotEmpty() }
        AppHost.idleUntil("Home's texts") { true }
        println("Screen: ${home.javaClass.simpleName}")
        texts(home.window.decorView).forEach { println("  $it") }
        val root = home.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/home.png")
        accounts.stop()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

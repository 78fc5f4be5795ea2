/*
 * Application subclass that gives AbstractApplication fixed settings: logging off, preference and
 * data file names, and theme resource 0. It hands the base context to cm.l and starts
 * MediaLoader.load in a coroutine.
 */
package equalizer.video.player

import android.content.Context

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import net.fenvaro.android.xmlparser.application.AbstractApplication

import unnamed.MediaLoader
import unnamed.cm

class MyApplication : AbstractApplication() {
    override fun isLogEnabled() = false

    override fun getPrefsName() = "VideoPlayer2"

    override fun getDataFileName() = "VideoPlayer.txt"

    override fun getThemeRes() = 0

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        cm.l(base)
    }

    override fun onCreate() {
        super.onCreate()

        // MainScope runs on the main dispatcher, so load begins on the main thread.
        MainScope().launch {
            MediaLoader.load(this@MyApplication, 2)
            //加载完成后取消此作用域
            cancel()
        }
    }
}

package a.a.a

import a.a.a.c.a.e
import java.io.File

/**
 * Locates the files of the splash screen in the app's files folder.
 */
class b_2 private constructor() {

    /** Gives the custom splash screen page, or null before the context is kept. */
    fun d(): File? = e.a().context?.let { File(it.filesDir, "splashscreen/index.html") }

    companion object {
        private val instance = b_2()

        /** Gives the one instance. */
        @JvmStatic
        fun a(): b_2 = instance
    }
}

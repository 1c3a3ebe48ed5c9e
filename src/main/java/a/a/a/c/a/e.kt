package a.a.a.c.a

import android.content.Context

/**
 * Holds the application context for the splash screen helpers.
 */
class e private constructor() {

    /** The application context, or null until [b] is called. */
    var context: Context? = null
        private set

    /** Keeps the application context of [context]. */
    fun b(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = e()

        /** Gives the one instance. */
        @JvmStatic
        fun a(): e = instance
    }
}

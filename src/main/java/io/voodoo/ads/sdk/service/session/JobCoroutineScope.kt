/*
 * Gives subclasses a coroutine scope that runs on the main dispatcher under a single job, created
 * the first time coroutineContext is read and reused afterwards.
 */
package io.voodoo.ads.sdk.service.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

open class JobCoroutineScope: CoroutineScope {
    // Lazily creates the job on first access and keeps it
    private val coroutineJob: Job?
        get() {
            if (job == null) job = Job()
            return job
        }
    private var job: Job? = null
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineJob!!
}

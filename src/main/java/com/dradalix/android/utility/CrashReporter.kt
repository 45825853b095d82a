/*
 * Records uncaught exceptions as JSON event files in app storage, tagged with the actor, branch
 * and screen last passed to context, then passes the crash on to the handler that was installed
 * before. install must run first: it sets the directory and wraps the handler, and until then
 * every file method returns null, empty or false. Each capture writes one event file and a
 * per-actor copy under last/. pending, acknowledge, wasUploaded and latest let callers list,
 * remove and check these events, and a shared lock makes all file work run one call at a time.
 */
package com.dradalix.android.utility

import android.content.Context
import android.os.Build
import android.os.Process
import com.dradalix.android.BuildConfig
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.util.UUID
import kotlin.system.exitProcess

object CrashReporter {
    private data class CaptureContext(val actor: String, val branch: String, val screen: String)

    /**
     * Volatile so the crashing thread sees a context set on another thread; null means capture
     * records nothing.
     */
    @Volatile private var captureContext: CaptureContext? = null
    private val gson = Gson()
    private val lock = Any()
    /**
     * Set only by install; each file method checks isInitialized before touching it.
     */
    private lateinit var directory: File

    fun install(context: Context) {
        directory = File(context.filesDir, "diagnostic-events").apply { mkdirs() }
        // Read before replacing it so the crash still reaches the earlier handler after recording.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            // A failure while recording must not stop the crash from being handled.
            try {
                capture(throwable)
            } catch (_: Throwable) {
            }
            // With no earlier handler the process is ended here with exit code 10, so the call
            // below only runs when previous is non-null.
            if (previous == null) {
                Process.killProcess(Process.myPid())
                exitProcess(10)
            }
            previous.uncaughtException(thread, throwable)
        }
    }

    fun context(actor: String?, destination: String, branch: String? = null) {
        val safeActor = CrashSanitizer.actor(actor)
        val safeBranch = if (branch == null) "unknown" else CrashSanitizer.actor(branch)
        // Context is cleared unless the actor, and a branch that is given, pass the sanitizer. For
        // example, "home/settings" becomes "home_settings", and only an empty destination or a
        // missing branch turns into "unknown".
        captureContext = if (safeActor == null || safeBranch == null) null else CaptureContext(
            actor = safeActor,
            branch = safeBranch,
            screen = destination.replace(Regex("[^a-zA-Z0-9_]"), "_").take(80).ifBlank { "unknown" }
        )
    }

    internal fun capture(error: Throwable): String? {
        // With no context set, no event is built and no file is written.
        val context = captureContext ?: return null
        val event = CrashEvent(
            UUID.randomUUID().toString(),
            context.actor,
            context.branch,
            BuildConfig.FLAVOR,
            BuildConfig.VERSION_NAME,
            BuildConfig.VERSION_CODE,
            Build.VERSION.SDK_INT,
            context.screen,
            CrashSanitizer.symbol(CrashSanitizer.rootCause(error).javaClass.name),
            CrashSanitizer.frames(error),
            Instant.now().toString()
        )
        synchronized(lock) {
            if (!::directory.isInitialized) return null
            // Pruning before the write leaves room for the new file.
            prune()
            val eventFile = File(directory, "${event.id}.json")
            FileOutputStream(eventFile).use {
                it.write(gson.toJson(event).toByteArray(Charsets.UTF_8))
                // Forces the bytes to disk, since the process is about to die.
                it.fd.sync()
            }

            // Keep the newest event per actor under last/, capped at 40 files.
            val latestDirectory = File(directory, "last").apply { mkdirs() }
            val latestFile = File(latestDirectory, "${context.actor}.json")
            latestFile.writeText(gson.toJson(event))
            latestDirectory.listFiles()
                ?.sortedByDescending { it.lastModified() }
                ?.drop(40)
                ?.forEach { it.delete() }
            // A second prune counts the new file: with 20 files already present, the new one is
            // the 21st and the oldest is deleted.
            prune()
        }
        return event.id
    }

    private fun prune() {
        // 30 days in milliseconds, 2,592,000,000.
        val retentionCutoff = System.currentTimeMillis() - (30L * 24L * 60L * 60L * 1_000L)
        directory.listFiles()
            ?.filter { it.extension == "json" }
            ?.sortedByDescending { it.lastModified() }
            ?.forEachIndexed { index, file ->
                if (index >= 20 || file.lastModified() < retentionCutoff) file.delete()
            }
    }

    fun pending(actor: String): List<CrashEvent> = synchronized(lock) {
        if (!::directory.isInitialized) return@synchronized emptyList()
        prune()
        directory.listFiles()
            ?.filter { it.extension == "json" && it.length() <= 16_000 }
            ?.sortedBy { it.lastModified() }
            ?.mapNotNull { file -> runCatching { gson.fromJson(file.readText(), CrashEvent::class.java) }.getOrNull() }
            ?.filter { it.actor_id == actor }
            .orEmpty()
    }

    fun acknowledge(id: String, accepted: Boolean = true) = synchronized(lock) {
        // An id the sanitizer rejects leaves all files untouched.
        val safeId = CrashSanitizer.actor(id) ?: return@synchronized
        if (!::directory.isInitialized) return@synchronized
        val file = File(directory, "$safeId.json")
        val event = runCatching { gson.fromJson(file.readText(), CrashEvent::class.java) }.getOrNull()
        // Writes the accepted id into last/<actor>.sent, which wasUploaded compares against; the
        // event file is deleted whether or not it was accepted.
        if (accepted && event != null) File(directory, "last/${event.actor_id}.sent").writeText(safeId)
        file.delete()
    }

    fun wasUploaded(actor: String, id: String): Boolean = synchronized(lock) {
        val safeActor = CrashSanitizer.actor(actor) ?: return@synchronized false
        if (!::directory.isInitialized) return@synchronized false
        runCatching { File(directory, "last/$safeActor.sent").readText() == id }.getOrDefault(false)
    }

    fun latest(actor: String): CrashEvent? = synchronized(lock) {
        val safeActor = CrashSanitizer.actor(actor) ?: return@synchronized null
        if (!::directory.isInitialized) return@synchronized null
        val file = File(directory, "last/$safeActor.json")
        val retentionCutoff = System.currentTimeMillis() - (30L * 24L * 60L * 60L * 1_000L)
        // Returns null if the copy is missing, over 16,000 bytes, older than 30 days or
        // unparseable.
        if (!file.isFile || file.length() > 16_000 || file.lastModified() < retentionCutoff) null
        else runCatching { gson.fromJson(file.readText(), CrashEvent::class.java) }.getOrNull()
    }
}

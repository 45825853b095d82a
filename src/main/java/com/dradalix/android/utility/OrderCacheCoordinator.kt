/*
 * Coordinates coroutine access to an order cache so that a read only writes back orders that no
 * mutation has touched since the read began. Each read takes a lease that records a sequence id,
 * the epoch and the revision at that moment. Each mutation first waits on a per-key gate mutex and
 * then registers under the main mutex. Every touch raises the revision for its ids. A reset bumps
 * the epoch, which voids every outstanding lease. Callers begin a lease, apply through it, then
 * close it.
 */
package com.dradalix.android.utility

import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Coordinates reads and mutations of the order cache.
 * Queued mutations for the same order share a gate; mutations without an
 * order ID each get a gate of their own.
 */
@Singleton
class OrderCacheCoordinator @Inject constructor() {
    /**
     * The id grows with each read, and revision is the snapshot that later touches are compared
     * against.
     */
    class ReadLease internal constructor(
        internal val id: Long,
        internal val epoch: Long,
        internal val revision: Long
    )

    class MutationLease internal constructor(
        internal val epoch: Long,
        internal val key: String,
        internal val gate: Mutex,
        internal val ids: MutableSet<String>
    ) {
        /**
         * Guards against a second close, so the gate is unlocked and released exactly once.
         */
        internal var closed = false
    }

    /**
     * The owners count includes callers still queued for the mutex, so the gate stays in the map
     * until the last of them leaves.
     */
    private data class Gate(
        val mutex: Mutex = Mutex(),
        var owners: Int = 0
    )

    private val mutex = Mutex()
    private val resetMutex = Mutex()
    private val reads = mutableMapOf<Long, ReadLease>()
    private val mutations = mutableSetOf<MutationLease>()
    /**
     * Maps an order id to the revision at which it was last touched.
     */
    private val changed = mutableMapOf<String, Long>()
    /**
     * Maps an order id to the lease id of the newest read whose data was accepted for it.
     */
    private val acceptedReads = mutableMapOf<String, Long>()
    private val gates = mutableMapOf<String, Gate>()
    private var nextRead = 0L
    private var nextUnknown = 0L
    private var epoch = 0L
    private var revision = 0L
    /**
     * Read leases with an id below this value accept nothing.
     */
    private var readFloor = 0L
    private var resetting = false

    suspend fun beginRead(): ReadLease = mutex.withLock {
        checkOwnership()
        ReadLease(++nextRead, epoch, revision).also { reads[it.id] = it }
    }

    suspend fun closeRead(lease: ReadLease) = withContext(NonCancellable) {
        mutex.withLock {
            reads.remove(lease.id)
            prune()
        }
    }

    suspend fun beginMutation(orderId: String?): MutationLease {
        val entry = mutex.withLock {
            checkOwnership()
            // The epoch prefix keeps gates from an older epoch from being shared. A null id gets a
            // unique key, for example "3/unknown-create:1", so it never queues behind anyone.
            val key = orderId?.let { "$epoch/$it" } ?: "$epoch/unknown-create:${++nextUnknown}"
            val gate = gates.getOrPut(key) { Gate() }.also { it.owners++ }
            Triple(epoch, key, gate)
        }
        var locked = false
        return try {
            // The gate is awaited outside the main mutex, so a queued mutation does not block
            // other callers.
            entry.third.mutex.lock()
            locked = true
            mutex.withLock {
                checkOwnership()
                // A reset during the wait has bumped the epoch, so this lease would already be
                // void.
                if (epoch != entry.first) throw CancellationException("Queued order mutation was superseded")
                MutationLease(
                    epoch = epoch,
                    key = entry.second,
                    gate = entry.third.mutex,
                    ids = mutableSetOf<String>().apply { if (orderId != null) add(orderId) }
                ).also {
                    mutations += it
                    // Bumping the revision here makes reads that began earlier reject these ids.
                    touch(it.ids)
                }
            }
        } catch (throwable: Throwable) {
            withContext(NonCancellable) {
                mutex.withLock {
                    // The gate is unlocked only if this call acquired it.
                    if (locked) entry.third.mutex.unlock()
                    releaseGate(entry.second)
                }
            }
            throw throwable
        }
    }

    suspend fun closeMutation(lease: MutationLease) = withContext(NonCancellable) {
        mutex.withLock {
            if (lease.closed) return@withLock
            lease.closed = true
            val current = mutations.remove(lease)
            // The second touch makes reads that began while the mutation ran also reject its ids,
            // unless a reset has already invalidated everything.
            if (current && lease.epoch == epoch) touch(lease.ids)
            lease.gate.unlock()
            releaseGate(lease.key)
            prune()
        }
    }

    suspend fun applyMutation(
        lease: MutationLease,
        id: String,
        apply: suspend () -> Unit
    ): Boolean = mutex.withLock {
        if (resetting || lease.epoch != epoch || mutations.none { it === lease }) return@withLock false
        lease.ids += id
        touch(setOf(id))
        // The apply block runs while the non-reentrant main mutex is held, so it must not call
        // back into this coordinator.
        apply()
        true
    }

    suspend fun <T> applyRead(
        lease: ReadLease,
        ids: Set<String>,
        replace: Boolean = false,
        apply: suspend (Set<String>, Boolean) -> T
    ): T? = mutex.withLock {
        if (resetting || lease.epoch != epoch || reads[lease.id] != lease) return@withLock null
        // An id is kept only if its last change is not newer than the lease. For example, a lease
        // at revision 5 rejects an id changed at 6, and so does a newer accepted read or an active
        // mutation holding the id.
        val accepted = ids.filterTo(mutableSetOf()) { id ->
            lease.id >= readFloor &&
                (changed[id] ?: Long.MIN_VALUE) <= lease.revision &&
                (acceptedReads[id] ?: Long.MIN_VALUE) <= lease.id &&
                mutations.none { it.epoch == epoch && id in it.ids }
        }
        // A replace is authoritative only if nothing has changed since the lease began, no newer
        // read was accepted and no mutation is active.
        val authoritative = replace &&
            lease.id >= readFloor &&
            lease.revision == revision &&
            acceptedReads.all { (_, sequence) -> sequence <= lease.id } &&
            mutations.none { it.epoch == epoch }
        val result = try {
            apply(accepted, authoritative)
        } catch (throwable: Throwable) {
            prune()
            throw throwable
        }
        // Raising the floor makes every read issued earlier accept nothing.
        if (authoritative) readFloor = max(readFloor, lease.id)
        accepted.forEach { acceptedReads[it] = lease.id }
        prune()
        result
    }

    /**
     * While clear runs, other calls see resetting and return null or false, or throw.
     */
    suspend fun <T> reset(clear: suspend () -> T): T = resetMutex.withLock {
        mutex.withLock {
            resetting = true
            invalidate()
        }
        try {
            clear()
        } finally {
            withContext(NonCancellable) {
                mutex.withLock {
                    invalidate()
                    resetting = false
                }
            }
        }
    }

    suspend fun isCurrent(lease: ReadLease): Boolean = mutex.withLock {
        !resetting && lease.epoch == epoch && reads[lease.id] == lease
    }

    internal suspend fun retainedState(): Pair<Int, Int> = mutex.withLock {
        reads.size to changed.size
    }

    private fun touch(ids: Set<String>) {
        revision++
        ids.forEach { changed[it] = revision }
        prune()
    }

    private fun invalidate() {
        epoch++
        revision++
        reads.clear()
        changed.clear()
        acceptedReads.clear()
        // Leases issued after this point lie above the read floor.
        readFloor = nextRead
    }

    private fun checkOwnership() {
        if (resetting) throw CancellationException("Order cache ownership is changing")
    }

    private fun releaseGate(key: String) {
        gates[key]?.let { gate ->
            gate.owners--
            if (gate.owners == 0) gates.remove(key)
        }
    }

    private fun prune() {
        // Changes at or below the oldest active snapshot can no longer reject any read. For
        // example, with active revisions 4 and 6, entries at 4 or lower are dropped.
        val active = reads.values.filterTo(mutableListOf()) { it.id >= readFloor }
        active.minOfOrNull { it.revision }
            ?.let { minimum -> changed.entries.removeAll { it.value <= minimum } }
            ?: changed.clear()
        active.minOfOrNull { it.id }
            ?.let { minimum -> acceptedReads.entries.removeAll { it.value <= minimum } }
            ?: acceptedReads.clear()
    }
}

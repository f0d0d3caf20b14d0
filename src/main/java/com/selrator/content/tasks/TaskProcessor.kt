/*
 * Runs prioritized tasks one at a time on a single background thread, telling the tracking
 * listener when each accepted task is queued and again when it finishes. Tasks are only accepted
 * after start has registered a worker thread. stop unregisters and interrupts that thread and
 * reports every still-queued task as finished, so each onStart is paired with one onFinish.
 */
package com.selrator.content.tasks

import android.os.Process

import com.selrator.content.TrackingOperator

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicReference

class TaskProcessor(
    val trackingListener: TrackingOperator.TrackListener,
) {
    private val tasksThread = AtomicReference<Thread?>(null)
    private val tasksQueue = PriorityBlockingQueue<Task>()

    fun start() {
        val thread = tasksThread.get()
        if (thread != null && !thread.isInterrupted && thread.isAlive) {
            return
        }
        val newThread: Thread = object : Thread() {
            override fun run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                process()
            }
        }
        // Only a caller that finds the slot empty starts its thread, so concurrent start calls
        // launch a single worker.
        if (tasksThread.compareAndSet(null, newThread)) {
            newThread.start()
        }
    }

    fun stop() {
        // Draining the queue reports each pending task as finished, because process will never
        // take it.
        tasksThread.getAndSet(null)?.interrupt()
        do {
            val task = tasksQueue.poll()
            if (task != null) {
                task.let { trackingListener.onFinish(it.tag) }
            }
        } while (task != null)
    }

    fun offer(task: Task) {
        if (tasksThread.get() == null) {
            return
        }
        // Duplicates are judged by Task.equals (same tag and same priority), so a re-offered task
        // is neither queued nor reported a second time.
        if (tasksQueue.contains(task)) {
            return
        }

        task.let { trackingListener.onStart(it.tag) }
        tasksQueue.offer(task)
    }

    /**
     * Matches on tag alone, whatever the priority.
     */
    operator fun contains(tag: String): Boolean {
        val iterator = tasksQueue.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().tag == tag) {
                return true
            }
        }
        return false
    }

    private fun process() {
        while (!Thread.currentThread().isInterrupted) {
            try {
                // take blocks until a task arrives; an interrupt from stop surfaces here as
                // InterruptedException.
                val task = tasksQueue.take() ?: continue
                try {
                    if (task.canRun()) {
                        task.run()
                    }
                } finally {
                    // Runs even when canRun is false or run throws, so it always matches the
                    // onStart sent by offer.
                    task.let { trackingListener.onFinish(it.tag) }
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so the loop condition ends the worker.
                Thread.currentThread().interrupt()
            } catch (ignore: Throwable) {
            }
        }
    }

    abstract class Task(val tag: String, private val priority: Int) : Runnable,
        Comparable<Task> {
        abstract fun canRun(): Boolean
        /**
         * The queue hands out its least element, so a lower number runs first: a task with
         * priority 1 runs before one with 5.
         */
        override fun compareTo(other: Task): Int {
            return if (priority < other.priority) -1 else if (priority == other.priority) 0 else 1
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Task && tag != null) {
                tag == other.tag && priority == other.priority
            } else {
                super.equals(other)
            }
        }
    }
}

/*
 * Keeps a replaceable set of listeners behind weak references, so holding them here never keeps
 * them alive. setCallbacks swaps the whole set, and notifyCallbacks runs an action on each
 * listener still alive. Both then prune entries whose referents were collected.
 */
package ru.alneria.sdk.directory

import java.lang.ref.WeakReference

import ru.alneria.sdk.Logger

/**
 * Класс, управляющий списком слушателей, используя слабые ссылки.
 * Слабые ссылки позволяют избежать утечек памяти, когда слушатели больше не используются.
 */
class CallbackManager<T : Any> {
    private var callbacks = mutableListOf<WeakReference<T>>()

    /**
     * Метод для установки слушателей, используя слабые ссылки
     */
    fun setCallbacks(cbs: List<T>) {
        // The previous listeners are dropped, and duplicates in cbs are kept and notified once per
        // occurrence.
        callbacks = cbs.map { WeakReference(it) }.toMutableList()
        // Чистим список от мёртвых ссылок
        cleanupDeadReferences()
    }

    /**
     * Метод, который используется для вызова всех слушателей.
     *
     * @method notifyCallbacks(action: (T) -> Unit) - метод, который принимает функцию обратного вызова для каждого слушателя.
     */
    fun notifyCallbacks(action: (T) -> Unit) {
        // Taking strong references first keeps each listener reachable while the action runs on
        // it.
        val activeCallbacks = callbacks.mapNotNull { it.get() }
        activeCallbacks.forEach {
            // An exception from one listener is only logged, so the remaining listeners are still
            // notified.
            try {
                action(it)
            } catch (e: Exception) {
                Logger.e("Failed to invoke callback $it: ", e)
            }
        }
        // Чистим список от мёртвых ссылок после уведомления слушателей
        cleanupDeadReferences()
    }

    // Функция для удаления тех ссылок, которые больше не существуют
    private fun cleanupDeadReferences() {
        val iterator = callbacks.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove()
            }
        }
    }

    internal fun getActiveCallbackCount(): Int {
        cleanupDeadReferences()
        return callbacks.size
    }

    /**
     * Clears every entry whose referent equals callback, so it behaves as if collected: notify
     * skips it and the next cleanup removes it.
     */
    internal fun imitateGc(callback: T) {
        callbacks.forEach {
            if (it.get() == callback) {
                it.clear()
            }
        }
    }
}

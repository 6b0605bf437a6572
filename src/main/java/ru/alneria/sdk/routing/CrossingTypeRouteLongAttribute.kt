/*
 * Wraps a native handle to a set of crossing-type values attached to route points. Every property
 * and lookup calls an external function, so the data stays on the native side. Results come back
 * as CrossingTypeRouteLongEntry values.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.NativeObject

/**
 * Набор значений типа перерправы на маршруте.
 */
public class CrossingTypeRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr) {

	/**
	 * Количество элементов в наборе.
	 */
	public val size: Long
		get() = _size()
	/**
	 * Each getter calls its external counterpart on every read, and nothing is cached in Kotlin.
	 */
	private external fun _size(): Long

	public val isEmpty: Boolean
		get() = _isEmpty()
	private external fun _isEmpty(): Boolean

	public val first: CrossingTypeRouteLongEntry
		get() = _first()
	private external fun _first(): CrossingTypeRouteLongEntry

	public val last: CrossingTypeRouteLongEntry
		get() = _last()
	private external fun _last(): CrossingTypeRouteLongEntry

	public val entries: List<CrossingTypeRouteLongEntry>
		get() = _entries()
	private external fun _entries(): List<CrossingTypeRouteLongEntry>

	/**
	 * Looks up the entry for a single point natively; what it returns for a point off the route is
	 * decided there.
	 */
	public external fun entry(point: RoutePoint): CrossingTypeRouteLongEntry

	/**
	 * Returns only the entries between two points, while the entries property returns the whole
	 * set.
	 */
	public external fun entries(begin: RoutePoint, end: RoutePoint): List<CrossingTypeRouteLongEntry>

	public companion object
}

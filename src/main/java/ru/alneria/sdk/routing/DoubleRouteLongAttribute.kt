/*
 * Wraps a native handle to real-valued data attached to route segments by distance. Size, first,
 * last and entry queries are all external calls made again on each access. Each result is a
 * DoubleRouteLongEntry.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.NativeObject

/**
 * Набор значений вещественного типа,
 * которые прикреплены к отрезкам маршрута по протяженности в метрах.
 */
public class DoubleRouteLongAttribute(nativePtr: Long) : NativeObject(nativePtr) {

	/**
	 * Количество элементов в наборе.
	 */
	public val size: Long
		get() = _size()
	/**
	 * The getters hold no Kotlin state, so every read goes through the native pointer.
	 */
	private external fun _size(): Long

	public val isEmpty: Boolean
		get() = _isEmpty()
	private external fun _isEmpty(): Boolean

	public val first: DoubleRouteLongEntry
		get() = _first()
	private external fun _first(): DoubleRouteLongEntry

	public val last: DoubleRouteLongEntry
		get() = _last()
	private external fun _last(): DoubleRouteLongEntry

	public val entries: List<DoubleRouteLongEntry>
		get() = _entries()
	private external fun _entries(): List<DoubleRouteLongEntry>

	/**
	 * Looks up the value for one route point natively.
	 */
	public external fun entry(point: RoutePoint): DoubleRouteLongEntry

	/**
	 * Returns the entries for the range from begin to end, while the entries property covers the
	 * whole set.
	 */
	public external fun entries(begin: RoutePoint, end: RoutePoint): List<DoubleRouteLongEntry>

	public companion object
}

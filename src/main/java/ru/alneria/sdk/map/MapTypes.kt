/*
 * Handles of engine objects the map hands out or takes: sources and their objects, style, images,
 * attributes, indoor plans, the rendered objects found under a point, and map events.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.NativeObject

/* Источник данных карты; объекты, добавленные в источник, показываются на карте с этим источником */
open class Source(nativePtr: Long) : NativeObject(nativePtr) {
    external fun addObject(item: MapObject)
}

open class MapObject(nativePtr: Long) : NativeObject(nativePtr)

/* Объект карты, найденный в точке экрана */
class RenderedObjectInfo(val item: MapObject)

class Style(nativePtr: Long) : NativeObject(nativePtr)

class Attributes(nativePtr: Long) : NativeObject(nativePtr)

class Image(nativePtr: Long) : NativeObject(nativePtr)

class ImageData(nativePtr: Long) : NativeObject(nativePtr)

class IndoorManager(nativePtr: Long) : NativeObject(nativePtr)

class FollowController(nativePtr: Long) : NativeObject(nativePtr)

class RoadEventFilter(nativePtr: Long) : NativeObject(nativePtr)

class RouteSourceSettings(nativePtr: Long) : NativeObject(nativePtr)

/* Событие, которое карта обрабатывает через processEvent */
open class Event

/* Повернуть карту на север */
class RotateMapToNorthEvent : Event()

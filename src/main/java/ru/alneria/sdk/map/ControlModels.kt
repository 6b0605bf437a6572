/*
 * Engine models behind the map controls: zoom buttons, the compass, the indoor level list and the
 * parking button. Each is built for a map by its native constructor, and every member goes to the
 * engine, as in MyLocationControlModel.
 */
package ru.alneria.sdk.map

import kotlin.jvm.JvmStatic
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.StatefulChannel
import ru.alneria.sdk.coordinates.Bearing

enum class ZoomControlButton { ZOOM_IN, ZOOM_OUT }

/* Модель кнопок масштаба: пока кнопка нажата, масштаб меняется; кнопка недоступна на границе масштаба */
class ZoomControlModel internal constructor(nativePtr: NativePtr<ZoomControlModel>) : NativeObject(nativePtr) {
    constructor(map: Map) : this(_constructor(map))

    external fun isEnabled(button: ZoomControlButton): StatefulChannel<Boolean>

    external fun setPressed(button: ZoomControlButton, pressed: Boolean)

    internal companion object {
        @JvmStatic private external fun _constructor(map: Map): NativePtr<ZoomControlModel>
    }
}

/* Модель компаса: поворот карты и возврат карты на север */
class CompassControlModel internal constructor(nativePtr: NativePtr<CompassControlModel>) : NativeObject(nativePtr) {
    constructor(map: Map) : this(_constructor(map))

    val bearingChannel: StatefulChannel<Bearing>
        get() = _bearingChannel()

    external fun onClicked()

    private external fun _bearingChannel(): StatefulChannel<Bearing>

    internal companion object {
        @JvmStatic private external fun _constructor(map: Map): NativePtr<CompassControlModel>
    }
}

/* Модель переключателя этажей здания; индекс этажа - номер в levelNamesChannel */
class IndoorControlModel internal constructor(nativePtr: NativePtr<IndoorControlModel>) : NativeObject(nativePtr) {
    constructor(map: Map) : this(_constructor(map))

    val levelNamesChannel: StatefulChannel<List<String>>
        get() = _levelNamesChannel()

    val activeLevelIndexChannel: StatefulChannel<Long?>
        get() = _activeLevelIndexChannel()

    val activeLevelIndex: Long?
        get() = _activeLevelIndex()

    var markedLevels: Set<LevelId>
        get() = _markedLevels()
        set(value) = _setMarkedLevels(value)

    external fun setActiveLevelIndex(index: Long)

    external fun isLevelMarked(index: Int): Boolean

    private external fun _levelNamesChannel(): StatefulChannel<List<String>>

    private external fun _activeLevelIndexChannel(): StatefulChannel<Long?>

    private external fun _activeLevelIndex(): Long?

    private external fun _markedLevels(): Set<LevelId>

    private external fun _setMarkedLevels(levels: Set<LevelId>)

    internal companion object {
        @JvmStatic private external fun _constructor(map: Map): NativePtr<IndoorControlModel>
    }
}

/* Модель кнопки парковок: показ парковок на карте */
class ParkingControlModel internal constructor(nativePtr: NativePtr<ParkingControlModel>) : NativeObject(nativePtr) {
    constructor(map: Map) : this(_constructor(map))

    external fun isEnabledChannel(): StatefulChannel<Boolean>

    external fun toggleParkingsVisibility()

    internal companion object {
        @JvmStatic private external fun _constructor(map: Map): NativePtr<ParkingControlModel>
    }
}

/*
 * Kotlin wrapper over a native object that holds the logic behind the my-location button. The
 * secondary constructor asks native code for a pointer bound to a map, and every property getter
 * calls a native function on each read without caching. Each state (enabled, follow state,
 * location quality) is exposed twice: as a channel to subscribe to and as a current snapshot.
 * onClicked passes button presses to native code.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.StatefulChannel

/**
 * Модель контрола 'Показать моё местоположение', содержит логику для перемещения к местоположению и
 * отображения состояния получения координат.
 */
internal class MyLocationControlModel internal constructor(nativePtr: NativePtr<ru.alneria.sdk.map.MyLocationControlModel>) : ru.alneria.sdk.NativeObject(nativePtr) {
    internal companion object {
        @JvmStatic
        private external fun _constructor(map: ru.alneria.sdk.map.Map): NativePtr<ru.alneria.sdk.map.MyLocationControlModel>
    }

    /**
     * Builds the native object for the given map through _constructor and hands the pointer to the
     * primary constructor.
     */
    constructor(map: ru.alneria.sdk.map.Map) : this(MyLocationControlModel._constructor(map))

    private external fun _isEnabledChannel(): StatefulChannel<Boolean>

    private external fun _isEnabled(): Boolean

    /**
     * Each read makes a new native call, so a caller that subscribes once should keep the
     * connection it gets, as MyLocationControl does.
     */
    val isEnabledChannel: StatefulChannel<Boolean>
        /**
         * Канал для получения событий при изменении состояния доступности слоя положения.
         */
        get() = this._isEnabledChannel()

    val isEnabled: Boolean
        /**
         * Признак доступности локации на устройстве.
         */
        get() = this._isEnabled()

    private external fun _followStateChannel(): StatefulChannel<ru.alneria.sdk.map.CameraFollowState>

    private external fun _followState(): ru.alneria.sdk.map.CameraFollowState

    val followStateChannel: StatefulChannel<ru.alneria.sdk.map.CameraFollowState>
        /**
         * Канал для получения событий при изменении состояния камеры.
         */
        get() = this._followStateChannel()

    /**
     * Snapshot of followStateChannel; MyLocationControl treats every value except
     * CameraFollowState.OFF as following.
     */
    val followState: ru.alneria.sdk.map.CameraFollowState
        /**
         * Текущее состояние слежения камеры.
         */
        get() = this._followState()

    private external fun _locationQualityChannel(): StatefulChannel<ru.alneria.sdk.map.LocationQuality>

    private external fun _locationQuality(): ru.alneria.sdk.map.LocationQuality

    /**
     * Nothing in MyLocationControl subscribes to this channel; it is exposed only for other
     * callers.
     */
    val locationQualityChannel: StatefulChannel<ru.alneria.sdk.map.LocationQuality>
        /**
         * Канал для получения событий при изменении качества местоположения.
         */
        get() = this._locationQualityChannel()

    val locationQuality: ru.alneria.sdk.map.LocationQuality
        /**
         * Признак качества местоположения.
         */
        get() = this._locationQuality()

    /**
     * Обработать нажатие на кнопку.
     */
    external fun onClicked()
}

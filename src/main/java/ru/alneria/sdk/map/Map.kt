/*
 * Wraps a native map object through the pointer held by NativeObject, and every property here
 * forwards its get and set to a private external function. No state lives on the Kotlin side, so
 * each read asks native code again. Most observable settings come in pairs: a StatefulChannel for
 * following changes and a plain property for the current value. The public external methods add
 * and remove sources, query what is drawn under a screen point, forward events and take snapshots.
 * The constructor is internal, so outside code obtains a Map from a controller or a builder.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Channel
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.ScreenDistance
import ru.alneria.sdk.ScreenPoint
import ru.alneria.sdk.StatefulChannel

/**
 * The only state is the native pointer passed to NativeObject; all behaviour below is implemented
 * natively.
 */
public class Map internal constructor(
    nativePtr: Long,
) : NativeObject(nativePtr) {

    /**
     * This companion is empty, but its presence lets other code declare extension functions on
     * Map.Companion.
     */
    public companion object

    private external fun _attributes(): Attributes

    private external fun _camera(): Camera

    private external fun _indoorManager(): IndoorManager

    private external fun _id(): MapId

    /**
     * This channel and _dataLoadingState form a pair: subscribe through the channel, or read the
     * value once through the plain getter.
     */
    private external fun _dataLoadingStateChannel(): StatefulChannel<MapDataLoadingState>

    private external fun _dataLoadingState(): MapDataLoadingState

    private external fun _styleChannel(): StatefulChannel<Style>

    private external fun _setStyle(style: Style)

    private external fun _style(): Style

    private external fun _fontIconSizeMultiplierChannel(): StatefulChannel<kotlin.Float>

    private external fun _setFontIconSizeMultiplier(fontIconSizeMultiplier: Float)

    private external fun _fontIconSizeMultiplier(): Float

    private external fun _getSources(): List<Source>

    /**
     * This is a plain Channel rather than a StatefulChannel, so it has no current-value getter; it
     * only delivers values as they are emitted.
     */
    private external fun _needRedraw(): Channel<kotlin.Boolean>

    private external fun _interactiveChannel(): StatefulChannel<kotlin.Boolean>

    private external fun _setInteractive(interactive: Boolean)

    private external fun _interactive(): Boolean

    private external fun _mapVisibilityState(): MapVisibilityState

    private external fun _setMapVisibilityState(mapVisibilityState: MapVisibilityState)

    private external fun _mapVisibilityStateChannel(): StatefulChannel<MapVisibilityState>

    /**
     * Appearance has a getter and setter but no channel of its own; only the theme has a channel,
     * and the theme is read-only.
     */
    private external fun _setAppearance(appearance: MapAppearance)

    private external fun _hideCopyrightChannel(): StatefulChannel<Boolean>

    private external fun _hideCopyright(): Boolean

    private external fun _productType(): ProductType

    private external fun _productTypeChannel(): StatefulChannel<ProductType>

    private external fun _graphicsPresetHintChannel(): StatefulChannel<GraphicsPreset>

    private external fun _graphicsPresetHint(): GraphicsPreset

    private external fun _graphicsPresetChannel(): StatefulChannel<GraphicsPreset>

    private external fun _graphicsPreset(): GraphicsPreset

    /**
     * The setter takes a nullable preset, while _graphicsPreset is declared to return a non-null
     * one. The graphicsPreset property therefore accepts null on write but is typed as nullable on
     * read as well.
     */
    private external fun _setGraphicsPreset(graphicsPreset: GraphicsPreset?)

    private external fun _universeDrawingModeChannel(): StatefulChannel<UniverseDrawingMode>

    private external fun _universeDrawingMode(): UniverseDrawingMode

    private external fun _setUniverseDrawingMode(universeDrawingMode: UniverseDrawingMode)

    private external fun _themeChannel(): StatefulChannel<MapTheme>

    private external fun _theme(): MapTheme

    private external fun _appearance(): MapAppearance

    /**
     * Добавляет источник на карту.
     *
     * @param source Источник, см. [ru.alneria.sdk.map.Source].
     */
    external fun addSource(source: Source)

    /**
     * Возвращает документ или изображение по координатам на карте.
     *
     * @param centerPoint Точка, документ/изображение в которой нужно получить.
     * @param radius Радиус охвата.
     * @return [ru.alneria.sdk.Future], который отдает список из все найденых документов и изображений.
     */
    external fun getRenderedObjects(centerPoint: ScreenPoint, radius: ScreenDistance = ScreenDistance(1.0f)): Future<List<RenderedObjectInfo>>

    /**
     * Возвращает объект, отрисованный в заданной области карты.
     *
     * @param centerPoint Точка, объект в которой нужно получить.
     * @param radius Радиус охвата.
     */
    external fun `$getMapObject`(centerPoint: ScreenPoint, radius: ScreenDistance): Future<RenderedObjectInfo>

    /**
     * Позволяет получить [Attributes] для подслоя, имя которого указано в [sublayerName].
     *
     * Атрибуты будут соответствовать подслою в том состоянии, в котором он находится в данный момент.
     * Если после получения [Attributes] изменить состояние подслоя, то данный элемент больше
     * не будет отражать состояние подслоя. Для получения [Attributes], соответствующего текущему состоянию,
     * необходимо снова вызвать метод [sublayerAttributes()].
     *
     * @param sublayerName Название подслоя.
     * @return Аттрибуты, см. [ru.alneria.sdk.map.Attributes].
     */
    external fun sublayerAttributes(sublayerName: kotlin.String): Attributes

    /**
     * Убирает заданный источник с карты.
     *
     * @param source Источник, см. [ru.alneria.sdk.map.Source].
     */
    external fun removeSource(source: Source)

    /**
     * Обработка событий, произошедших на карте.
     *
     * @param event События, см. [ru.alneria.sdk.map.Event].
     */
    external fun `$processEvent`(event: Event)

    /*
     * Задает индикатор светлой или темной темы.
     *
     * @param isDarkMode Включена ли темная тема платформы.
     */
    external fun `$setIsPlatformDarkMode`(isDarkMode: kotlin.Boolean)

    /*
     * Делает скриншот карты.
     *
     * @param copyrightAlign Аттрибуты для размещения копирайтов, см. [ru.alneria.sdk.map.Alignment].
     */
    external fun `$takeSnapshot`(copyrightAlign: Alignment): ImageData

    /*
     * Устанавливает системный множитель размера шрифтовых иконок.
     *
     * @param multiplier Множитель размера иконок пользовательского интерфейса.
     */
    external fun `$setSystemFontIconSizeMultiplier`(multiplier: kotlin.Float)

    /*
     * Сбрасывает множитель размера шрифтовых иконок.
     */
    external fun resetFontIconSizeMultiplier()

    /**
     * None of these properties caches anything: each access calls its external function again, so
     * two reads may differ if native state changed in between.
     */
    val id : MapId
        get() = _id()

    val camera : Camera
        get() = _camera()

    val indoorManager : IndoorManager
        get() = _indoorManager()

    val dataLoadingStateChannel : StatefulChannel<MapDataLoadingState>
        get() = _dataLoadingStateChannel()

    val dataLoadingState : MapDataLoadingState
        get() = _dataLoadingState()

    val styleChannel : StatefulChannel<Style>
        get() = _styleChannel()

    var style : Style
        get() = _style()
        set(value) = _setStyle(value)

    val fontIconSizeMultiplierChannel : StatefulChannel<kotlin.Float>
        get() = _fontIconSizeMultiplierChannel()

    /**
     * This user multiplier is separate from the system one set through
     * $setSystemFontIconSizeMultiplier. resetFontIconSizeMultiplier is the only way to reset it,
     * because the setter takes a non-null Float.
     */
    var fontIconSizeMultiplier : kotlin.Float
        get() = _fontIconSizeMultiplier()
        set(value) = _setFontIconSizeMultiplier(value)

    val sources : List<Source>
        get() = _getSources()

    /**
     * This property is internal, so only code in this module can subscribe to redraw requests.
     */
    internal val needRedraw : Channel<kotlin.Boolean>
        get() = _needRedraw()

    val attributes : Attributes
        get() = _attributes()

    val interactiveChannel : StatefulChannel<kotlin.Boolean>
        get() = _interactiveChannel()

    /**
     * Writing false here is what MapControllerFactory.MiniMap does to every map it creates.
     */
    var interactive : kotlin.Boolean
        get() = _interactive()
        set(value) = _setInteractive(value)

    var mapVisibilityState : MapVisibilityState
        get() = _mapVisibilityState()
        set(value) = _setMapVisibilityState(value)

    val mapVisibilityStateChannel : StatefulChannel<MapVisibilityState>
        get() = _mapVisibilityStateChannel()

    internal val hideCopyrightChannel : StatefulChannel<kotlin.Boolean>
        get() = _hideCopyrightChannel()

    internal val hideCopyright : kotlin.Boolean
        get() = _hideCopyright()

    internal val productTypeChannel : StatefulChannel<ProductType>
        get() = _productTypeChannel()

    internal val productType : ProductType
        get() = _productType()

    /**
     * Предпочтения графики устройства.
     *
     * @return Предпочтения графики устройства, см. [ru.alneria.sdk.map.GraphicsPreset].
     */
    val graphicsPresetHintChannel : StatefulChannel<GraphicsPreset>
        get() = _graphicsPresetHintChannel()

    /**
     * Предпочтения графики устройства.
     *
     * @return Предпочтения графики устройства, см. [ru.alneria.sdk.map.GraphicsPreset].
     */
    val graphicsPresetHint : GraphicsPreset
        get() = _graphicsPresetHint()

    /**
     * Действующие предпочтения графики устройства.
     *
     * @return Действующие предпочтения графики устройства, см. [ru.alneria.sdk.map.GraphicsPreset].
     */
    val graphicsPresetChannel : StatefulChannel<GraphicsPreset>
        get() = _graphicsPresetChannel()

    /**
     * Действующие предпочтения графики устройства.
     *
     * @return Действующие предпочтения графики устройства, см. [ru.alneria.sdk.map.GraphicsPreset].
     */
    var graphicsPreset : GraphicsPreset?
        get() = _graphicsPreset()
        set(value) = _setGraphicsPreset(value)

    /**
     * Отобразить содержимое вне контура
     */
    val universeDrawingModeChannel : StatefulChannel<UniverseDrawingMode>
        get() = _universeDrawingModeChannel()

    /**
     * Отобразить содержимое вне контура
     */
    var universeDrawingMode : UniverseDrawingMode
        get() = _universeDrawingMode()
        set(value) = _setUniverseDrawingMode(value)

    /**
     * Канал темы карты.
     */
    val themeChannel : StatefulChannel<MapTheme>
        get() = _themeChannel()

    /**
     * Текущая тема карты.
     */
    val theme : MapTheme
        get() = _theme()

    /**
     * Внешний вид карты.
     */
    var appearance : MapAppearance
        get() = _appearance()
        set(value) = _setAppearance(value)

    /**
     * Есть ли на карте источник дорожных событий.
     */
    val roadEventSourceExists : kotlin.Boolean
        get() = _roadEventSourceExists()

    private external fun _roadEventSourceExists(): Boolean

    /*
     * Масштабирует карту в scaleFactor раз, оставляя на месте экранную точку (focusX, focusY).
     */
    external fun scaleMap(focusX: Float, focusY: Float, scaleFactor: Float)

    /*
     * Сдвигает карту на расстояние прокрутки в пикселях: содержимое уходит на (-distanceX, -distanceY).
     */
    external fun scrollMap(distanceX: Float, distanceY: Float)

}

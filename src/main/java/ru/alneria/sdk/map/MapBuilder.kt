/*
 * Collects the settings for a new map in a native builder object and then creates the map. Every
 * setter is external and returns a MapBuilder, so calls can be chained before createMap(context)
 * produces a Future of a Map. The public no-argument constructor gets a fresh native pointer from
 * _constructor; the internal one wraps a pointer that already exists. None of the settings are
 * kept in Kotlin fields.
 */
package ru.alneria.sdk.map

import kotlin.jvm.JvmStatic

import ru.alneria.sdk.Color
import ru.alneria.sdk.Context
import ru.alneria.sdk.ContextObserver
import ru.alneria.sdk.File
import ru.alneria.sdk.Future
import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.ScreenSize

public class MapBuilder : NativeObject {

    /**
     * Wraps an existing native builder; only code in this module can call it.
     */
    internal constructor(nativePtr: Long) :
        super(nativePtr)

    /**
     * Allocates a native builder and passes its pointer to the internal constructor.
     */
    public constructor() :
        this(_constructor())

    public companion object {

        // Being static, this can run before any MapBuilder exists, which the public constructor
        // needs.
        @JvmStatic
        private external fun _constructor(): Long
    }

    /**
     * Устанавливает атрибуты в соответствии с набором пар (ключ, значение).
     * @param values Атрибуты. Описаны в виде (ключ, значение).
     */
    public external fun setAttributes(values: kotlin.collections.Map<String, AttributeValue>): MapBuilder

    /**
     * Sets one attribute by name; setAttributes takes a whole map of name-value pairs in one call.
     */
    public external fun setAttribute(name: String, value: AttributeValue): MapBuilder

    /**
     * Устанавливает стартовое положение камеры.
     *
     * @param position Значение пространственного положения камеры.
     */
    public external fun setPosition(position: CameraPosition): MapBuilder

    /**
     * Добавление источника при создании объекта.
     *
     * @param source Источник для добавления на карту.
     * @return [ru.alneria.sdk.map.MapBuilder], см. [ru.alneria.sdk.map.MapBuilder].
     */
    public external fun addSource(source: Source): MapBuilder

    /**
     * Устанавливает поведение камеры.
     *
     * @param behaviour Поведение камеры, см. [ru.alneria.sdk.map.CameraBehaviour].
     */
    public external fun setBehaviour(behaviour: CameraBehaviour): MapBuilder

    /**
     * Устанавливает наблюдатель контекста.
     *
     * @param contextObserver Наблюдатель контекста, см. [ru.alneria.sdk.ContextObserver].
     * @return [ru.alneria.sdk.map.MapBuilder], см. [ru.alneria.sdk.map.MapBuilder].
     */
    public external fun setContextObserver(contextObserver: ContextObserver): MapBuilder

    /**
     * Определяет PPI экрана. Единицы измерения DevicePpi - Pixel per inch.
     *
     * @param devicePpi Определение PPI экрана.
     * @return [ru.alneria.sdk.map.MapBuilder], см. [ru.alneria.sdk.map.MapBuilder].
     */
    public external fun setDevicePpi(devicePpi: DevicePpi, deviceDensity: DeviceDensity?): MapBuilder

    /**
     * Like the other setters, this returns a MapBuilder so it can be chained.
     */
    public external fun setFollowController(followController: FollowController): MapBuilder

    /**
     * Устанавливает размер создаваемой карты.
     *
     * @param size Размер, см. [ru.alneria.sdk.ScreenSize].
     * @return [ru.alneria.sdk.map.MapBuilder], см. [ru.alneria.sdk.map.MapBuilder].
     */
    public external fun setSize(size: ScreenSize): MapBuilder

    /**
     * Возвращает [ru.alneria.sdk.Future], из которого в дальнейшем можно получить объект [ru.alneria.sdk.map.Map].
     *
     * @param context Контекст.
     * @return [ru.alneria.sdk.Future], из которого в дальнейшем можно получить объект [ru.alneria.sdk.map.Map],
     * см. [ru.alneria.sdk.map.Map].
     */
    public external fun createMap(context: Context): Future<Map>

    /**
     * One overload takes a ready Style object; the other takes an SDK Context and a File to load
     * the style from.
     */
    public external fun setStyle(style: Style): MapBuilder

    public external fun setStyle(context: Context, file: File): MapBuilder

    /**
     * Устанавливает фон карты.
     *
     * @param color Задает цвет отображения нарисованной карты.
     * @return [ru.alneria.sdk.map.MapBuilder], см. [ru.alneria.sdk.map.MapBuilder].
     */
    public external fun setBackgroundColor(color: Color): MapBuilder

    /**
     * Функция управления внешним видом карты
     *
     * @param mapAppearance Внешний вид карты.
     * @return [ru.alneria.sdk.map.MapBuilder], см. [ru.alneria.sdk.map.MapBuilder].
     */
    public external fun setMapAppearance(mapAppearance: MapAppearance): MapBuilder

    /**
     * Устанавливает стартовое положение камеры.
     *
     * @param positionPoint Точка, к которой смещается фокус камеры.
     */
    public external fun setPositionPoint(positionPoint: CameraPositionPoint): MapBuilder

    /**
     * Предпочтения графики устройства.
     *
     * @param graphicPreset Значение GraphicsPreset.
     */
    public external fun setGraphicsPreset(graphicPreset: GraphicsPreset): MapBuilder

    /**
     * This system multiplier and the user multiplier below mirror Map's
     * $setSystemFontIconSizeMultiplier and fontIconSizeMultiplier.
     */
    public external fun setSystemFontIconSizeMultiplier(fontIconSizeMultiplier: Float): MapBuilder

    public external fun setFontIconSizeMultiplier(fontIconSizeMultiplier: Float): MapBuilder

    /**
     * This sets the zoom limits as part of the build settings, before the map is created.
     */
    public external fun setZoomRestrictions(zoomRestrictions: CameraZoomRestrictions): MapBuilder

    /**
     * Устанавливает стартовое состояние видимости карты
     * (показана или нет до первой отрисовки [RenderedState]).
     *
     * @param state состояние видимости карты (показана или нет до первой отрисовки [RenderedState])
     */
    public external fun setVisibilityState(state: MapVisibilityState): MapBuilder
}

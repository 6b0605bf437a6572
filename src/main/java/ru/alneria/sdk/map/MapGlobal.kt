/*
 * Top-level native functions for map themes and appearances, camera position fitting, conversion
 * between style and projection zoom, route geometry and GeoJSON parsing. The file-level JvmName
 * annotation places them in a JVM class named MapGlobal, so Java callers reach them as static
 * members of MapGlobal. Each body runs natively, and the Kotlin defaults of null on the optional
 * calcPosition and zoomOutToFit parameters just let callers leave those arguments out.
 * calcPosition and zoomOutToFit each come in two overloads, one taking a list of SimpleMapObject
 * and one taking a Geometry.
 */
@file:JvmName("MapGlobal")
package ru.alneria.sdk.map

import ru.alneria.sdk.ScreenSize
import ru.alneria.sdk.coordinates.Bearing
import ru.alneria.sdk.coordinates.Latitude
import ru.alneria.sdk.geometry.Geometry
import ru.alneria.sdk.routing.GeoPointRouteAttribute

/**
 * Возвращает тему карты по умолчанию.
 */
external fun `$defaultTheme`(): MapTheme

/**
 * Возвращает тёмную тему карты по умолчанию.
 */
external fun `$defaultDarkTheme`(): MapTheme

/**
 * Создаёт объект условий фильтрации дорожных событий с заданными фильтрами.
 * @param roadEventFilterData объект, содержащий данные для установки фильтров по дорожным событиям.
 */
external fun `$passRoadEventFilterData`(roadEventFilterData: RoadEventFilterData): RoadEventFilterData

/**
 * Возвращает изменения текущей позиции для охвата заданных объектов карты.
 * @param camera - камера, для которой рассчитывается позиция.
 * @param objects - Список объектов для рассчета новой позиции.
 */
external fun calcPosition(
    camera: BaseCamera,
    objects: List<SimpleMapObject>,
    styleZoomToTiltRelation: StyleZoomToTiltRelation? = null,
    screenArea: Padding? = null,
    tilt: Tilt? = null,
    bearing: Bearing? = null,
    size: ScreenSize? = null
): CameraPosition

/**
 * Возвращает изменения текущей позиции для охвата заданных объектов карты.
 * @param camera - камера, для которой рассчитывается позиция.
 * @param geometry - геометрия для расчета новой позиции.
 */
external fun calcPosition(
    camera: BaseCamera,
    geometry: Geometry,
    styleZoomToTiltRelation: StyleZoomToTiltRelation? = null,
    screenArea: Padding? = null,
    tilt: Tilt? = null,
    bearing: Bearing? = null,
    size: ScreenSize? = null
): CameraPosition

/**
 * Возвращает изменения текущей области видимости для отображения заданных объектов карты.
 */
external fun zoomOutToFit(
    camera: BaseCamera,
    objects: List<SimpleMapObject>,
    styleZoomToTiltRelation: StyleZoomToTiltRelation? = null,
    size: ScreenSize? = null
): CameraPosition

/**
 * Возвращает изменения текущей области видимости для отображения заданных объектов карты.
 */
external fun zoomOutToFit(
    camera: BaseCamera,
    geometry: Geometry,
    styleZoomToTiltRelation: StyleZoomToTiltRelation? = null,
    size: ScreenSize? = null
): CameraPosition

/**
 * возвращает зум логической карты, которая аналогична зуму проекционной карты.
 */
external fun projectionZToStyleZ(projectionZ: Zoom, latitude: Latitude): StyleZoom

/**
 * возвращает зум проекционной карты из зума стиля.
 */
external fun styleZToProjectionZ(styleZ: StyleZoom, latitude: Latitude): Zoom

/**
 * возвращает внешность карты по умолчанию.
 */
external fun `$defaultAppearance`(): MapAppearance

/**
 * возвращает инвертированную внешность карты по умолчанию.
 */
external fun `$defaultAppearanceInverted`(): MapAppearance

/**
 * возвращает эффективную тему на основе выбранной внешности и тёмного режима ОС.
 */
external fun `$effectiveTheme`(
    appearance: MapAppearance,
    isPlatformDarkMode: Boolean
): MapTheme

/**
 * Возвращает геометрии, охватывающие секции маршрута.
 * @param routeGeometry геометрия маршрута.
 */
external fun getRouteEnclosingRects(
    routeGeometry: GeoPointRouteAttribute,
    options: RouteEnclosingRectsOptions
): List<Geometry>

/**
 * Десериализует Geo JSON данные и возвращает массив MapObject.
 */
external fun parseGeoJson(geoJsonData: String): List<GeometryMapObject>

/**
 * Десериализует Geo JSON данные из файла и возвращает массив MapObject.
 */
external fun parseGeoJsonFile(fsPath: String): List<GeometryMapObject>

/**
 * Создаёт геометрию, соответствующую маршруту.
 * @param geometry геометрия маршрута.
 * @return геометрия маршрута.
 */
external fun toMapGeometry(geometry: GeoPointRouteAttribute): Geometry

/**
 * The result can be passed as the optional styleZoomToTiltRelation argument of calcPosition and
 * zoomOutToFit.
 */
external fun createDefaultStyleZoomToTiltRelation(): StyleZoomToTiltRelation

/**
 * The type is fully qualified because this package declares its own Map class. Because the points
 * are map keys, each StyleZoom can carry only one Tilt.
 */
external fun createStyleZoomToTiltRelation(points: kotlin.collections.Map<StyleZoom, Tilt>): StyleZoomToTiltRelation

/**
 * Returns the same StyleZoomToTiltRelation type, so it fits the same parameters as the other two
 * factory functions.
 */
external fun createDefaultMaxTiltRestriction(): StyleZoomToTiltRelation

/*
 * Wraps a native route object by passing its pointer to NativeObject, and exposes each route
 * attribute through a public getter that forwards to a private external function of the same name
 * with an underscore prefix. Nothing is cached or computed on the Kotlin side: every getter call
 * goes into native code and returns the object that code builds. The getters are independent and
 * can be called in any order.
 */
package ru.alneria.sdk.routing

import ru.alneria.sdk.NativeObject

/**
 * Объект маршрут.
 */
public class Route(nativePtr: Long) : NativeObject(nativePtr) {
    /**
     * The empty companion object lets other code add extension functions on Route.Companion.
     */
    public companion object

    /** Геометрия маршрута. Содержит только точки отображаемого пути. */
    public fun getGeometry(): GeoPointRouteAttribute = _geometry()

    /**
     * An external function has its body in a native library. That library must be loaded before
     * the first call, or the JVM throws UnsatisfiedLinkError.
     */
    private external fun _geometry(): GeoPointRouteAttribute

    /** Инструкция к совершению маневра. Ссылается на сегмент и сами маневры. */
    public fun getInstructions(): InstructionRouteAttribute = _instructions()

    private external fun _instructions(): InstructionRouteAttribute

    /** Начало и конец участков между точками. Не несет геометрии. */
    public fun getIntermediatePoints(): GeoPointRouteAttribute = _intermediatePoints()

    /**
     * Returns the same GeoPointRouteAttribute type as _geometry. The two differ only in which
     * native function fills them, so callers tell them apart by the getter they use.
     */
    private external fun _intermediatePoints(): GeoPointRouteAttribute

    /** Набор высот уходов-подъемов отображаемого пути. */
    public fun getAltitudes(): DoubleRouteAttribute = _altitudes()

    private external fun _altitudes(): DoubleRouteAttribute

    /** Плохие дороги. */
    public fun getBadRoads(): BoolRouteLongAttribute = _badRoads()

    /**
     * Bad roads, tolls, truck data, truck and vehicle restricted areas, bicycle lanes and
     * immersive data all share BoolRouteLongAttribute, so the type alone does not say which
     * attribute a value came from.
     */
    private external fun _badRoads(): BoolRouteLongAttribute

    /** Наличие препятствий */
    public fun getObstacles(): ObstacleInfoRouteAttribute = _obstacles()

    private external fun _obstacles(): ObstacleInfoRouteAttribute

    /** Названия дорог */
    public fun getRoadNames(): StringRouteLongAttribute = _roadNames()

    /**
     * Road names use StringRouteLongAttribute, while traffic lights below use
     * StringRouteAttribute, so the two cannot be handled by the same code path without conversion.
     */
    private external fun _roadNames(): StringRouteLongAttribute

    /** Название поселений */
    public fun getSettlements(): SettlementRouteLongAttribute = _settlements()

    private external fun _settlements(): SettlementRouteLongAttribute

    /** Типы транспорта в сегментах */
    public fun getTransportTypes(): TransportTypeRouteLongAttribute = _transportTypes()

    private external fun _transportTypes(): TransportTypeRouteLongAttribute

    /** Границы изменения типов переездов */
    public fun getCrossingTypes(): CrossingTypeRouteLongAttribute = _crossingTypes()

    private external fun _crossingTypes(): CrossingTypeRouteLongAttribute

    /** Информация для платных дорог */
    public fun getTollPaymentPointInfos(): RouteTollPaymentPointInfoRouteAttribute = _tollPaymentPointInfos()

    private external fun _tollPaymentPointInfos(): RouteTollPaymentPointInfoRouteAttribute

    /** Информация о камерах */
    public fun getCameras(): CameraRouteAttribute = _cameras()

    private external fun _cameras(): CameraRouteAttribute

    /** Ширина проезжей части */
    public fun getCarriagewaysWidth(): DoubleRouteLongAttribute = _carriagewaysWidth()

    /**
     * Carriageway width comes as a DoubleRouteLongAttribute, while speed limits use
     * FloatRouteLongAttribute, so the two values have different precision.
     */
    private external fun _carriagewaysWidth(): DoubleRouteLongAttribute

    /** Номера ответвлений для съездов */
    public fun getExitSigns(): RouteExitSignRouteAttribute = _exitSigns()

    private external fun _exitSigns(): RouteExitSignRouteAttribute

    /** Лежачие полицейские */
    public fun getHumps(): VoidRouteAttribute = _humps()

    /**
     * Humps use VoidRouteAttribute, the only attribute here with that type.
     */
    private external fun _humps(): VoidRouteAttribute

    /** Дополнительные данные для прохождения перекрестков */
    public fun getLanes(): LaneSignRouteLongAttribute = _lanes()

    private external fun _lanes(): LaneSignRouteLongAttribute

    /** Информация об уровнях модели. */
    public fun getLevels(): RouteLevelInfoRouteLongAttribute = _levels()

    private external fun _levels(): RouteLevelInfoRouteLongAttribute

    /** Информация об ограничениях скорости */
    public fun getMaxSpeedLimits(): FloatRouteLongAttribute = _maxSpeedLimits()

    private external fun _maxSpeedLimits(): FloatRouteLongAttribute

    /** Дорожные правила */
    public fun getRoadRules(): RoadRuleRouteLongAttribute = _roadRules()

    private external fun _roadRules(): RoadRuleRouteLongAttribute

    /** Подтипы дорог */
    public fun getRoadSubtypes(): RoadSubtypeRouteLongAttribute = _roadSubtypes()

    /**
     * The returned attribute type is specific to road subtypes and is separate from the road type
     * and road surface attributes read by the neighbouring getters.
     */
    private external fun _roadSubtypes(): RoadSubtypeRouteLongAttribute

    /** Типы покрытий дороги */
    public fun getRoadSurfaces(): RoadSurfaceRouteLongAttribute = _roadSurfaces()

    private external fun _roadSurfaces(): RoadSurfaceRouteLongAttribute

    /** Типы дорог */
    public fun getRoadTypes(): RoadTypeRouteLongAttribute = _roadTypes()

    private external fun _roadTypes(): RoadTypeRouteLongAttribute

    /** Платные дороги в сегментах */
    public fun getTolls(): BoolRouteLongAttribute = _tolls()

    private external fun _tolls(): BoolRouteLongAttribute

    /** Нужно ли учитывать грузовые данные */
    public fun getTruckData(): BoolRouteLongAttribute = _truckData()

    /**
     * Each call makes a new native request, so a caller that reads the same attribute in a loop
     * should keep the result rather than call the getter again.
     */
    private external fun _truckData(): BoolRouteLongAttribute

    /** Идентификаторы грузовых зон */
    public fun getTruckPassZoneIds(): TruckPassZoneIdRouteLongAttribute = _truckPassZoneIds()

    private external fun _truckPassZoneIds(): TruckPassZoneIdRouteLongAttribute

    /** Ограничения для грузовых автомобилей */
    public fun getTruckRestrictedAreas(): BoolRouteLongAttribute = _truckRestrictedAreas()

    private external fun _truckRestrictedAreas(): BoolRouteLongAttribute

    /** Ограничения для всех автомобилей */
    public fun getVehicleRestrictedAreas(): BoolRouteLongAttribute = _vehicleRestrictedAreas()

    private external fun _vehicleRestrictedAreas(): BoolRouteLongAttribute

    /** Велосипедные полосы */
    public fun getBicycleLanes(): BoolRouteLongAttribute = _bicycleLanes()

    private external fun _bicycleLanes(): BoolRouteLongAttribute

    /** Светофоры */
    public fun getTrafficLights(): StringRouteAttribute = _trafficLights()

    /**
     * Traffic lights are the only string attribute of the RouteAttribute kind rather than the
     * RouteLongAttribute kind.
     */
    private external fun _trafficLights(): StringRouteAttribute

    /** Наличие данных Immersive в сегментах. */
    public fun getImmersiveData(): BoolRouteLongAttribute = _immersiveData()

    private external fun _immersiveData(): BoolRouteLongAttribute

    /** Высоты Immersive в сегментах. */
    public fun getImmersiveHeights(): RouteImmersiveHeightsRouteLongAttribute = _immersiveHeights()

    /**
     * Immersive heights have their own attribute type, separate from the boolean presence flags
     * that _immersiveData returns.
     */
    private external fun _immersiveHeights(): RouteImmersiveHeightsRouteLongAttribute

    /** Трансферы общественного транспорта. */
    public fun getPublicTransportTransfers(): PublicTransportTransferRouteLongAttribute = _publicTransportTransfers()

    /**
     * Public transport transfers are the last attribute the wrapper exposes, and like the others
     * they are fetched from native code on every call.
     */
    private external fun _publicTransportTransfers(): PublicTransportTransferRouteLongAttribute
}

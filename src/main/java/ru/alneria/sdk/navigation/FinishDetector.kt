/*
 * Exposes the tuning limits of a finish-detection corridor as Kotlin properties, each getter and
 * setter calling a private external function on the wrapped pointer, so nothing is cached in
 * Kotlin and every read returns the current native value. The limits come as soft and hard pairs,
 * one pair plain and one for vehicles, plus a straight-line limit.
 */
package ru.alneria.sdk.navigation

import ru.alneria.sdk.NativeObject
import ru.alneria.sdk.routing.RouteDistance

/**
 * Коридор на маршруте, используемый в алгоритме автоматического определения прибытия на конечную точку маршрута.
 */
public class FinishDetector internal constructor(nativePtr: Long) : NativeObject(nativePtr) {

    /**
     * Each read calls _softLimitMeters and each write calls _setSoftLimitMeters; the three
     * RouteDistance properties below follow the same pattern.
     */
    public var softLimitMeters: RouteDistance
        get() = _softLimitMeters()
        set(value) = _setSoftLimitMeters(value)

    public var hardLimitMeters: RouteDistance
        get() = _hardLimitMeters()
        set(value) = _setHardLimitMeters(value)

    public var vehicleSoftLimitMeters: RouteDistance
        get() = _vehicleSoftLimitMeters()
        set(value) = _setVehicleSoftLimitMeters(value)

    public var vehicleHardLimitMeters: RouteDistance
        get() = _vehicleHardLimitMeters()
        set(value) = _setVehicleHardLimitMeters(value)

    /**
     * Unlike the other four limits, this one is a raw Double rather than a RouteDistance.
     */
    public var distanceToFinishInStraightLineLimitMeters: Double
        get() = _distanceToFinishInStraightLineLimitMeters()
        set(value) = _setDistanceToFinishInStraightLineLimitMeters(value)

    private external fun _softLimitMeters(): RouteDistance

    private external fun _setSoftLimitMeters(limit: RouteDistance)

    private external fun _hardLimitMeters(): RouteDistance

    private external fun _setHardLimitMeters(limit: RouteDistance)

    private external fun _vehicleSoftLimitMeters(): RouteDistance

    private external fun _setVehicleSoftLimitMeters(limit: RouteDistance)

    private external fun _vehicleHardLimitMeters(): RouteDistance

    private external fun _setVehicleHardLimitMeters(limit: RouteDistance)

    private external fun _distanceToFinishInStraightLineLimitMeters(): Double

    private external fun _setDistanceToFinishInStraightLineLimitMeters(limit: Double)

    public companion object
}

/*
 * Holds exactly one of eight kinds of route search options as a tagged union: each public
 * constructor stores its argument in value and records a fixed variant number in index. Callers
 * either dispatch over all kinds with match, or test for and extract one kind with the isX and asX
 * pairs, which all read the same index. Equality and hashing combine the index with the stored
 * value, so the variant number is part of an instance's identity.
 */
package ru.alneria.sdk.routing

/**
 * Настройки поиска маршрута.
 */
class RouteSearchOptions private constructor(
    val value: Any?,
    // Номер варианта, хранящегося в value.
    private val index: Byte
) {

    /**
     * Each constructor fixes the variant number for its type, from 0 for bicycle to 7 for truck;
     * match, the getters, equals and hashCode all rely on these exact numbers.
     */
    constructor(bicycle: BicycleRouteSearchOptions) : this(bicycle, 0)

    constructor(car: CarRouteSearchOptions) : this(car, 1)

    constructor(motorcycle: MotorcycleRouteSearchOptions) : this(motorcycle, 2)

    constructor(pedestrian: PedestrianRouteSearchOptions) : this(pedestrian, 3)

    constructor(publicTransport: PublicTransportRouteSearchOptions) : this(
        publicTransport, 4
    )

    constructor(scooter: ScooterRouteSearchOptions) : this(scooter, 5)

    constructor(taxi: TaxiRouteSearchOptions) : this(taxi, 6)

    constructor(truck: TruckRouteSearchOptions) : this(truck, 7)

    fun <T> match(
        bicycle: (BicycleRouteSearchOptions) -> T,
        car: (CarRouteSearchOptions) -> T,
        motorcycle: (MotorcycleRouteSearchOptions) -> T,
        pedestrian: (PedestrianRouteSearchOptions) -> T,
        publicTransport: (PublicTransportRouteSearchOptions) -> T,
        scooter: (ScooterRouteSearchOptions) -> T,
        taxi: (TaxiRouteSearchOptions) -> T,
        truck: (TruckRouteSearchOptions) -> T
    ): T {
        // Calls only the lambda for the stored variant, after casting value to that variant's
        // type; for example, an instance built from CarRouteSearchOptions has index 1 and runs
        // only car, while any index outside 0..7 throws, though the public constructors set no
        // such index.
        return when (index.toInt()) {

            0 -> bicycle(value as BicycleRouteSearchOptions)

            1 -> car(value as CarRouteSearchOptions)

            2 -> motorcycle(value as MotorcycleRouteSearchOptions)

            3 -> pedestrian(value as PedestrianRouteSearchOptions)

            4 -> publicTransport(value as PublicTransportRouteSearchOptions)

            5 -> scooter(value as ScooterRouteSearchOptions)

            6 -> taxi(value as TaxiRouteSearchOptions)

            7 -> truck(value as TruckRouteSearchOptions)

            else -> throw RuntimeException("Invalid variant index")
        }
    }

    /**
     * Each isX compares index with its variant number, and the matching asX returns value cast to
     * that type, or null when another variant is stored.
     */
    val isBicycle: Boolean get() = index == 0.toByte()

    val asBicycle: BicycleRouteSearchOptions?
        get() = if (index == 0.toByte()) value as BicycleRouteSearchOptions? else null

    val isCar: Boolean get() = index == 1.toByte()

    val asCar: CarRouteSearchOptions?
        get() = if (index == 1.toByte()) value as CarRouteSearchOptions? else null

    val isMotorcycle: Boolean get() = index == 2.toByte()

    val asMotorcycle: MotorcycleRouteSearchOptions?
        get() = if (index == 2.toByte()) value as MotorcycleRouteSearchOptions? else null

    val isPedestrian: Boolean get() = index == 3.toByte()

    val asPedestrian: PedestrianRouteSearchOptions?
        get() = if (index == 3.toByte()) value as PedestrianRouteSearchOptions? else null

    val isPublicTransport: Boolean get() = index == 4.toByte()

    val asPublicTransport: PublicTransportRouteSearchOptions?
        get() = if (index == 4.toByte()) value as PublicTransportRouteSearchOptions? else null

    val isScooter: Boolean get() = index == 5.toByte()

    val asScooter: ScooterRouteSearchOptions?
        get() = if (index == 5.toByte()) value as ScooterRouteSearchOptions? else null

    val isTaxi: Boolean get() = index == 6.toByte()

    val asTaxi: TaxiRouteSearchOptions?
        get() = if (index == 6.toByte()) value as TaxiRouteSearchOptions? else null

    val isTruck: Boolean get() = index == 7.toByte()

    val asTruck: TruckRouteSearchOptions?
        get() = if (index == 7.toByte()) value as TruckRouteSearchOptions? else null

    override fun toString() = "RouteSearchOptions($value)"

    /**
     * The Byte index is widened to Int; a car variant (index 1) whose value hashes to 10 yields 1
     * * 31 + 10 = 41.
     */
    override fun hashCode() = index * 31 + (value?.hashCode() ?: 0)

    /**
     * Compares the variant number first and only then the stored values with equals.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is RouteSearchOptions -> false
        index != other.index -> false
        value != other.value -> false
        else -> true
    }

    companion object;
}

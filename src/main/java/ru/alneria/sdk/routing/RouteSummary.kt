/*
 * Tagged union holding exactly one of five kinds of route summary: constructors store the summary
 * in value with a variant number in index, and match, the isX and asX getters, equals and hashCode
 * all branch on that number.
 */
package ru.alneria.sdk.routing

/**
 * Сводная информация по маршруту.
 */
class RouteSummary private constructor(
    val value: Any?,
    // Номер варианта, хранящегося в value.
    private val index: Byte
) {

    /**
     * Variant numbers run from 0 for bicycle to 4 for scooter and belong to this class alone, so
     * scooter is 4 here but 5 in RouteSearchOptions.
     */
    constructor(bicycle: BicycleRouteSummary) : this(bicycle, 0)

    constructor(car: CarRouteSummary) : this(car, 1)

    constructor(motorcycle: MotorcycleRouteSummary) : this(motorcycle, 2)

    constructor(pedestrian: PedestrianRouteSummary) : this(pedestrian, 3)

    constructor(scooter: ScooterRouteSummary) : this(scooter, 4)

    fun <T> match(
        bicycle: (BicycleRouteSummary) -> T,
        car: (CarRouteSummary) -> T,
        motorcycle: (MotorcycleRouteSummary) -> T,
        pedestrian: (PedestrianRouteSummary) -> T,
        scooter: (ScooterRouteSummary) -> T
    ): T {
        // Invokes only the lambda matching index after casting value; any index outside 0..4
        // throws, though the public constructors set no such index.
        return when (index.toInt()) {

            0 -> bicycle(value as BicycleRouteSummary)

            1 -> car(value as CarRouteSummary)

            2 -> motorcycle(value as MotorcycleRouteSummary)

            3 -> pedestrian(value as PedestrianRouteSummary)

            4 -> scooter(value as ScooterRouteSummary)

            else -> throw RuntimeException("Invalid variant index")
        }
    }

    val isBicycle: Boolean get() = index == 0.toByte()

    val asBicycle: BicycleRouteSummary?
        get() = if (index == 0.toByte()) value as BicycleRouteSummary? else null

    val isCar: Boolean get() = index == 1.toByte()

    val asCar: CarRouteSummary?
        get() = if (index == 1.toByte()) value as CarRouteSummary? else null

    val isMotorcycle: Boolean get() = index == 2.toByte()

    val asMotorcycle: MotorcycleRouteSummary?
        get() = if (index == 2.toByte()) value as MotorcycleRouteSummary? else null

    val isPedestrian: Boolean get() = index == 3.toByte()

    val asPedestrian: PedestrianRouteSummary?
        get() = if (index == 3.toByte()) value as PedestrianRouteSummary? else null

    val isScooter: Boolean get() = index == 4.toByte()

    val asScooter: ScooterRouteSummary?
        get() = if (index == 4.toByte()) value as ScooterRouteSummary? else null

    override fun toString() = "RouteSummary($value)"

    /**
     * A pedestrian summary (index 3) whose value hashes to 7 gives 3 * 31 + 7 = 100.
     */
    override fun hashCode() = index * 31 + (value?.hashCode() ?: 0)

    /**
     * Equal only when both the variant number and the stored value match.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is RouteSummary -> false
        index != other.index -> false
        value != other.value -> false
        else -> true
    }

    companion object;
}

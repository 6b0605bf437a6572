/*
 * Tagged union holding exactly one of six transport-specific brief route infos. Each public
 * constructor stores its argument with a fixed tag byte from 0 to 5. The accessors, match, equals
 * and hashCode all read that tag rather than the value's runtime type. Callers either use match,
 * which needs a handler for every variant, or test an isX flag and read the nullable asX.
 */
package ru.alneria.sdk.routing

/**
 * Краткая дополнительная информация о маршруте.
 */
public class BriefExtraRouteInfo private constructor(public val value: Any?, private val index: Byte) {

    /**
     * Tag 0 marks bicycle; each constructor's tag must agree with the branches in match and the
     * is/as properties.
     */
    public constructor(bicycle: BicycleBriefRouteInfo): this(bicycle, 0)

    public constructor(car: CarBriefRouteInfo): this(car, 1)

    public constructor(motorcycle: MotorcycleBriefRouteInfo): this(motorcycle, 2)

    public constructor(pedestrian: PedestrianBriefRouteInfo): this(pedestrian, 3)

    public constructor(publicTransport: PublicBriefRouteInfo): this(publicTransport, 4)

    public constructor(scooter: ScooterBriefRouteInfo): this(scooter, 5)

    public fun <T> match(
        bicycle: ((BicycleBriefRouteInfo) -> T),
        car: ((CarBriefRouteInfo) -> T),
        motorcycle: ((MotorcycleBriefRouteInfo) -> T),
        pedestrian: ((PedestrianBriefRouteInfo) -> T),
        publicTransport: ((PublicBriefRouteInfo) -> T),
        scooter: ((ScooterBriefRouteInfo) -> T),
    ): T {
        // Dispatches on the tag and casts value to the type its constructor took; only the
        // matching handler runs, and its result is returned. The public constructors only pass
        // tags 0 to 5, so they never reach the else branch.
        return when(index.toInt()) {
            0 -> bicycle(value as BicycleBriefRouteInfo)
            1 -> car(value as CarBriefRouteInfo)
            2 -> motorcycle(value as MotorcycleBriefRouteInfo)
            3 -> pedestrian(value as PedestrianBriefRouteInfo)
            4 -> publicTransport(value as PublicBriefRouteInfo)
            5 -> scooter(value as ScooterBriefRouteInfo)
            else -> throw RuntimeException("Invalid variant index")
        }
    }

    public val isBicycle: Boolean get() = index.toInt() == 0

    /**
     * Returns null for any other tag instead of throwing; for example, a car instance yields null
     * here.
     */
    public val asBicycle: BicycleBriefRouteInfo? get() = if (index.toInt() == 0) value as BicycleBriefRouteInfo? else null

    public val isCar: Boolean get() = index.toInt() == 1

    public val asCar: CarBriefRouteInfo? get() = if (index.toInt() == 1) value as CarBriefRouteInfo? else null

    public val isMotorcycle: Boolean get() = index.toInt() == 2

    public val asMotorcycle: MotorcycleBriefRouteInfo? get() = if (index.toInt() == 2) value as MotorcycleBriefRouteInfo? else null

    public val isPedestrian: Boolean get() = index.toInt() == 3

    public val asPedestrian: PedestrianBriefRouteInfo? get() = if (index.toInt() == 3) value as PedestrianBriefRouteInfo? else null

    public val isPublicTransport: Boolean get() = index.toInt() == 4

    public val asPublicTransport: PublicBriefRouteInfo? get() = if (index.toInt() == 4) value as PublicBriefRouteInfo? else null

    public val isScooter: Boolean get() = index.toInt() == 5

    public val asScooter: ScooterBriefRouteInfo? get() = if (index.toInt() == 5) value as ScooterBriefRouteInfo? else null

    override fun toString(): String {
        return "BriefExtraRouteInfo(${this.value})"
    }

    override fun hashCode(): Int {
        // Mixes in the tag so that equal payloads under different tags hash apart; for tag 2 and
        // payload hash 10, the result is 2*31+10 = 72.
        var result = index.toInt()
        result = result * 31 + value.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BriefExtraRouteInfo) return false
        // Both the tag and the payload must match, and payloads are compared with their own
        // equals.
        if (this.index != other.index || this.value != other.value) return false
        return true
    }

    public companion object
}

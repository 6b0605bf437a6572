/*
 * Turns public transport routing data into display values for route cards. Properties on a
 * transfer read only its first route part, or the first transport from getFirstTransport, to build
 * transport icons with route names, intermediate stop names, a boarding hint and a five-car
 * boarding strip. Other helpers format distances and transport types as localized text from
 * Android string resources. They also decide whether a single-type trip is described in stations,
 * and wrap or replace colors on card icons.
 */
package ru.alneria.sdk.routing

import android.content.Context

import java.util.Locale

import ru.alneria.sdk.Color
import ru.alneria.sdk.Duration
import ru.alneria.sdk.R
import ru.alneria.sdk.toFormattedMeasure

private fun RouteDistance.toUiString(context: Context): String {
    // Distances are raised to at least one meter, so zero or negative lengths show as "1 m". The
    // meter branch truncates, so 999.7 shows as "999 m".
    val distance = meters.coerceAtLeast(1.0)
    return if (distance < 1000) {
        "${distance.toInt()} ${context.getString(R.string.dgis_m__meters)}"
    } else {
        // String.format rounds to one decimal and uses the default locale's separator, so 12345
        // meters shows as "12.3 km", or "12,3 km" in some locales.
        String.format("%.1f ${context.getString(R.string.dgis_km)}", distance / 1000)
    }
}

/**
 * Возвращает продолжительность, затраченную на прохождение участка, определённого параметрами [entry]:
 * [PublicTransportTransferRouteLongEntry.point] - дистанция от начала маршрута до начала участка,
 * [PublicTransportTransferRouteLongEntry.length] - протяжённость участка.
 *
 * @param entry описание участка, по которому считается продолжительность.
 */
internal fun MillisecondsRouteAttribute.calculateDuration(entry: PublicTransportTransferRouteLongEntry): Duration =
    calculateDuration(entry.point) - calculateDuration(entry.point + entry.length)

internal val PublicTransportTransfer.transports: List<BriefPublicTransportCardModel.Transport>
    get() {
        // Only the first route part is used, and a transfer with no parts yields an empty list.
        // Metro icons take the transfer's color from getColor(), and all other types get a null
        // color.
        return routeParts.firstOrNull()?.transports
            ?.map {
                BriefPublicTransportCardModel.Transport(
                    transportIcon = BriefPublicTransportCardModel.TransportIcon.OfType(
                        transportType = it.type,
                        color = if (it.type.isMetro()) getColor() else null
                    ),
                    routeInfos = it.routeInfos.map { info -> info.name }
                )
            } ?: emptyList()
    }

internal val PublicTransportTransfer.stops: List<String>
    get() {
        // Lists the names of the first route part's intermediate stops, or an empty list when
        // there are no parts.
        return routeParts.firstOrNull()?.intermediateStops?.map { it.name } ?: emptyList()
    }

/**
 * An empty boarding suggestion becomes null. Otherwise its first character is upper-cased with the
 * root locale, so "head car" becomes "Head car".
 */
internal val PublicTransportTransfer.boardingDescription: String?
    get() = getFirstTransport()?.boardingSuggest?.takeIf { it.isNotEmpty() }?.replaceFirstChar { char ->
        char.uppercase(Locale.ROOT)
    }

internal val PublicTransportTransfer.cars: List<PublicTransportCardModel.Car>
    get() {
        // Yields five cars, numbered 1 to 5, only when the first transport has a non-empty
        // boarding suggestion. Otherwise it yields an empty list.
        return this.getFirstTransport()?.let { first ->
            if (first.boardingSuggest.isEmpty())
                // Because let is inline, this return exits the whole getter, not just the lambda.
                return emptyList()

            // A car is flagged when its number is in this list, so [2, 5] gives false, true,
            // false, false, true. Numbers outside 1..5 have no effect.
            val suggestedCarNumbers = first.suggestedCarNumbers

            (1..5).map { i -> PublicTransportCardModel.Car(suggestedCarNumbers.contains(i)) }
        } ?: emptyList()
    }

fun PublicTransportType.toUiString(context: Context): String {
    // The when is used as an expression, so it must cover every enum constant, and a new transport
    // type fails to compile until a branch is added.
    return when (this) {
        PublicTransportType.BUS -> context.getString(R.string.dgis_public_transport_type_bus)
        PublicTransportType.TROLLEYBUS -> context.getString(R.string.dgis_public_transport_type_trolleybus)
        PublicTransportType.TRAM -> context.getString(R.string.dgis_public_transport_type_tram)
        PublicTransportType.SHUTTLE_BUS -> context.getString(R.string.dgis_public_transport_type_shuttle_bus)
        PublicTransportType.METRO -> context.getString(R.string.dgis_public_transport_type_metro)
        PublicTransportType.SUBURBAN_TRAIN -> context.getString(R.string.dgis_public_transport_type_suburban_train)
        PublicTransportType.FUNICULAR_RAILWAY -> context.getString(R.string.dgis_public_transport_type_funicular_railway)
        PublicTransportType.MONORAIL -> context.getString(R.string.dgis_public_transport_type_monorail)
        PublicTransportType.WATERWAY_TRANSPORT -> context.getString(R.string.dgis_public_transport_type_waterway)
        PublicTransportType.CABLE_CAR -> context.getString(R.string.dgis_public_transport_type_cable_car)
        PublicTransportType.SPEED_TRAM -> context.getString(R.string.dgis_public_transport_type_speed_tram)
        PublicTransportType.PREMETRO -> context.getString(R.string.dgis_public_transport_type_premetro)
        PublicTransportType.LIGHT_METRO -> context.getString(R.string.dgis_public_transport_type_light_metro)
        PublicTransportType.AEROEXPRESS -> context.getString(R.string.dgis_public_transport_type_aeroexpress)
        PublicTransportType.MOSCOW_CENTRAL_RING -> context.getString(R.string.dgis_public_transport_type_mcc)
        PublicTransportType.MOSCOW_CENTRAL_DIAMETERS -> context.getString(R.string.dgis_public_transport_type_mcd)
    }
}

internal val Set<PublicTransportType>.useStationsInsteadOfStops: Boolean
    get() = when {
        // This is true only for a set with exactly one rail-like type. An empty set or a mixed set
        // such as METRO with BUS gives false.
        size == 1 -> when (first()) {
            PublicTransportType.METRO,
            PublicTransportType.SUBURBAN_TRAIN,
            PublicTransportType.PREMETRO,
            PublicTransportType.LIGHT_METRO,
            PublicTransportType.MOSCOW_CENTRAL_RING,
            PublicTransportType.MOSCOW_CENTRAL_DIAMETERS -> {
                true
            }

            else -> false
        }

        else -> false
    }

internal fun Color.toRouteColor(): PublicTransportCardModel.RouteColor = PublicTransportCardModel.RouteColor.WithValue(this)

/**
 * Combined icons are returned unchanged, and OfType gets the new color. Special keeps its other
 * fields and recolors its fallback icon recursively.
 */
internal fun BriefPublicTransportCardModel.TransportIcon.recolor(color: Color): BriefPublicTransportCardModel.TransportIcon {
    return when (this) {
        BriefPublicTransportCardModel.TransportIcon.Combined -> this
        is BriefPublicTransportCardModel.TransportIcon.OfType -> copy(color = color)
        is BriefPublicTransportCardModel.TransportIcon.Special -> copy(fallback = fallback.recolor(color))
    }
}

private fun Duration.toUiString(context: Context): String =
    toFormattedMeasure(context)?.let { "${it.value} ${it.unit}" } ?: ""

/**
 * Карточка маршрута на общественном транспорте: по строке на каждый участок маршрута и строка
 * прибытия.
 */
public class PublicTransportCardModel(context: Context, trafficRoute: TrafficRoute) {
    public val transfers: List<Transfer>

    init {
        val durations = trafficRoute.traffic.durations
        val route = trafficRoute.route
        val entries = route.getPublicTransportTransfers().entries
        transfers = entries.mapIndexed { index, entry ->
            val duration = durations.calculateDuration(entry).toUiString(context)
            val transfer = entry.value
            if (transfer.routeParts.isEmpty()) {
                Transfer(
                    title = context.getString(R.string.dgis_public_transport_walk),
                    duration = duration,
                    description = entry.length.toUiString(context),
                    descriptionColor = TextColor.Normal,
                    icon = if (index == 0) TransferIcon.Start else TransferIcon.Empty(RouteColor.Dimmed),
                    lineColor = RouteColor.Dimmed,
                )
            } else {
                val types = transfer.routeParts.flatMap { it.transports }.map { it.type }.toSet()
                val transports = transfer.transports
                val stops = transfer.stops
                val stopCount = stops.size + 1
                Transfer(
                    title = types.joinToString { it.toUiString(context) },
                    duration = duration,
                    description = transfer.getFirstTransport()?.routeInfos?.firstOrNull()?.directionName,
                    descriptionColor = TextColor.Highlighted,
                    icon = if (index == 0) TransferIcon.Start else TransferIcon.Transport(
                        transports.singleOrNull()?.transportIcon ?: BriefPublicTransportCardModel.TransportIcon.Combined
                    ),
                    lineColor = transfer.getColor()?.toRouteColor() ?: RouteColor.Normal,
                    transports = transports,
                    boardingDescription = transfer.boardingDescription,
                    cars = transfer.cars,
                    stopCount = context.resources.getQuantityString(
                        if (types.useStationsInsteadOfStops) R.plurals.dgis_public_transport_stations else R.plurals.dgis_public_transport_stops,
                        stopCount, stopCount
                    ),
                    stops = stops,
                    getOffAfter = stops.lastOrNull()?.let { context.getString(R.string.dgis_public_transport_get_off_after, it) },
                )
            }
        } + Transfer(
            title = context.getString(R.string.dgis_public_transport_finish),
            duration = durations.calculateDuration(RoutePoint(RouteDistance(0))).toUiString(context),
            description = route.getGeometry().length.toUiString(context),
            descriptionColor = TextColor.Normal,
            icon = TransferIcon.Finish,
            lineColor = null,
        )
    }

    public data class Transfer(
        val title: String,
        val duration: String,
        val description: String?,
        val descriptionColor: TextColor,
        val icon: TransferIcon,
        val lineColor: RouteColor?,
        val transports: List<BriefPublicTransportCardModel.Transport> = emptyList(),
        val boardingDescription: String? = null,
        val cars: List<Car> = emptyList(),
        val stopCount: String? = null,
        val stops: List<String> = emptyList(),
        val getOffAfter: String? = null,
    )

    public data class Car(val highlighted: Boolean)

    public sealed class RouteColor {
        public data class WithValue(val value: Color) : RouteColor()
        public object Dimmed : RouteColor()
        public object Normal : RouteColor()
    }

    public sealed class TextColor {
        public data class WithValue(val value: Color) : TextColor()
        public object Highlighted : TextColor()
        public object Normal : TextColor()
    }

    public sealed class TransferIcon {
        public object Start : TransferIcon()
        public object Finish : TransferIcon()
        public data class Empty(val color: RouteColor) : TransferIcon()
        public data class Transport(val transportIcon: BriefPublicTransportCardModel.TransportIcon) : TransferIcon()
    }
}

/*
 * Builds the Android view for one transfer step of a public transport route card from a
 * PublicTransportCardModel.Transfer. The entry function inflates a layout and fills in the title,
 * duration, description, icon and connecting line, then the nested transport rows, an optional
 * boarding hint with a row of car icons, and an optional stop list. Private helpers turn model
 * colors and icon variants into color ints and drawable resources. The only mutable state is one
 * StopsState per built view: the click listener captures it, and updateStopsView reads it to
 * redraw the stop list and arrow.
 */
package ru.alneria.sdk.routing

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import ru.alneria.sdk.R
import ru.alneria.sdk.ui.layoutParams
import ru.alneria.sdk.ui.setTextAndVisibility

internal fun PublicTransportTransferView(context: Context, model: PublicTransportCardModel.Transfer): View {
    // Inflating with a null parent drops the root's XML layout params, so whoever adds this view
    // to a container must supply its own.
    val view: View = LayoutInflater.from(context).inflate(R.layout.dgis_public_transport_transfer, null)
    view.findViewById<TextView>(R.id.dgisPublicTransportTransferTitle)
        .text = model.title

    view.findViewById<TextView>(R.id.dgisPublicTransportTransferDuration)
        .text = model.duration

    val descriptionView = view.findViewById<TextView>(R.id.dgisPublicTransportTransferDescription)
    descriptionView.setTextAndVisibility(model.description)
    descriptionView.setTextColor(model.descriptionColor.toColor(context))

    val iconView = view.findViewById<ImageView>(R.id.dgisPublicTransportTransferIcon)
    iconView.setTransferIcon(model.icon)

    val lineView = view.findViewById<View>(R.id.dgisPublicTransportTransferLine)
    // setBackgroundColor returns Unit, which is non-null, so the run branch runs only when
    // lineColor is null. The line is then set to GONE and takes no space.
    model.lineColor?.let {
        lineView.setBackgroundColor(it.toColor(context))
    } ?: run {
        lineView.visibility = View.GONE
    }

    val transportsView = view.findViewById<ViewGroup>(R.id.dgisPublicTransportTransferTransports)
    for (transport in model.transports) {
        val transportView = PublicTransportView(context, transport)
        // Each transport row fills the width and gets a top margin of 16 from the layoutParams
        // helper, which spaces the rows apart.
        transportView.layoutParams = layoutParams(context, ViewGroup.LayoutParams.MATCH_PARENT, marginTop = 16)
        transportsView.addView(transportView)
    }

    val boardingGroup = view.findViewById<View>(R.id.dgisPublicTransportTransferBoardingGroup)
    // Only a non-null boardingDescription shows the group. The car row is built only inside the
    // let below, so a model with cars but no description never creates car views.
    boardingGroup.visibility = if (model.boardingDescription != null) View.VISIBLE else View.GONE
    model.boardingDescription?.let {
        view.findViewById<TextView>(R.id.dgisPublicTransportTransferBoardingDescription)
            .text = it

        val carsView = view.findViewById<ViewGroup>(R.id.dgisPublicTransportTransferBoardingCars)
        // buildCarsRow only appends views, and it runs once per built view, so the row never gets
        // duplicate cars.
        carsView.buildCarsRow(model.cars)
    }

    // One StopsState per transfer view keeps the expanded flags of separate cards apart. It starts
    // collapsed.
    val stopsState = StopsState()
    val stopsToggle = view.findViewById<View>(R.id.dgisPublicTransportTransferStopGroup)
    // The toggle's visibility follows stopCount, but the listener below depends on stops. A count
    // with an empty stop list shows a toggle that does nothing when clicked.
    stopsToggle.visibility = if (model.stopCount != null) View.VISIBLE else View.GONE
    if (model.stops.isNotEmpty()) {
        stopsToggle.setOnClickListener {
            // Flips the flag and then redraws immediately. Without the redraw, the text and arrow
            // would keep showing the old state.
            stopsState.expanded = !stopsState.expanded
            updateStopsView(view, stopsState, model)
        }
    }
    model.stopCount?.let {
        view.findViewById<TextView>(R.id.dgisPublicTransportTransferStopCount)
            .text = it

        val getOffAfterTextView = view.findViewById<TextView>(R.id.dgisPublicTransportTransferGetOffAfter)
        getOffAfterTextView.setTextAndVisibility(model.getOffAfter)
    }
    // This first call applies the collapsed state: no stop text, arrow at rotation 0, and the
    // arrow shown only if stops exist.
    updateStopsView(view, stopsState, model)
    return view
}

private fun updateStopsView(
    view: View,
    stopsState: StopsState,
    transfer: PublicTransportCardModel.Transfer
) {
    // When expanded, the stops are joined one per line, so ["A", "B"] becomes "A\nB". When
    // collapsed, null is passed instead.
    view.findViewById<TextView>(R.id.dgisPublicTransportTransferStops)
        .setTextAndVisibility(if (stopsState.expanded) transfer.stops.joinToString("\n") else null)

    val arrowIcon = view.findViewById<View>(R.id.dgisPublicTransportTransferExpandStopsIcon)
    arrowIcon.visibility = if (transfer.stops.isNotEmpty()) View.VISIBLE else View.GONE
    // At 180 degrees the arrow points the other way, which marks the list as open.
    arrowIcon.rotation = if (stopsState.expanded) 180.0f else 0.0f
}

@ColorInt
private fun PublicTransportCardModel.RouteColor.toColor(context: Context): Int {
    return when (this) {
        is PublicTransportCardModel.RouteColor.WithValue -> value.argb
        PublicTransportCardModel.RouteColor.Dimmed -> ContextCompat.getColor(context, R.color.dgis_public_transport_line_dimmed)
        PublicTransportCardModel.RouteColor.Normal -> ContextCompat.getColor(context, R.color.dgis_public_transport_line)
    }
}

internal fun ImageView.setTransferIcon(icon: PublicTransportCardModel.TransferIcon) {
    val (iconResource, tintColor) = icon.toResourceAndColor(context)
    setImageResource(iconResource)
    // A null tint clears any tint list, so the Start and Finish drawables keep their own colors.
    ImageViewCompat.setImageTintList(this, tintColor?.let { ColorStateList.valueOf(it) })
}

@ColorInt
private fun PublicTransportCardModel.TextColor.toColor(context: Context): Int {
    return when (this) {
        is PublicTransportCardModel.TextColor.WithValue -> value.argb
        PublicTransportCardModel.TextColor.Highlighted -> ContextCompat.getColor(context, R.color.dgis_primary)
        PublicTransportCardModel.TextColor.Normal -> ContextCompat.getColor(context, R.color.dgis_card_text_dimmed)
    }
}

private fun ViewGroup.buildCarsRow(cars: List<PublicTransportCardModel.Car>) {
    // Every car gets an end margin of 4. Only index 0 uses the first-car drawable. For example,
    // highlighted flags [false, true, false] give a dimmed first car, then a highlighted car, then
    // a dimmed car.
    for ((idx, car) in cars.withIndex()) {
        val colorResource = if (car.highlighted)
            R.color.dgis_public_transport_car else
            R.color.dgis_public_transport_car_dimmed
        val carView = ImageView(context)
        val carIcon = if (idx == 0)
            R.drawable.dgis_first_subway_car else
            R.drawable.dgis_subway_car

        carView.setImageResource(carIcon)
        carView.layoutParams = layoutParams(context, marginEnd = 4)
        ImageViewCompat.setImageTintList(carView, ContextCompat.getColorStateList(context, colorResource))
        addView(carView)
    }
}

/**
 * Start and Finish are returned untinted. Empty uses its own route color as the tint, and
 * Transport is resolved by toTransferResourceAndColor.
 */
private fun PublicTransportCardModel.TransferIcon.toResourceAndColor(context: Context): Pair<Int, Int?> {
    return when (this) {
        PublicTransportCardModel.TransferIcon.Finish -> Pair(R.drawable.dgis_transfer_b, null)
        is PublicTransportCardModel.TransferIcon.Empty -> Pair(R.drawable.dgis_transfer_empty, this.color.toColor(context))
        PublicTransportCardModel.TransferIcon.Start -> Pair(R.drawable.dgis_transfer_a, null)
        is PublicTransportCardModel.TransferIcon.Transport -> toTransferResourceAndColor(this.transportIcon, context)
    }
}

private fun toTransferResourceAndColor(
    icon: BriefPublicTransportCardModel.TransportIcon,
    context: Context
): Pair<Int, Int?> {
    // Combined is tinted with the standard line color. Special uses its own resource untinted when
    // toResource gives one; otherwise it recurses on its fallback icon, which goes through these
    // same branches.
    return when (icon) {
        BriefPublicTransportCardModel.TransportIcon.Combined ->
            Pair(
                R.drawable.dgis_transfer_combined,
                ContextCompat.getColor(context, R.color.dgis_public_transport_line)
            )
        is BriefPublicTransportCardModel.TransportIcon.OfType -> {
            // A transport icon without its own color falls back to the standard line color.
            val color = icon.color?.argb ?: ContextCompat.getColor(context, R.color.dgis_public_transport_line)
            Pair(
                when (icon.transportType) {
                    // Any type not listed here reaches the else branch and throws
                    // NoWhenBranchMatchedException.
                    PublicTransportType.BUS -> R.drawable.dgis_transfer_bus
                    PublicTransportType.TROLLEYBUS -> R.drawable.dgis_transfer_trolleybus
                    PublicTransportType.TRAM -> R.drawable.dgis_transfer_tram
                    PublicTransportType.SHUTTLE_BUS -> R.drawable.dgis_transfer_shuttle_bus
                    PublicTransportType.METRO -> R.drawable.dgis_transport_metro
                    PublicTransportType.SUBURBAN_TRAIN -> R.drawable.dgis_transfer_suburban_train
                    PublicTransportType.FUNICULAR_RAILWAY -> R.drawable.dgis_transfer_funicular_railway
                    PublicTransportType.MONORAIL -> R.drawable.dgis_transfer_monorail
                    PublicTransportType.WATERWAY_TRANSPORT -> R.drawable.dgis_transfer_waterway
                    PublicTransportType.CABLE_CAR -> R.drawable.dgis_transfer_cable_car
                    // SPEED_TRAM reuses the tram drawable. METRO, MOSCOW_CENTRAL_RING and
                    // MOSCOW_CENTRAL_DIAMETERS use dgis_transport_* drawables instead of
                    // dgis_transfer_* ones.
                    PublicTransportType.SPEED_TRAM -> R.drawable.dgis_transfer_tram
                    PublicTransportType.PREMETRO -> R.drawable.dgis_transfer_premetro
                    PublicTransportType.LIGHT_METRO -> R.drawable.dgis_transfer_light_metro
                    PublicTransportType.AEROEXPRESS -> R.drawable.dgis_transfer_aeroexpress
                    PublicTransportType.MOSCOW_CENTRAL_RING -> R.drawable.dgis_transport_mcc
                    PublicTransportType.MOSCOW_CENTRAL_DIAMETERS -> R.drawable.dgis_transport_mcd
                    else -> throw NoWhenBranchMatchedException()
                },
                color
            )
        }
        is BriefPublicTransportCardModel.TransportIcon.Special ->
            icon.toResource(context)
                ?.let { Pair(it, null) }
                ?: toTransferResourceAndColor(icon.fallback, context)
    }
}

/**
 * Holds the mutable expanded flag that the toggle's click listener and updateStopsView share.
 */
private class StopsState(var expanded: Boolean = false)

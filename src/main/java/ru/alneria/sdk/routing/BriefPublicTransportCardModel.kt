/*
 * Display values of the transports on a public transport card: each transport's icon and the
 * names of its routes.
 */
package ru.alneria.sdk.routing

import android.content.Context

import ru.alneria.sdk.Color

public class BriefPublicTransportCardModel {
    public data class Transport(val transportIcon: TransportIcon, val routeInfos: List<String>)

    public sealed class TransportIcon {
        /** Несколько видов транспорта на одном участке. */
        public object Combined : TransportIcon()

        public data class OfType(val transportType: PublicTransportType, val color: Color?) : TransportIcon()

        /** Собственная картинка [name]; без неё показывается [fallback]. */
        public data class Special(val name: String, val fallback: TransportIcon) : TransportIcon() {
            public fun toResource(context: Context): Int? =
                context.resources.getIdentifier(name, "drawable", context.packageName).takeIf { it != 0 }
        }
    }
}

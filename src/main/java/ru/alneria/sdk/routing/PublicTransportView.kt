/*
 * Builds one transport row of a public transport card: the transport's icon, then the names of its
 * routes.
 */
package ru.alneria.sdk.routing

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ru.alneria.sdk.ui.dp

internal fun PublicTransportView(context: Context, transport: BriefPublicTransportCardModel.Transport): View =
    LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(ImageView(context).apply { setTransferIcon(PublicTransportCardModel.TransferIcon.Transport(transport.transportIcon)) })
        addView(TextView(context).apply {
            text = transport.routeInfos.joinToString(", ")
            setPadding(dp(context, 8), 0, 0, 0)
        })
    }

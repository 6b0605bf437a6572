package ru.alneria.sdk.map

import android.view.Gravity

/**
 * Опции отображения копирайтов.
 */
data class MapCopyrightOptions(
    val gravity: Int = Gravity.BOTTOM or Gravity.END,
    val margins: CopyrightMargins = CopyrightMargins(),
    val showApiVersion: Boolean = false,
    val uriOpener: ((String) -> Unit)? = null,
    val insetsSides: Int? = null,
)

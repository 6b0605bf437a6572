/*
 * An immutable description of marker text appearance. Every field has a default, so callers pass
 * only what differs, and copy produces variants. Sizes are LogicalPixel values. The defaults are
 * an 8-unit font with a 0.35-unit stroke, bottom-centre placement, automatic horizontal alignment,
 * no offset, priority 0 and overlap suppression on.
 */
package ru.alneria.sdk.map

import ru.alneria.sdk.Color

/**
 *  Параметры стиля текста
 *
 *  [fontSize] Размер шрифта текста маркера (logical px).
 *  [color] Цвет текста маркера
 *  [strokeWidth] Ширина обводки текста маркера (logical px).
 *  [strokeColor] Цвет обводки текста маркера.
 *  [textHorizontalAlignment] Горизонтальное выравнивание текста маркера.
 *  [textPlacement] Размещение текста маркера.
 *  [textOffset] Текстовое смещение относительно координат маркера (logical px).
 *  [fontName] Название основного шрифта маркера
 *  [labelingPriority] Приоритет размещения текстовых подписей
 *  (чем выше тем более приоритетно размещать подпись)
 *  [suppressOnOverlap] Запрет отображения маркера при наложении с маркером с большим приоритетом.
 */
data class TextStyle(
    val fontSize: LogicalPixel = LogicalPixel(8.0f),
    val color: Color = Color(),
    val strokeWidth: LogicalPixel = LogicalPixel(0.35f),
    val strokeColor: Color = Color(-1),
    val textHorizontalAlignment: TextHorizontalAlignment = TextHorizontalAlignment.AUTO,
    val textPlacement: TextPlacement = TextPlacement.BOTTOM_CENTER,
    val textOffset: LogicalPixel = LogicalPixel(0.0f),
    val fontName: String? = null,
    val labelingPriority: LabelingPriority = LabelingPriority(0),
    val suppressOnOverlap: Boolean = true
) {
    /**
     * The empty companion object gives a target for extension functions on TextStyle.Companion.
     */
    companion object;
}

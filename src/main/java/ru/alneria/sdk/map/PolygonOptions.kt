package ru.alneria.sdk.map

import ru.alneria.sdk.Color
import ru.alneria.sdk.LevelId
import ru.alneria.sdk.coordinates.GeoPoint
import ru.alneria.sdk.geometry.Elevation

/**
 * @property contours Контуры многоугольника.
 * @property color Цвет заливки многоугольника.
 * @property strokeWidth Ширина обводки многоугольника.
 * @property strokeColor Цвет обводки многоугольника.
 * @property dashedPolygonOptions Параметры штрихового рисунка многоугольника. \
 * Значение null означает, что многоугольник будет нарисован сплошной линией.
 * @property visible Флаг видимости многоугольника на карте в нативном api. \
 * По умолчанию [visible] = true.
 * @property userData Пользовательские данные.
 * @property zIndex Индекс отображения. Большие значения индекса отображаются поверх \
 * меньших. Если созданные объекты с одинаковыми значениями [zIndex] пересекаются, их взаимное\
 * расположение на карте недеерминировано.
 * @property levelId Уровень здания, в котором отображаются многоугольник.
 * @property elevation Параметры рельефа.
 */
public data class PolygonOptions(
    public val contours: List<List<GeoPoint>>,
    public val color:Color = Color(),
    public val strokeWidth:LogicalPixel = LogicalPixel(0.0f),
    public val strokeColor:Color = Color(),
    public val dashedPolygonOptions:DashedPolygonOptions? = null,
    public val visible:Boolean = true,
    public val userData:Any? = null,
    public val zIndex:ZIndex = ZIndex(0),
    public val levelId:LevelId? = null,
    public val elevation: Elevation? = null,
)

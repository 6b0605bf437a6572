/*
 * Keeps child views pinned over geographic points on a map by projecting each child's position to
 * screen coordinates and applying the result as the child's translation. bindToMap only remembers
 * the Map. The real connection takes the map's camera and subscribes to its position changes, and
 * it is made only while the view is attached to a window and not in edit mode. Detaching closes
 * both. Each camera move sets a flag and requests layout, so onLayout repositions every child.
 * Otherwise it handles only children that requested layout themselves.
 */
package ru.alneria.sdk.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import ru.alneria.sdk.geometry.GeoPointWithElevation

/**
 * Контейнер виджетов, размещаемых на карте.
 *
 * Привязка к карте происходит посредством метода [bindToMap]. Подключение происходит при достижении
 * компонентом состояния onAttachedToWindow. Отключение - onDetachedFromWindow. Во избежание утечек
 * рекомендуется дополнительно явно вызывать [unbindFromMap].
 *
 * Помещаемые на контейнер виджеты будут автоматически привязываться к нужной позиции на карте
 * в зависимости от позиции камеры.
 */
class SnapToMapLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {
    /**
     * Параметры расположения виджета на контейнере.
     *
     * [position] географическая позиция закрепляемой точки на экране
     * [anchor] точка привязки виджета относительно его координат, задается в нормализованных
     * координатах [0..1], аналогично анкорам маркеров на карте.
     * Например, центральная точка будет [x=0.5f,y=0.5f]
     */
    class LayoutParams : ViewGroup.LayoutParams {
        /**
         * The three constructors below are the only places these fields get values, and each one
         * leaves every field set.
         */
        var position: GeoPointWithElevation
        var anchor: Anchor
        var offsetX: Float
        var offsetY: Float

        constructor(
            width: Int,
            height: Int,
            position: GeoPointWithElevation,
            anchor: Anchor = Anchor(),
            offsetX: Float = 0f,
            offsetY: Float = 0f
        ) : super(width, height) {
            this.position = position
            this.anchor = anchor
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        /**
         * XML attributes supply only width and height, so position starts at (0, 0) with the
         * default anchor and zero offsets.
         */
        constructor(c: Context, attrs: AttributeSet) : super(c, attrs) {
            this.position = GeoPointWithElevation(0.0, 0.0)
            this.anchor = Anchor()
            this.offsetX = 0f
            this.offsetY = 0f
        }

        /**
         * Geo fields are copied only when the source is this class's LayoutParams. Any other
         * params get the same defaults as the XML constructor.
         */
        constructor(source: ViewGroup.LayoutParams) : super(source) {
            val params = source as? LayoutParams
            this.position = params?.position ?: GeoPointWithElevation(0.0, 0.0)
            this.anchor = params?.anchor ?: Anchor()
            this.offsetX = params?.offsetX ?: 0f
            this.offsetY = params?.offsetY ?: 0f
        }
    }

    /**
     * Survives detach/attach so the view can reconnect on the next onAttachedToWindow. A non-null
     * camera marks an active connection.
     */
    private var boundMap: Map? = null
    private var camera: Camera? = null
    /**
     * Holds the camera and its change subscription so detachBoundMap can close them together.
     */
    private val closeables = mutableListOf<AutoCloseable>()

    /**
     * Starts true so the first layout after connecting positions every child, not just those that
     * requested layout.
     */
    private var needUpdateAllChildren = true

    /**
     * Инициализировать привязку компонентов к карте [controller].
     */
    fun bindToMap(controller: MapController) {
        bindToMap(controller.map)
    }

    /**
     * Инициализировать привязку компонентов к карте.
     * Соединение произойдет сразу или при достижении компонентом состояния onAttachedToWindow.
     */
    fun bindToMap(map: Map) {
        // Rebinding the same map keeps the current connection. attachBoundMap does nothing while
        // camera is already set.
        if (boundMap == map) {
            attachBoundMap()
            return
        }
        // The old connection is closed first so the previous map's camera subscription stops
        // requesting layouts.
        unbindFromMap()
        boundMap = map
        attachBoundMap()
    }

    /** Отключить привязку компонентов к карте. */
    fun unbindFromMap() {
        detachBoundMap()
        boundMap = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachBoundMap()
    }

    override fun onDetachedFromWindow() {
        detachBoundMap()
        super.onDetachedFromWindow()
    }

    private fun attachBoundMap() {
        // The camera == null check stops a second subscription when both bindToMap and
        // onAttachedToWindow reach this.
        if (this.isAttachedToWindow && !isInEditMode && camera == null) {
            val map = boundMap ?: return
            val camera = map.camera
                ?: return
            this.camera = camera
            closeables.add(camera)
            closeables.add(camera
                .statefulChanges(CameraChangeReason.POSITION) { camera.position }
                .connect {
                    // A camera move shifts every child's screen point, so the next onLayout must
                    // reposition all children, not only dirty ones.
                    needUpdateAllChildren = true
                    requestLayout()
                })
        }
    }

    private fun detachBoundMap() {
        // Once camera is null, onLayout returns early and children keep their last translation.
        camera = null
        closeables.forEach { it.close() }
        closeables.clear()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // With no connected camera, children are neither measured nor moved.
        val camera = camera ?: return

        camera.projection.use { projection ->
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility == View.GONE) {
                    continue
                }
                // Dirty children are measured at their own wanted size and laid out at origin (0,
                // 0). Their place on screen comes only from translation. Clean children are
                // skipped unless the camera moved.
                if (child.isLayoutRequested) {
                    val widthMS = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    val heightMS = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    child.measure(widthMS, heightMS)
                    child.layout(0, 0, child.measuredWidth, child.measuredHeight)
                } else if (!needUpdateAllChildren) {
                    continue
                }

                // addView runs checkLayoutParams and generateLayoutParams, so children added
                // through this ViewGroup carry this type.
                val lp = child.layoutParams as LayoutParams
                projection.mapToScreen(lp.position)?.let { screenPoint ->
                    val dx = -child.width * lp.anchor.x + lp.offsetX
                    val dy = -child.height * lp.anchor.y + lp.offsetY
                    child.translationX = screenPoint.x + dx
                    child.translationY = screenPoint.y + dy
                } ?: run {
                    // Точка вне экрана: уводим виджет за пределы видимой области
                    child.translationX = 1_000_000f
                    child.translationY = 1_000_000f
                }
            }
        }
        // Cleared only after a full pass, so the next layout without a camera move touches only
        // dirty children.
        needUpdateAllChildren = false
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams? {
        // Null attrs give null instead of params.
        return attrs?.let { LayoutParams(context, it) }
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? {
        return p?.let { LayoutParams(it) }
    }
}

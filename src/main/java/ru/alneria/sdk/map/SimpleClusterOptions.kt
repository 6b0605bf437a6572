/*
 * Bundles the clustering settings into an immutable data class, so equals, hashCode and copy()
 * cover every field. Only icon has no default and must be passed, though null is allowed. The
 * default anchor (0.5f, 0.5f) puts the middle of the icon on the map point. labelingPriority,
 * iconAnimationMode and userData have no matching property on SimpleClusterObject.
 */
package ru.alneria.sdk.map

/**
 * Parameters for clustering.
 */
data class SimpleClusterOptions(
    /**
     * The icon that is used to represent the cluster.
     */
    val icon: Image?,

    /**
     * Icon's rotation direction.
     */
    val iconMapDirection: MapDirection? = null,

    /**
     * The relative point of the icon which corresponds to the exact point on the map.
     */
    val anchor: Anchor = Anchor(0.5f, 0.5f),

    /**
     * Cluster text.
     */
    val text: String? = null,

    /**
     * Text style for a cluster.
     */
    val textStyle: TextStyle? = null,

    /**
     * The opacity of cluster icon. 1.0 means fully opaque.
     */
    val iconOpacity: Opacity = Opacity(1.0f),

    /**
     * The width of the cluster icon in logical pixels.
     */
    val iconWidth: LogicalPixel = LogicalPixel(0f),

    /**
     * User data associated with class.
     */
    val userData: Any? = null,

    /**
     * Object's Z-index which affects rendering layer.
     */
    val zIndex: ZIndex = ZIndex(0),

    /**
     * Labeling priority of the cluster.
     */
    val labelingPriority: LabelingPriority = LabelingPriority(0),

    /**
     * Use animated appearance if true.
     */
    val animatedAppearance: Boolean = true,

    /**
     * Icon animation mode.
     */
    val iconAnimationMode: AnimationMode = AnimationMode.NORMAL,

    /**
     * If true, cluster will not be shown when crossing with other objects.
     */
    val suppressOnOverlap: Boolean = false,
) {
    /**
     * The empty companion lets extension functions be declared on SimpleClusterOptions.Companion.
     */
    companion object;
}

/*
 * Holds exactly one of three suggest handler kinds and records which kind it is in a private byte
 * tag. The public constructors store the tag, 0, 1 or 2, together with the value. match and the is
 * and as accessors read the tag back. Equality and hashing combine the tag with the value.
 */
package ru.alneria.sdk.directory

/**
 * Search suggest handler variant.
 *  @property value Search suggester handler value. Can be one of the SearchSuggester types, namely SuggestObjectHandler, PerformSearchHandler, IncompleteTextHandler.
 */
class SuggestHandler private constructor(val value: Any?, private val index: Byte) {
    /**
     * Each constructor pairs its parameter type with a fixed tag, so the tag always matches the
     * runtime type of value.
     */
    constructor(objectHandler: SuggestObjectHandler): this(objectHandler, 0)
    constructor(performSearchHandler: PerformSearchHandler): this(performSearchHandler, 1)
    constructor(incompleteTextHandler: IncompleteTextHandler):this(incompleteTextHandler, 2)

    /**
     * Calls exactly one lambda, chosen by tag. The else branch is reachable only through the
     * private constructor with a tag outside 0 to 2.
     */
    fun <T> match(
        objectHandler: (SuggestObjectHandler) -> T,
        performSearchHandler: (PerformSearchHandler) -> T,
        incompleteTextHandler: (IncompleteTextHandler) -> T
    ): T {
        return when(index) {
            0.toByte() -> objectHandler(value as SuggestObjectHandler)
            1.toByte() -> performSearchHandler(value as PerformSearchHandler)
            2.toByte() -> incompleteTextHandler(value as IncompleteTextHandler)
            else -> throw RuntimeException("Invalid variant index")
        }
    }

    val isObjectHandler: Boolean get() = index == 0.toByte()
    /**
     * Returns null when the tag differs instead of failing a cast. Callers that prefer not to pass
     * three lambdas can use this, along with its two siblings.
     */
    val asObjectHandler: SuggestObjectHandler? get() = if (index == 0.toByte()) (value as SuggestObjectHandler?) else null

    val isPerformSearchHandler: Boolean get() = index == 1.toByte()
    val asPerformSearchHandler: PerformSearchHandler? get() = if (index == 1.toByte()) (value as PerformSearchHandler?) else null

    val isIncompleteTextHandler: Boolean get() = index == 2.toByte()
    val asIncompleteTextHandler: IncompleteTextHandler? get() = if (index == 2.toByte()) (value as IncompleteTextHandler?) else null

    override fun toString(): String {
        return "SuggestHandler(${value})"
    }

    override fun hashCode(): Int {
        // The tag is widened to Int before multiplying. For example, tag 1 with a value hash of 5
        // gives 31 + 5 = 36, and a null value adds 0.
        var result = index * 31
        result += value?.hashCode() ?: 0
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuggestHandler) return false
        // Two handlers that wrap equal values but carry different tags are not equal.
        return index == other.index &&
                value == other.value
    }

    companion object {}
}

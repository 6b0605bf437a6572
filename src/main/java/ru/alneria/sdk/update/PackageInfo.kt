package ru.alneria.sdk.update

/**
 * Информация о пакете: имя и признак установки.
 */
data class PackageInfo(
    val name: String,
    val installed: Boolean,
)

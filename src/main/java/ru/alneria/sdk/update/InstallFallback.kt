package ru.alneria.sdk.update

/**
 * Процессинг ошибок установки пакета.
 */
interface InstallFallback {

    /**
     * Реакция на ошибку установки пакета.
     *
     * @param targetPackage пакет, установку которого нужно процессить.
     */
    fun process(targetPackage: Package)
}

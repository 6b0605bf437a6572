/*
 * Treats Opened and ClosingSoon as open, and OpeningSoon and Closed as not.
 */
package ru.alneria.sdk.directory

/**
 * Позволяет понять, открыта сейчас организация или нет.
 * Возвращает значение - открыто ли заведение сейчас.
 */
public val OpenStatus.isOpen: Boolean
    get() {
        return isOpened || isClosingSoon
    }

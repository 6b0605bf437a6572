/*
 * Observer given to a map builder for the context the map is made in; it declares no callbacks of
 * its own.
 */
package ru.alneria.sdk

interface ContextObserver

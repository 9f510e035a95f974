package com.lorberel.ui.utils

/**
 * The elements in a random order, in a new list.
 */
fun <T> Iterable<T>.shuffled(): List<T> = toMutableList().apply { java.util.Collections.shuffle(this) }

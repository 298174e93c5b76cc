// Stand-in for the image picker library (com.nguyenhoanglam.imagepicker), which no registry
// reachable here serves: only the members this app calls. This file: one picked image.
package com.nguyenhoanglam.imagepicker.model

/** A picked image; [path] is a readable file path on this device. */
class Image(val name: String, val path: String) {
    override fun equals(other: Any?): Boolean = other is Image && other.path == path
    override fun hashCode(): Int = path.hashCode()
    override fun toString(): String = "Image(name=$name, path=$path)"
}

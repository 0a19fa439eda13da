// Stands in for the 3D model engine org.andresoviedo (a renderer no registry serves): its events.
package org.andresoviedo.util.event

import java.util.EventObject

/** true: the event was handled. */
fun interface EventListener : java.util.EventListener {
    fun onEvent(event: EventObject): Boolean
}

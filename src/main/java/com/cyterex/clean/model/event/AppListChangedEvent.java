/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.cyterex.clean.model.event;

public final class AppListChangedEvent {
}

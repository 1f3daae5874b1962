/*
 * Final class with no fields or methods of its own.
 */
package com.cyterex.clean.model.event;

public final class PackageActionFinishedEvent {
}

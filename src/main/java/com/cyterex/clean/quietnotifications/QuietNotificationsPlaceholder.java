/*
 * Empty final class that declares no fields or methods and holds no state.
 */
package com.cyterex.clean.quietnotifications;

public final class QuietNotificationsPlaceholder {
}

package com.cyterex.clean.model.event;

/**
 * Closes the album screen.
 */
public class FinishEvent {
}

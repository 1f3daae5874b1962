package com.cyterex.clean.model.event;

/**
 * Posted when a photo in the full-screen viewer is tapped.
 */
public class PhotoTapEvent {
}

package com.cyterex.clean.model.event;

/**
 * Posted after images were deleted; the album screen then drops the files that are gone.
 */
public class RefreshAlbumEvent {
}

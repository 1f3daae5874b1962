package com.cyterex.clean.model.event;

/**
 * Posted by DateUtils.postSplashEvent after a delay.
 */
public class DelayedEvent {
}

package com.cyterex.clean.model.event;

/**
 * Posted when MainService is created. As a ModelBase it also counts as the service answering for
 * the screens that wait on ModelBase.
 */
public final class ServiceStartedEvent extends ModelBase {
}

/*
 * Empty class with no fields or methods.
 */
package com.cyterex.clean.model.event;

public class BaseEntity {
}

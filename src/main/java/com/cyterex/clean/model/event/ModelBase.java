/*
 * Declares an empty non-final class with no fields or methods.
 */
package com.cyterex.clean.model.event;

public class ModelBase {
}

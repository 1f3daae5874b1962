/*
 * Declares an empty class that is not final and has no members.
 */
package com.cyterex.clean.model.event;

public class ModelAy {
}

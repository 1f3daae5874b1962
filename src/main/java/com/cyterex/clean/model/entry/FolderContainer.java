/*
 * NodeContainer subclass with no members of its own, so children and tracking behave as in
 * NodeContainer.
 */
package com.cyterex.clean.model.entry;

public final class FolderContainer extends NodeContainer {
}

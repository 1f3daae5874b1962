/*
 * Single callback through which NotificationAdapter tells its owner that a row was removed from
 * its list.
 */
package com.cyterex.clean.quietnotifications;

public interface DataChangeListener {
	public void onDataChanged();
}

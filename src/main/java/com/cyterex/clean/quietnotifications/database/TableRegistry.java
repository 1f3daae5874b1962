/*
 * Single shared factory that turns a DatabaseHolder table code into its DAO.
 */
package com.cyterex.clean.quietnotifications.database;

import java.util.HashMap;
import java.util.Map;

public final class TableRegistry {

	private static TableRegistry instance = new TableRegistry();
	private Map<Integer, Table> tables = new HashMap<Integer, Table>();
	
	private TableRegistry() {
	}
	
	public static TableRegistry getInstance() {
		return instance;
	}
	
	/**
	 * Checks the map first, and otherwise builds a new NotificationStore, JunkCheckDao or
	 * NetworkProtectDao for codes 1, 2 and 3; any other code returns null.
	 */
	public final Table getTable(int tableType) {
		Table table = tables.get(tableType);
		if (table == null) {
			switch (tableType) {
			case DatabaseHolder.TABLE_NOTIFICATION:
				table = new NotificationStore();
				break;
			case DatabaseHolder.TABLE_JUNK_CHECK:
				table = new JunkCheckDao();
				break;
			case DatabaseHolder.TABLE_NETWORK_PROTECT:
				table = new NetworkProtectDao();
				break;
			default:
				break;
			}
		}
		return table;
	}
}

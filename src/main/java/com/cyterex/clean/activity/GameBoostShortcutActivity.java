/*
 * Declares an empty subclass of GameBoostActivity that adds nothing to it.
 */
package com.cyterex.clean.activity;

public class GameBoostShortcutActivity extends GameBoostActivity {
}

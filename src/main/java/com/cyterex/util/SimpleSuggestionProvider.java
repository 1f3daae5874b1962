/*
 * Recent-search suggestion provider that stores past queries under its own authority string in the
 * framework's query-only mode.
 */
package com.cyterex.util;

import android.content.SearchRecentSuggestionsProvider;

public class SimpleSuggestionProvider extends SearchRecentSuggestionsProvider
{
    public SimpleSuggestionProvider()
    {
        setupSuggestions("com.cyterex.util.SimpleSuggestionProvider", DATABASE_MODE_QUERIES);
    }
}

/*
 * Callback reporting a new selection state along with the affected string items.
 */
package com.cyterex.clean.model.callback;

import java.util.List;

public interface SelectionListener {
    void onSelectionChanged(boolean selected, List<String> items);
}

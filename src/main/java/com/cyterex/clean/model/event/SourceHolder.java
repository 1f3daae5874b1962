/*
 * Wraps one JunkInfo passed to the constructor and returns that same reference from getSource.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.entry.JunkInfo;

public class SourceHolder {
    private JunkInfo source;

    public SourceHolder(JunkInfo source) {
        this.source = source;
    }

    public JunkInfo getSource() {
        return this.source;
    }
}

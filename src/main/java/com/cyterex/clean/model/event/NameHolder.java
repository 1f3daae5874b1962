/*
 * Carries a public String name assigned from the constructor argument.
 */
package com.cyterex.clean.model.event;

public final class NameHolder {

    public String name;

    public NameHolder(String msg) {
        this.name = msg;
    }

}

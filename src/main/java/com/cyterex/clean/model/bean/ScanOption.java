/*
 * Public-field option record. recommended, visible and enabledByDefault start true and the other
 * flags false, while choices, description and name stay null until assigned.
 */
package com.cyterex.clean.model.bean;

import java.util.ArrayList;

public final class ScanOption {
    public boolean recommended = true;

    public boolean advanced;
    public boolean visible = true;

    public boolean locked = false;

    public ArrayList<String> choices;
    public String description;
    public boolean dismissed = false;
    public boolean enabledByDefault = true;

    public boolean required = false;
    public boolean expanded = false;
    public String name;
}

/*
 * Carries an int count plus either a list snapshot or an id. The list constructor copies the given
 * list into items when count is 1 and into otherItems when count is 3; any other count leaves both
 * lists null. Because it copies, later changes to the caller's list do not reach the group. The id
 * constructor sets only id and count, which leaves both lists null, text empty and flag false.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

import java.util.ArrayList;
import java.util.List;

public final class ItemGroup {

    private int id = 0;
    private String text = "";
    private boolean flag = false;

    int count = 0;
    List items;
    List otherItems;

    public ItemGroup(List list, int count) {
        // the type decides which of the two lists receives a copy
        switch (count) {
            case 1:
                this.items = new ArrayList<AppItem>(list);
                break;
            case 3:
                this.otherItems = new ArrayList(list);
                break;
            default:
                break;
        }
        this.count = count;
    }

    public final String getText() {
        return text;
    }

    public final List<AppItem> getItems() {
        return items;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getId() {
        return this.id;
    }

    public final List getOtherItems() {
        return this.otherItems;
    }

    public final boolean isFlag() {
        return this.flag;
    }

    public ItemGroup(int id, int count) {
        this.id = id;
        this.count = count;
    }
}

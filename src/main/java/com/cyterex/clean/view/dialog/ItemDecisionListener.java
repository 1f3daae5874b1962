/*
 * A callback pair reporting that a JunkItem in a FileGroup, at a given index, was accepted or
 * rejected.
 */
package com.cyterex.clean.view.dialog;

public interface ItemDecisionListener {
    void onItemAccepted(com.cyterex.clean.model.entry.FileGroup noticeGroup, com.cyterex.clean.model.entry.JunkItem junkItem, int index);
    void onItemRejected(com.cyterex.clean.model.entry.FileGroup noticeGroup, com.cyterex.clean.model.entry.JunkItem junkItem, int index);
}

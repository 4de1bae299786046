/*
 * Adapts a friend or classmate to the contact kit's Contact type, so the kit can list and pick
 * them, with the IM account serving as the id.
 */
package com.pridevio.common;

import com.uikit.contact.core.model.Contact;

/**
 * A friend or classmate to send messages to: IM account and name.
 */
public class ContactInfo implements Contact {
    /**
     * All three fields are fixed at construction, so an instance never changes.
     */
    private final String id;
    private final String name;
    private final String headUrl;

    public ContactInfo(String id, String name, String headUrl) {
        this.id = id;
        this.name = name;
        this.headUrl = headUrl;
    }

    /** Key of the head picture; empty when there is none. */
    public String getHeadUrl() {
        return headUrl;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }
}

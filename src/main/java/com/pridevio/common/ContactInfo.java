package com.pridevio.common;

import com.uikit.contact.core.model.Contact;

/**
 * A friend or classmate to send messages to: IM account and name.
 */
public class ContactInfo implements Contact {
    private final String id;
    private final String name;

    public ContactInfo(String id, String name) {
        this.id = id;
        this.name = name;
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

/*
 * Contract for a chat partner: an id and a display name.
 */
package com.uikit.contact.core.model;

/**
 * Someone to send messages to: an IM account and the name to show.
 */
public interface Contact {
    String getId();

    String getDisplayName();
}

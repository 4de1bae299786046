/*
 * Each share target supplies its name, its icon resource and its id resource.
 */
package com.pridevio.common;

/**
 * A place to share to, as the share dialogs list them.
 */
public abstract class ShareItem {
    public abstract String getName();

    public abstract int getIconRes();

    public abstract int getIdRes();
}

/*
 * Callback that takes a list of BaseInfo items and maps positions to item types.
 */
package com.pridevio.common;

import java.util.List;

public interface ListCallback extends Callback {
    int getItemType(int position);

    void setItems(List<BaseInfo> items);
}

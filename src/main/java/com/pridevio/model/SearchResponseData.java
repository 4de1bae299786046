/*
 * Holds a list of IData items; setList stores the given list itself, with no copy and no null
 * check.
 */
package com.pridevio.model;

import java.util.List;

/**
 * The items a search found.
 */
public class SearchResponseData {
    private List<IData> list;

    public void setList(List<IData> list) {
        this.list = list;
    }

    public List<IData> getList() {
        return list;
    }
}

/*
 * A grade's id and name, as the store's grade table holds them.
 */
package com.pridevio.common;

public class GradeInfo {
    public int id;
    public String name;
}

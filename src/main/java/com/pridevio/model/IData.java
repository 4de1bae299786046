package com.pridevio.model;

/**
 * An item of the data that a search gives back.
 */
public interface IData {
}

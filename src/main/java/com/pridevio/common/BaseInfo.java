package com.pridevio.common;

import java.io.Serializable;

/**
 * Common type of the records that lists and screens pass around.
 */
public class BaseInfo implements Serializable {
}

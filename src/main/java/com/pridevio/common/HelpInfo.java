package com.pridevio.common;

/**
 * A request for a teacher's help with a topic.
 */
public class HelpInfo {
}

/*
 * A marker interface with no members.
 */
package com.zendalin.model;

public interface BaseType {
}

/*
 * Declares an empty base class with no fields or methods.
 */
package com.zendalin.huishoukuan.entities;

public class BaseEntity {

}

/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.zendalin.activity.listener;

public class AuditOnClickListener {
}

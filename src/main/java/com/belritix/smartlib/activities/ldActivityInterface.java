/*
 * Declares an empty interface with no members.
 */
package com.belritix.smartlib.activities;

public interface ldActivityInterface {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.syronor.gridwatch.DB.model;

public class settings {
}

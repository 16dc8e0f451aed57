/*
 * Declares a class with no fields, methods or behaviour.
 */
package com.solrimex.iama.view;

public class SortActionView {
}

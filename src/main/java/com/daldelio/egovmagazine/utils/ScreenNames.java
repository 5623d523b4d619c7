/*
 * Declares an empty utils class that has no fields, constructors or methods.
 */
package com.daldelio.egovmagazine.utils;

public class ScreenNames {
}

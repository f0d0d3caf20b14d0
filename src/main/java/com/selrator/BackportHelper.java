/*
 * Declares an empty final class with no fields or methods and only the default constructor.
 */
package com.selrator;

public final class BackportHelper {
}

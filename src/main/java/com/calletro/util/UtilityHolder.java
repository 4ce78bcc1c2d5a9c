/*
 * Declares an empty final class with no fields or methods.
 */
package com.calletro.util;

public final class UtilityHolder
{
}

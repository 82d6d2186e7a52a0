/*
 * Declares an abstract type with no fields, methods or constructors of its own.
 */
package com.tordaro.SmartQuickSettings.fragment;

public abstract class AbstractFragmentBase {
}

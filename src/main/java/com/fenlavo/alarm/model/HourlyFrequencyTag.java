/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.fenlavo.alarm.model;

public final class HourlyFrequencyTag {}

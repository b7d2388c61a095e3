/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenlavo.alarm.model;

public final class EmptyAlarmModelJ {
}

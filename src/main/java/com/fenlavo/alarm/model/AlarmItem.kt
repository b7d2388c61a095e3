package com.fenlavo.alarm.model

/**
 * One entry of the edit form's dropdowns: a frequency (type = its ordinal) or an interval
 * (value = the count of minutes, hours or days).
 */
open class AlarmItem(val type: Int, val label: String, val value: Long) {

    /** The text the list rows show: the label. */
    val title: String
        get() = label
}

/*
 * Each id of the alarm edit form's fields, dropdowns, containers and buttons gets one named
 * constant here, so other code does not reach into the app's R directly. Because these are const
 * val, each value is inlined where it is used, so a change to the ids in R takes effect only once
 * the code using them is recompiled.
 */
package res

import com.alravia.notewidgetold.R

/** View ids of the alarm edit layout, as the app's R holds them. */
object ViewIds {
    const val titleView = R.id.titleView
    const val nameLayout = R.id.nameLayout
    const val nameEdit = R.id.nameEdit
    const val descriptionLayout = R.id.descriptionLayout
    const val descriptionEdit = R.id.descriptionEdit
    const val startDateLayout = R.id.startDateLayout
    const val startDateEdit = R.id.startDateEdit
    const val startTimeLayout = R.id.startTimeLayout
    const val startTimeEdit = R.id.startTimeEdit
    const val intervalLayout = R.id.intervalLayout
    const val intervalDropdown = R.id.intervalDropdown
    const val frequencyLayout = R.id.frequencyLayout
    const val frequencyDropdown = R.id.frequencyDropdown
    const val endDateLayout = R.id.endDateLayout
    const val endDateEdit = R.id.endDateEdit
    const val endTimeLayout = R.id.endTimeLayout
    const val endTimeEdit = R.id.endTimeEdit
    const val weekDaysContainer = R.id.weekDaysContainer
    const val repeatContainer = R.id.repeatContainer
    const val pinButton = R.id.pinButton
    const val cancelButton = R.id.cancelButton
    const val deleteButton = R.id.deleteButton
    const val saveButton = R.id.saveButton
}

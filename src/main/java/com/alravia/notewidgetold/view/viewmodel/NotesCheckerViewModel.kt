/*
 * Adds one extra Check to CheckerViewModel.Main, and that check reads its enabled flag from the
 * app core's settingsHelper each time it is asked.
 */
package com.alravia.notewidgetold.view.viewmodel

import app.base.AppInitializer
import app.core.AppCore
import com.fenlavo.common.view.viewmodel.Check
import com.fenlavo.common.view.viewmodel.CheckerViewModel

class NotesCheckerViewModel : CheckerViewModel.Main() {

    override fun createExtraCheck(): Check {
        return NotesCheckerCallback()
    }

    private class NotesCheckerCallback : Check(8) {

        override fun readEnabledFlag(): Boolean {
            return AppInitializer.getCoreAs(AppCore::class.java).settingsHelper.isEnabled()
        }
    }
}

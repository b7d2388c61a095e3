package app.data

/**
 * The glyphs shown on the page screen's action rows.
 */
class ActionIcons {
    val deleteCheckedIcon = "\u2713"
    val clearListIcon = "\u2715"
    val shareIcon = "\u21AA"
    val settingsIcon = "\u2699"
    val backupIcon = "\u21BA"
    val infoIcon = "\u2139"
}

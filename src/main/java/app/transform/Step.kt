package app.transform

/**
 * One stage of a transformation.
 */
interface Step

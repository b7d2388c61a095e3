/*
 * Joins resource listing and class lookup in one type for callers who need both.
 */
package app.storage

interface AppInfoSource
    : ResourceLister,
    ClassChecker

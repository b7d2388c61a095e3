/*
 * Supplies package information for the running app, or null.
 */
package app.storage

import android.content.pm.PackageInfo

interface PackageInfoProvider {
    fun getPackageInfo(): PackageInfo?
}

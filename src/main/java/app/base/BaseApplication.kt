/*
 * Installs a helper on the base context as soon as it is attached. Every getResources call is
 * served from one wrapped Resources, built on first use.
 */
package app.base

import android.app.Application
import android.content.Context
import android.content.res.Resources
import app.support.ContextInstaller
import app.ui.ResourcesWrapper

open class BaseApplication : Application() {

    private val wrappedResources = lazy {
        ResourcesWrapper().wrap(super.getResources())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ContextInstaller.install(base)
    }

    override fun getResources(): Resources {
        return wrappedResources.value
    }
}

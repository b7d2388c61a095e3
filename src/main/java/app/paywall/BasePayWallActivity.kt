package app.paywall

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.checker.BillingCheckerFragment
import com.alravia.notewidgetold.R

/**
 * The paywall screen: it hosts the billing checker, which shows the premium offer and closes the
 * screen when there is none.
 */
open class BasePayWallActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywall)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.paywall_container, BillingCheckerFragment())
                .commit()
        }
    }
}

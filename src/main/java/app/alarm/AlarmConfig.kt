package app.alarm

import android.content.Context
import androidx.core.content.ContextCompat
import com.alravia.notewidgetold.R
import notification.DefaultTheme

/** The alarm form and notifications in the app's colour. */
class AlarmConfig : DefaultTheme() {

    override fun getDefaultTint(context: Context): Int = ContextCompat.getColor(context, R.color.alarm_tint)
}

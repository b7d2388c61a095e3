/*
 * Gathers device and app details for feedback and starts intents that leave the app: the store
 * page, web links and email. getDeviceInfo builds the device text, which embeds getFlagsSummary.
 * shareApp builds the subject and the optional device text in an AsyncTask and hands both to
 * shareByEmail, which opens a mailto chooser. Activities are started from the application context,
 * so each intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Pair
import android.widget.Toast
import app.task.AsyncTask

object DeviceUtils {

    /**
     * The id is read in doInBackground and stored from onResult.
     */
    fun uploadAndroidId() {
        AndroidIdTask().execute()
    }

    /**
     * The text runs: header string, build fingerprint, model, CPU ABI, the session's android id
     * under the label topicId, the flags summary and the version name. It ends with the feedback
     * label, a separator and blank lines below which the user types. The non-null assertion on
     * getConfig throws if no config is set.
     */
    fun getDeviceInfo(): String {
        val sb = StringBuilder()
        sb
           .append(app.storage.AppContext.getInstance().context.getString(app.base.Strings.deviceInfoHeader))
           .append("FINGERPRINT: ").append(Build.FINGERPRINT).append("\n")
           .append("MODEL: ").append(Build.MODEL).append("\n")
           .append("CPU_ABI: ").append(app.device.DeviceInfo.Companion.getCpuAbi()).append("\n")
           .append("topicId: ").append(app.identity.Session.get().androidId.id).append("\n")
           .append(getFlagsSummary())
           .append("\n")
           .append("version: ")
           .append(app.base.AppInitializer.getInstance().getConfig()!!.versionName)
           .append("\n")
           .append(app.storage.AppContext.getInstance().context.getString(app.base.Strings.feedback))
           .append(":\n----------------------------------------------------\n\n\n")
        return sb.toString()
    }

    fun getFlagsSummary(): String {
        val security = app.base.AppInitializer.getCore<app.ads.AdsSetup>().getPurchaseManager()
        val deviceInfo = app.base.AppInitializer.getCore<app.ads.AdsSetup>().deviceInfo

        val bo = security.getName()
        val fp = if (security.isPurchased(10)) 1 else 0
        val em = if (deviceInfo.isEmulator()) 1 else 0
        val ro = if (deviceInfo.isRooted()) 1 else 0
        val mo = if (deviceInfo.isMocked()) 1 else 0
        val paState = if (deviceInfo.isPatched()) 1 else 0

        // Each flag is 1 or 0; e.g. name "x", not purchased(10), an emulator, not rooted, mocked
        // or patched gives BO:x/FP:0/EM:1/RO:0/MO:0/PA:0.
        var result = "BO:$bo/FP:$fp/EM:$em/RO:$ro/MO:$mo/PA:$paState"

        // Only when the device is patched and patch info exists is its encoded text prefixed, with
        // no separator; an empty encoding leaves the summary as it is.
        if (paState != 0) {
            deviceInfo.getPatchInfo()?.let { hash ->
                val extra = app.storage.AppContext.getInstance().getCrypto().getEncoder().encode(hash.toString())

                if (!TextUtils.isEmpty(extra)) {
                    result = extra + result
                }
            }
        }

        return result
    }


    fun rateApp(packageName: String) {
        val goToMarket = Intent(Intent.ACTION_VIEW).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Any failure with the market URI, such as no store app to handle it, retries with the web
        // URL; a failure there is not caught.
        try {
            goToMarket.data = Uri.parse("market://details?id=$packageName")
            app.base.AppInitializer.getInstance().getAppContext()!!.startActivity(goToMarket)
        } catch (e: Throwable) {
            goToMarket.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            app.base.AppInitializer.getInstance().getAppContext()!!.startActivity(goToMarket)
        }
    }

    fun openUrl(url: String?) {
        if (!TextUtils.isEmpty(url)) {

            val appContext = app.base.AppInitializer.getInstance().getAppContext()!!
            val goToMarket = Intent(Intent.ACTION_VIEW).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse(url)
            }
            // A missing browser shows a long toast; any other Throwable is swallowed.
            try {
                appContext.startActivity(goToMarket)
            } catch (exception: ActivityNotFoundException) {
                Toast.makeText(
                    appContext,
                    "Cannot open $url because web browser not found",
                    Toast.LENGTH_LONG
                ).show()
            } catch (ignore: Throwable) {
                /* ignore */
            }
        }
    }

    fun shareByEmail(subject: String, body: String) {
        var intent = Intent(Intent.ACTION_SENDTO).apply {
            // Recipient, subject and body are each URI-encoded, so spaces, ampersands and question
            // marks cannot break the mailto query.
            data = Uri.parse("mailto:${Uri.encode(app.base.AppInitializer.getCore<app.ads.AdsSetup>().settings.getEmail())}?subject=${Uri.encode(subject)}&body=${Uri.encode(body)}")

        }
        try {
            // The chooser replaces the original intent, so the new-task flag is set on the chooser
            // itself.
            intent = Intent.createChooser(intent, "Share with")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            app.base.AppInitializer.getInstance().getAppContext()!!.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                app.base.AppInitializer.getInstance().getAppContext()!!,
                "There are no email clients installed.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun shareApp(appName: String, sendDeviceInfo: Boolean) {
        ShareInfoTask(appName, sendDeviceInfo).execute()
    }


    private class ShareInfoTask(
        private val appName: String,
        private val sendDeviceInfo: Boolean
    ) :
        AsyncTask<Pair<String, String>>() {
        /**
         * The pair is (subject, body); the subject is the feedback label, a space and appName.
         */
        override fun doInBackground(): Pair<String, String> {
            val subject: String =
                "${app.storage.AppContext.getInstance().context.getString(app.base.Strings.feedback)} $appName"
            var deviceInfo = ""
            if (sendDeviceInfo) {
                deviceInfo = getDeviceInfo()
            }
            return Pair(subject, deviceInfo)
        }

        @SuppressLint("MissingSuperCall")
        override fun onResult(data: Pair<String, String>) {
            shareByEmail(data.first, data.second)
        }
    }

    private class AndroidIdTask : AsyncTask<String>() {
        override fun doInBackground(): String {
            return app.identity.Session.get().androidId.id
        }


        @SuppressLint("MissingSuperCall")
        override fun onResult(androidId: String) {
            app.storage.AndroidIdStore.save(androidId)
        }
    }

}

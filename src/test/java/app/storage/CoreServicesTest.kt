/*
 * Robolectric tests of core services: values written encrypted through AppContext, the AsyncTask
 * and TaskManager pair, and JsonCodec with a banner model. Tasks report to their listeners on the
 * main thread, so each task test waits with AppStart.await for the events to arrive.
 */
package app.storage

import android.os.Looper
import app.json.JsonCodec
import app.task.AsyncTask
import app.task.TaskListener
import app.task.TaskManager
import com.fenlavo.ads.model.BannerAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.AppStart

@RunWith(RobolectricTestRunner::class)
class CoreServicesTest {

    /**
     * A getter, so each use builds a new AppContext from the builder. The values persist in
     * storage across these separate objects.
     */
    private val data get() = AppContext.builder().withContext(RuntimeEnvironment.getApplication())

    @Test
    fun encryptedValuesRoundTripAndStayUnreadableWithAnotherKey() {
        data.writeEncrypted(data.encryption.appAES, "k", "secret text")
        // The stored string differs from the plain text. Reading with the des cipher gives null,
        // and remove clears the key.
        assertNotEquals("secret text", data.tinyDB.getString("k", ""))
        assertEquals("secret text", data.readEncrypted(data.encryption.appAES, "k"))
        assertNull(data.readEncrypted(data.encryption.des, "k"))
        data.remove("k")
        assertNull(data.readEncrypted(data.encryption.appAES, "k"))
    }

    @Test
    fun aTaskReportsItsResultThenCancelOrItsErrorOnTheMainThread() {
        val events = mutableListOf<String>()
        fun task(fail: Boolean) = object : AsyncTask<String>() {
            override fun doInBackground(): String = if (fail) throw IllegalStateException("bad") else "done"
        }
        val listener = object : TaskListener<String> {
            // Records the result together with whether it arrived on the main looper.
            override fun onResult(data: String) { events += "$data:${Looper.myLooper() === Looper.getMainLooper()}" }
            override fun onCancel() { events += "cancel" }
            override fun onError(e: Throwable) { events += "error:${e.message}" }
        }
        task(false).apply { addListener(listener) }.execute()
        // A successful task reports its result and then onCancel, so two events are expected. A
        // failing task reports only onError.
        AppStart.await { events.size == 2 }
        task(true).apply { addListener(listener) }.execute()
        AppStart.await { events.size == 3 }
        assertEquals(listOf("done:true", "cancel", "error:bad"), events)
    }

    @Test
    fun theManagerStartsATaskWithoutATag() {
        var result: String? = null
        val task = object : AsyncTask<String>() {
            // A null tag does not stop startWithListener from starting the task and returning
            // true.
            override fun getTag(): String? = null
            override fun doInBackground(): String = "done"
        }
        assertTrue(TaskManager().startWithListener(task, object : TaskListener<String> {
            override fun onResult(data: String) { result = data }
        }))
        AppStart.await { result == "done" }
    }

    @Test
    fun aJsonModelIsParsedAndWrittenBack() {
        val json = """{"id":"app.one","link":"https://localhost/a","image":"i.png","languages":"all","type":"t1","width":3,"height":4}"""
        val banner = JsonCodec.fromJson(json, BannerAd::class.java)!!
        assertEquals("app.one", banner.bannerId)
        assertEquals(4, banner.height)
        // Writing, parsing and writing again gives the same JSON text. Malformed input gives null
        // instead of throwing.
        assertEquals(banner.toJson().toString(), JsonCodec.fromJson(banner.toJson().toString(), BannerAd::class.java)!!.toJson().toString())
        assertSame(null, JsonCodec.fromJson("{", BannerAd::class.java))
    }
}

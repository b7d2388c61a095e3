/*
 * Builds ProcessInfoBuilder records for this app's processes. getRunningProcesses asks
 * ActivityManager for the running processes, keeps those with the app's uid and marks as default
 * the one named like the application's own process. getCurrentProcess picks the current pid from
 * that list, or else calls buildProcessInfo with a name from getProcessName.
 */
package app.session

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessInfoProvider {

   fun createProcessInfo(name: String, pid: Int, importance: Int): app.report.CrashReportData.ProcessInfoBuilder {
      // The record is marked non-default whatever name is passed.
      return buildProcessInfo(name, pid, importance, false)
   }

   fun buildProcessInfo(
      name: String,
      pid: Int = 0,
      importance: Int = 0,
      isProcess: Boolean = false
   ): app.report.CrashReportData.ProcessInfoBuilder {

      return app.report.CrashReportData.ProcessInfoBuilder.builder()
         .setProcessName(name)
         .setPid(pid)
         .setImportance(importance)
         .setDefaultProcess(isProcess)
         .build()
   }

   fun getRunningProcesses(context: Context): List<app.report.CrashReportData.ProcessInfoBuilder> {

      val myUid = context.applicationInfo.uid
      val packageProcessName = context.applicationInfo.processName

      val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
      // A missing ActivityManager or a null process list gives an empty result, not an error.
      val processes = manager?.runningAppProcesses ?: emptyList()

      return processes.filterNotNull()
         .filter { p -> p.uid == myUid }
         .map { p ->
            app.report.CrashReportData.ProcessInfoBuilder.builder()
               .setProcessName(p.processName)
               .setPid(p.pid)
               .setImportance(p.importance)
               .setDefaultProcess(p.processName == packageProcessName)
               .build()
         }
   }

   fun getCurrentProcess(context: Context): app.report.CrashReportData.ProcessInfoBuilder {

      val pid = Process.myPid()

      // When the current pid is not in the list, for example because the list came back empty, the
      // fallback record has importance 0 and is not marked default.
      return getRunningProcesses(context)
         .firstOrNull { it.pid == pid }
         ?: buildProcessInfo(getProcessName(), pid)
   }

   /* Name of the current process; empty below API 28 or when the system does not report it. */
   private fun getProcessName(): String {
      return when {
         Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
            Process.myProcessName()

         Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
            Application.getProcessName() ?: ""

         else -> ""
      }
   }

}

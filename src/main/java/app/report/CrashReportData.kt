package app.report

/**
 * What a crash report says of the app's processes.
 */
class CrashReportData {

    /**
     * One process: its name, pid, importance and whether it is the app's default process.
     */
    class ProcessInfoBuilder private constructor(
        val processName: String,
        val pid: Int,
        val importance: Int,
        val isDefaultProcess: Boolean
    ) {
        class Builder internal constructor() {
            private var processName = ""
            private var pid = 0
            private var importance = 0
            private var defaultProcess = false

            fun setProcessName(name: String) = apply { processName = name }
            fun setPid(value: Int) = apply { pid = value }
            fun setImportance(value: Int) = apply { importance = value }
            fun setDefaultProcess(value: Boolean) = apply { defaultProcess = value }
            fun build() = ProcessInfoBuilder(processName, pid, importance, defaultProcess)
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }
    }
}

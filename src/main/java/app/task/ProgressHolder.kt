package app.task

class ProgressHolder {

    /**
     * Volatile makes the 64-bit write atomic and visible to other threads.
     */
    @Volatile
    private var value: Long = 0

    /**
     * Returns last published value. Safe to call from background thread.
     */
    fun getValue(): Long {
        return value
    }

    /**
     * Sets new value. Safe to call from background thread.
     *
     * @param value - progress value
     */
    fun setValue(value: Long) {
        this.value = value
    }
}

/*
 * Read-only settings for sizes, a timeout and count limits, two of them nullable.
 */
package app.model

interface Metrics {

    val optionalSize: Int?

    val size: Int

    val timeout: Int

    val optionalCount: Int?

    val minCount: Int

    val maxCount: Int

}

/*
 * Supplies the version used as Version.CURRENT, which is fixed at 1.5.31.
 */
package app.lang

object VersionFactory {
    @JvmStatic
    fun defaultVersion(): Version {
        return Version(1, 5, 31)
    }
}

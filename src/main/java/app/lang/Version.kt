/*
 * Holds a version whose three byte-sized parts are packed into one integer code, and that code
 * drives comparison, equality and hashing.
 */
package app.lang

class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    companion object {
        @JvmField
        val CURRENT = VersionFactory.defaultVersion()
    }

    val code = pack(major, minor, patch)

    /**
     * Codes stay below 2^24, so this subtraction cannot overflow.
     */
    override fun compareTo(other: Version): Int {
        return code - other.code
    }

    /**
     * Each part must lie in 0..255, so 1.5.31 packs to 65536 + 1280 + 31 = 66847.
     */
    fun pack(major: Int, minor: Int, patch: Int): Int {
        if (major < 0 || minor < 0 || patch < 0 ||
            major > 255 || minor > 255 || patch > 255
        ) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false

        return code == other.code
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}

/*
 * Launches a system chooser for an openable document of a given MIME type, recognises the matching
 * activity result, and reads the chosen content as UTF-8 text; callers start with pickFile, check
 * the result with isPickResult, then pass the returned Intent to readPickedFile.
 */
package app.storage.transfer

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.FileNotFoundException
import java.io.InputStreamReader

/**
 * Opens file picker dialog
 */
class FilePicker {
    /**
     * Helper class to deal with picker operation
     */
    companion object {
        const val PICK_FILE_CODE = 10101

        /**
         * Both must match, so a cancelled pick or another request's result gives false.
         */
        fun isPickResult(requestCode: Int, resultCode: Int) =
            PICK_FILE_CODE == requestCode && Activity.RESULT_OK == resultCode

        fun pickFile(activity: FragmentActivity, fragment: Fragment, type: String = "*/*") {
            val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
            chooseFile.type = type
            val intent = Intent.createChooser(chooseFile, "Choose a file")

            activity.startActivityFromFragment(fragment, intent, PICK_FILE_CODE)
        }

        @Throws(FileNotFoundException::class)
        fun readPickedFile(context: Context, data: Intent): String {
            if (data.data == null) {
                throw java.lang.IllegalArgumentException("Intent data url is missing")
            }
            // Reads the whole stream into memory; use closes it even when reading throws.
            context.contentResolver.openInputStream(data.data!!)!!.use {
                return InputStreamReader(it, Charsets.UTF_8).readText()
            }
        }
    }
}

/*
 * Holds shared LiveData for slide paths and a count, and resolves named files under the slide
 * storage folder, creating its .nomedia entry.
 */
package vchat.contacts.slide

import androidx.lifecycle.MutableLiveData
import java.io.File
import vchat.common.util.SavePathUtils

val pathsLiveData = MutableLiveData<Array<String?>>(null)
val countLiveData = MutableLiveData<Int>(0)

fun getFile(name: String): File {
    val file = File(SavePathUtils.slidePath, name)
    File(SavePathUtils.slidePath, ".nomedia").mkdirs()
    return file
}

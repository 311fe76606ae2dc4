/*
 * View model that exposes the shell manager and mirrors its output file into LiveData. While the
 * view model's scope is active, a coroutine on the IO dispatcher polls the file about every 100
 * ms. Each pass reads at most the configured buffer size from the end of the file and posts the
 * text only when it differs from the current value. Reads lock on the file object.
 */
package viewmodel

import utils.LogUtils
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.soldaria.connect.R
import shell.ShellManager
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AdbViewModel(application: Application) : AndroidViewModel(application) {

    val adb: ShellManager
    private val output = MutableLiveData<String>()

    val outputData: LiveData<String> = output

    init {
        PreferenceManager.getDefaultSharedPreferences(application.applicationContext)
        val context = getApplication<Application>().applicationContext
        adb = ShellManager.getInstance(context)
        LogUtils.e("ViewModel Init")
        viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {

                val file = adb.getOutputFile()
                val maxSizeStr =
                    adb.getContext().getString(R.string.buffer_size)
                // 16384 is used when the buffer_size string resource does not parse as an integer.
                var maxSize = 16384

                try {
                    maxSize = Integer.parseInt(maxSizeStr)
                } catch (_: NumberFormatException) {
                }
                val buffer = ByteArray(maxSize)
                var output = ""
                synchronized(file) {
                    if (file.exists()) {
                        FileInputStream(file).use { fis ->
                            val channel = fis.getChannel()
                            val size = channel.size()
                            // For a larger file only the last maxSize bytes are read; for example,
                            // 20000 bytes with maxSize 16384 starts reading at offset 3616.
                            if (size > maxSize) {
                                channel.position(size - maxSize)
                                fis.read(buffer)
                                output = String(buffer)
                            } else {
                                val imBuffer = ByteArrayOutputStream(
                                    maxOf(DEFAULT_BUFFER_SIZE, fis.available())
                                )
                                // Get temp buffer
                                val tempBuffer = ByteArray(DEFAULT_BUFFER_SIZE)
                                var bytesRead = fis.read(tempBuffer)
                                // Reads until end of stream, letting the byte stream grow as
                                // needed.
                                while (bytesRead >= 0) {
                                    imBuffer.write(tempBuffer, 0, bytesRead)
                                    bytesRead = fis.read(tempBuffer)
                                }
                                output = String(imBuffer.toByteArray())
                            }
                        }
                    }
                }
                // Comparing with the current value skips re-posting unchanged text, and postValue
                // is used because this loop runs off the main thread.
                if (output != this@AdbViewModel.output.value) {
                    this@AdbViewModel.output.postValue(output)
                }
                Thread.sleep(100)
            }
        }
    }
}

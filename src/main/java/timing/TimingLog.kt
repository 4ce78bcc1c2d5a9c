package timing

import com.calletro.util.AppContext
import java.io.File

/** The timing log file, in the folder the X-Ray file provider shares. */
object TimingLog {
    /**
     * A new File on each call. Neither the xray folder nor the file is created here.
     */
    fun getLogFile() = File(AppContext.get().cacheDir, "xray/timing.log")
}

/*
 * OkHttp interceptor that times each call and logs one entry for it. intercept fills an
 * HttpRequestLogEntry with the response code and headers or with the exception. Its finally block
 * records the elapsed milliseconds and passes the entry to logEntry, which logs at debug or error
 * level depending on isNotError.
 */
package com.calletro.util

import androidx.annotation.Keep

import com.calletro.util.logging.IAPLogger

import java.io.IOException
import java.net.HttpURLConnection

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network request listener ([Interceptor]) that logs *okhttp* requests.
 */
class NetworkRequestListener(val TAG: String) : Interceptor {
   /**
    * intercept never reads bodies, so requestBody and resultBody keep their placeholder text.
    */
   @Keep
   data class HttpRequestLogEntry(val method: String,
                              val url: HttpUrl,
                              val requestHeaders: Map<String, List<String>>? = null,
                              val requestBody: String? = "<not logged>",
                              var isSuccessful: Boolean = false,
                              var resultCode: Int? = null,
                              var resultHeaders: Map<String, List<String>>? = null,
                              var resultBody: String? = "<not logged>",
                              var exception: Exception? = null,
                              var isCancelled: Boolean = false,
                              var time: Long = 0)

   /**
    * requestBody, exception and isCancelled are left out. Null headers and code are skipped, but
    * resultBody always appears.
    */
   private fun getData(entry: HttpRequestLogEntry): Map<String, Any> {
      val result = LinkedHashMap<String, Any>()
      result["method"] = entry.method
      result["url"] = entry.url.toString()
      result["time"] = entry.time
      entry.requestHeaders?.let { result["requestHeaders"] = it }
      entry.resultHeaders?.let { result["resultHeaders"] = it }
      entry.resultBody?.let { result["resultBody"] = it }
      entry.resultCode?.let { result["resultCode"] = it }
      return result
   }

   private fun isNotError(entry: HttpRequestLogEntry): Boolean {
      val resultCode = entry.resultCode
      // 304 counts as no error, even though OkHttp's isSuccessful covers only 2xx codes.
      return (entry.isSuccessful || entry.isCancelled || HttpURLConnection.HTTP_NOT_MODIFIED == resultCode)
   }

   private fun logEntry(logger: IAPLogger, entry: HttpRequestLogEntry) {
      val logMessage = StringBuilder().append(entry.method).append(' ')
            .append(entry.url).append(": ")
            .append(if (entry.isCancelled) "Cancelled " else (entry.resultCode ?: "<no_result>").toString() + ' ')
            .append(entry.exception ?: "").append(" in ").append(entry.time).append(" ms")
            .toString()

      val context = getData(entry)
      if (isNotError(entry))
         logger.debug(TAG, logMessage, context)
      else
         logger.error(TAG, logMessage, entry.exception, context)
   }

   override fun intercept(chain: Interceptor.Chain): Response {
      val request = chain.request()
      val entry = HttpRequestLogEntry(request.method(), request.url(),
            request.headers().toMultimap())

      val startTime = System.currentTimeMillis()
      try {
         val response = chain.proceed(request)
         entry.resultCode = response.code()
         entry.isSuccessful = response.isSuccessful
         entry.resultHeaders = response.headers().toMultimap()

         return response

      } catch(e: Exception) {
         // A call cancelled through OkHttp arrives as an IOException with the message "Canceled".
         // It is marked as cancelled so it logs at debug level, and it is rethrown like any other
         // exception.
         if ((e is IOException) && "Canceled" == e.message) {
            entry.isCancelled = true
         } else
            entry.exception = e
         throw e

      } finally {
         // Runs on both success and failure, so every call is logged exactly once.
         entry.time = System.currentTimeMillis() - startTime
         logEntry(APLogger.getLogger(), entry)
      }
   }
}

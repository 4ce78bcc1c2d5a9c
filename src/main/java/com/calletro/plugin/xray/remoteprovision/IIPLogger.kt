/*
 * Retrofit call that posts a batch of events as one JSON body and returns the server reply as
 * text.
 */
package com.calletro.plugin.xray.remoteprovision

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import app.event.Event

interface IIPLogger {
    @POST("postBatchEvents")
    fun logBatch(@Body events: List<Event>): Call<String>
}

package com.calletro.plugin.xray.remoteprovision

import ba.ServiceCall
import ea.HttpPost
import ea.RequestPayload
import app.event.Event

interface IIPLogger {
    /**
     * Posts the whole list in one request to the "postBatchEvents" endpoint; the call is returned
     * unexecuted.
     */
    @HttpPost("postBatchEvents")
    fun logBatch(@RequestPayload events: List<Event>): ServiceCall<String>
}

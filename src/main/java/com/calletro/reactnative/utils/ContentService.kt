package com.calletro.reactnative.utils

import retrofit2.http.GET
import retrofit2.http.Url

@SuppressWarnings("unused")
interface ContentService {
    @GET
    suspend fun getStringContent(@Url path: String): String
}

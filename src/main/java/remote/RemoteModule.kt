package remote

import android.content.Context
import com.calletro.reactnative.utils.ContentService
import com.calletro.zapp.model.APAppMetaData
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Builds the Retrofit client that fetches remote files as text; callers pass full URLs, so the base
 * URL is only the CDN host.
 */
class RemoteModule(private val context: Context) {

    /**
     * Retrofit requires a base URL ending in '/', hence the appended slash. Scalars conversion
     * returns bodies as plain strings.
     */
    fun provideRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(APAppMetaData.getBaseHostUrl() + "/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()

    fun provideContentService(retrofit: Retrofit): ContentService = retrofit.create(ContentService::class.java)
}

/*
 * Exposes push-tag operations to JavaScript as the "PushBridge" module and answers each call
 * through a React Native Promise. Reading tags asks only the first initiated push plugin. Adding
 * and removing tags go to every initiated push plugin that has an instance. For one call, a single
 * TagRegistrationCallback is shared by all providers: it counts their replies and settles the
 * Promise once, after the last reply. An empty tag list or a missing provider is rejected before
 * any plugin is called.
 */
package com.calletro.reactnative

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.push_plugin.PushContract
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI
import com.calletro.reactnative.utils.toList
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray

class ReactNativePushBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        private const val NAME = "PushBridge"
        private const val TAG = "PushBridge"

        /**
         * Error codes that JavaScript receives on reject, one per operation, so the caller can
         * tell which call failed.
         */
        private const val getTagsErrorCode = "error_get_tags"
        private const val addTagsErrorCode = "error_add_tags"
        private const val removeTagsErrorCode = "error_remove_tags"
    }

    override fun getName(): String = NAME

    /**
     * Takes the first initiated PUSH plugin; with none, firstOrNull gives null and the nullable
     * cast keeps it null.
     */
    private fun getPushPlugin(): PushContract? {
        val plugin = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH).firstOrNull()

        return plugin?.instance as PushContract?
    }

    /**
     * Plugins with a null instance are skipped, so the list size counts only providers that will
     * be called, and the callback's countdown relies on that size.
     */
    private fun getPushProviders(): MutableList<PushContract> {
        val plugins = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH)
        val pushProviders: MutableList<PushContract> = mutableListOf()

        for(plugin in plugins){
            plugin.instance?.let {
                pushProviders.add(it as PushContract)
            }
        }
        return pushProviders
    }

    @ReactMethod
    fun getRegisteredTags(resultPromise: Promise) {
        // When getPushPlugin gives null, the whole chain is null and the run block below rejects;
        // otherwise the Promise is settled inside the plugin's callback.
        getPushPlugin()?.getTagList(AppContext.get()) { _, tagList ->
            tagList.let { tags ->
                val writableArray = WritableNativeArray()
                // A null tag list resolves with an empty array rather than rejecting.
                tags?.forEach { writableArray.pushString(it) }
                resultPromise.resolve(writableArray)
            }
        }
            ?: run {
                APLogger.error(TAG, "No enabled push plugin instances")
                resultPromise.reject(getTagsErrorCode, "No push plugin instances")
            }
    }

    @ReactMethod
    fun registerTags(tags: ReadableArray, resultPromise: Promise) {

        // Checked before providers are looked up, so an empty list is rejected even when plugins
        // exist.
        val tagsLength = tags.size()
        if (tagsLength == 0) {
            APLogger.error(TAG, "Empty tag list passed to registerTags")
            resultPromise.reject(addTagsErrorCode, "Empty tag list passed")
            return
        }

        val providers = getPushProviders()

        if (providers.isEmpty()) {
            resultPromise.reject(addTagsErrorCode, "No enabled push plugin instances")
            return
        }

        // One callback serves all providers and is primed with the provider count, so it waits for
        // every reply.
        val tagRegistrationCallback = TagRegistrationCallback(addTagsErrorCode, "Could not register push tags", providers.size, resultPromise)

        // The element cast to String is unchecked; see toList.
        val addTags = tags.toList<String>()
        providers
            .forEach { contract: PushContract ->
                contract.addTagToProvider(AppContext.get(), addTags, tagRegistrationCallback)
            }
    }

    @ReactMethod
    fun unregisterTags(tags: ReadableArray, resultPromise: Promise) {

        val tagsLength = tags.size()
        if (tagsLength == 0) {
            APLogger.error(TAG, "Empty tag list passed to unregisterTags")
            resultPromise.reject(removeTagsErrorCode, "Empty tag list passed")
            return
        }

        val providers = getPushProviders()

        if (providers.isEmpty()) {
            APLogger.error(TAG, "No enabled push plugin instances")
            resultPromise.reject(removeTagsErrorCode, "No enabled push plugin instances")
            return
        }

        val tagRegistrationCallback = TagRegistrationCallback(removeTagsErrorCode, "Could not unregister push tags", providers.size, resultPromise)

        val removeTags = tags.toList<String>()
        providers
            .forEach { contract: PushContract ->
                contract.removeTagToProvider(AppContext.get(), removeTags, tagRegistrationCallback)
            }
    }

    /**
     * Settles the Promise only after remainingCount replies. With three providers answering true,
     * false, true, the count goes 2, 1, 0, and the Promise is rejected because one reply failed. A
     * reply beyond the expected count only logs, so the Promise is never settled twice.
     */
    class TagRegistrationCallback(val errorCode: String, val errorMessage: String, private var remainingCount: Int, val promise: Promise): PushTagRegistrationI {
        private var allSucceeded: Boolean = true

        private fun recordResult(success: Boolean) {
            allSucceeded = allSucceeded && success
            remainingCount -= 1

            // Replies before the last one only record their result.
            if (remainingCount > 0) return

            if (remainingCount < 0) {
                APLogger.error(TAG, "PushTagRegistrationI callback count mismatch")
            } else {
                if (allSucceeded) {
                    promise.resolve(true)
                } else {
                    promise.reject(errorCode, errorMessage)
                }
            }
        }

        /**
         * Add and remove replies feed the same counter, so one class serves either operation.
         */
        override fun pushRregistrationTagComplete(type: PushPluginsType?, success: Boolean) {
            recordResult(success)
        }

        override fun pushUnregistrationTagComplete(type: PushPluginsType?, success: Boolean) {
            recordResult(success)
        }
    }
}

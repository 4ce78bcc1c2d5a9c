/*
 * Collects the React Native package names declared by RN plugins across every plugin type and
 * turns them into ReactPackage objects through PackagesExtractor. inject must run first; without
 * it, no names are found.
 */
package com.calletro.reactnative.utils

import com.calletro.plugin_manager.PluginManager
import com.facebook.react.ReactPackage

class ReactNativePackagesUtils {
    private var pluginManager: PluginManager? = null

    fun inject(pluginManager: PluginManager) {
        this.pluginManager = pluginManager
    }

    fun getPackagesFromPluginConfiguration(): List<ReactPackage> {
        val packageNames = getAllReactNativePackageNames()
        val extractor = PackagesExtractor()
        return extractor.getReactPackagesForNames(packageNames)
    }

    fun getAllReactNativePackageNames(): List<String> {
        val packageNames = mutableListOf<String>()

        pluginManager?.pluginsMap?.values?.let { it ->
            val pluginsList =it.filter {it.size > 0 }
            pluginsList.map {
                val rnPluginsList = it.filter { it.isRNPlugin }
                rnPluginsList.map {
                    // Each name is kept once, in first-seen order; a name declared by several
                    // plugins is added only at its first occurrence.
                    it.reactPackages.forEach { packageName ->
                        if (!packageNames.contains(packageName)) packageNames.add(packageName)
                    }
                }
            }
        }

        return packageNames
    }
}

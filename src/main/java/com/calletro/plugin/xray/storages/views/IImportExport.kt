package com.calletro.plugin.xray.storages.views

/** What a storage view asks of its screen: to offer an export of the data the exporter builds. */
interface IImportExport {
    /**
     * Passing a lambda leaves building the export until the screen invokes it.
     */
    fun askExport(exporter: () -> Map<String, Any?>)
}

/*
 * Holds the keys shared by the module launcher: the launch action and module type codes, parameter
 * names, and the two launcher type values. MODULE and PARAM_MODULE hold the same string.
 */
package com.wellero.vas.component.modulelauncher

class ModuleLauncherProtocol {

    companion object {

        @JvmField var MODULE = "module"
        @JvmField var TYPE_MODULE = 1649
        @JvmField var LAUNCH = "launch"
        @JvmField var PARAM_MODULE = "module"
        @JvmField var PARAM_TYPE = "type"
        @JvmStatic val PARAM_URL = "url"
        @JvmField var PARAM_ACTION = "action"
        @JvmField var WEBVIEW_TYPE = "webview"
        @JvmField var NATIVE_TYPE = "native"

        @JvmField var ACTION_LAUNCH = 1393
    }
}

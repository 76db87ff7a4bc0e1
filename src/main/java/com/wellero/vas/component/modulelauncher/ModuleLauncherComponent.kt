/*
 * Handles launch requests for installed modules. A launch action of module type must carry a
 * module parameter. The module folder is then found under the application folder, and its
 * Launcher.json decides whether to push a webview or forward a native launch protocol. Other
 * actions go to SpaceXComponent. Launch actions of other types return false. launchModule always
 * returns true, so a module launch is always reported as handled, whatever its outcome.
 */
package com.wellero.vas.component.modulelauncher

import android.content.Context
import android.text.TextUtils

import com.rokejits.android.tool.Log
import com.rokejits.android.tool.utils.HttpUtils
import com.rokejits.android.tool.utils.IOUtils
import com.rokejits.android.tool.utils.JSONObjectBuilder
import com.wellero.vas.apicomponent.spacex.SpaceXComponent
import com.wellero.vas.apicomponent.spacex.SpaceXResponse
import com.wellero.vas.component.container.ContainerFolder
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.ACTION_LAUNCH
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.LAUNCH
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.NATIVE_TYPE
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.PARAM_ACTION
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.PARAM_MODULE
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.PARAM_TYPE
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.PARAM_URL
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.TYPE_MODULE
import com.wellero.vas.component.modulelauncher.ModuleLauncherProtocol.Companion.WEBVIEW_TYPE
import com.wellero.vas.hybridprotocol.engine.ParameterChecker
import com.wellero.vas.hybridprotocol.engine.Protocol
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder

import java.io.File
import java.io.FileInputStream

class ModuleLauncherComponent(pContext: Context) : SpaceXComponent(pContext) {

    override fun onHandleProtocol(pProtocol: Protocol): Boolean {
        // Launch actions whose type is not TYPE_MODULE return false without reaching the parent.
        // Every other action is delegated to SpaceXComponent.
        return if (pProtocol.action == ACTION_LAUNCH) {
            if (pProtocol.type == TYPE_MODULE) {
                return launchModule(pProtocol)
            }
            false
        } else
            super.onHandleProtocol(pProtocol)
    }

    private fun launchModule(pProtocol: Protocol): Boolean {
        // MODULE_CHECKER requires the module parameter. When the check fails, nothing more is done
        // here, and true is still returned.
        if (checkParameter(pProtocol, arrayOf(MODULE_CHECKER))) {
            val lModuleName = pProtocol.getStringParam(PARAM_MODULE)
            if (lModuleName != null) {
                val lApplicationFolder = ContainerFolder.getApplicationFolderAsFile(context)
                val lModuleFolder = File(lApplicationFolder, lModuleName)
                // The canonical-path check keeps a module name such as "../x" from reaching a
                // folder outside the application folder. Failing it is reported exactly like a
                // missing folder: module not found.
                if (isInsideFolder(lApplicationFolder, lModuleFolder) && lModuleFolder.exists()) {
                    val lLauncherFile = File(lModuleFolder, LAUNCHER_FILE)
                    if (lLauncherFile.exists()) {
                        try {
                            // Any failure while reading or parsing the launcher file, or while
                            // launching, lands in the catch below as an internal server error.
                            val lLauncherJSON = JSONObjectBuilder.create(IOUtils.readStringFromInputStream(FileInputStream(lLauncherFile)))
                            val lType = lLauncherJSON.getString(PARAM_TYPE, "")
                            // getString defaults to an empty string, so a missing type and an
                            // empty type both give the missing-param response.
                            if (TextUtils.isEmpty(lType)) {
                                sendMissingParamResponse(PARAM_TYPE)
                                return true
                            }

                            if (lType == WEBVIEW_TYPE) {
                                var lUrl = lLauncherJSON.getString(PARAM_URL, "")
                                if (TextUtils.isEmpty(lUrl)) {
                                    sendMissingParamResponse(PARAM_URL)
                                    return true
                                }
                                // A url that is not an HTTP connection is treated as a path
                                // relative to the module folder. For example, "index.html" in
                                // module "shop" becomes the absolute path of shop/index.html under
                                // the application folder. The file's existence is only logged, not
                                // checked.
                                if (!HttpUtils.isHttpConnection(lUrl)) {
                                    val lUrlFile = File(lModuleFolder, lUrl)
                                    Log.e(lUrlFile.absolutePath + " " + lUrlFile.exists())
                                    lUrl = lUrlFile.absolutePath
                                }
                                launchWebView(pProtocol, lUrl)
                                sendResponse(SpaceXResponse.success())
                            } else if (lType == NATIVE_TYPE) {
                                launchNative(pProtocol)
                                sendResponse(SpaceXResponse.success())
                            } else {
                                // Any other type value is echoed back in an invalid-param
                                // response.
                                sendInvalidParamResponse(PARAM_TYPE, lType)
                            }
                        } catch (e: Exception) {
                            sendInternalServerError()
                        }

                    } else {
                        // A module folder that has no launcher file gives an internal error with
                        // no message.
                        sendInternalServerError()
                    }
                } else {
                    sendInternalServerError("'$lModuleName' module not found")
                }
            }
        }
        return true
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The base is
     * trimmed of a trailing separator and then given exactly one, so base "/data/app" accepts
     * "/data/app/m" but not "/data/apps". An equal path counts as inside, and any exception yields
     * false.
     */
    private fun isInsideFolder(pBase: File, pFile: File): Boolean {
        return try {
            val lBasePath = pBase.canonicalFile.path
            val lFilePath = pFile.canonicalFile.path
            lFilePath == lBasePath || lFilePath.startsWith(lBasePath.trimEnd(File.separatorChar) + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Forwards a launch protocol whose type is the module name, carrying the chosen action and the
     * incoming data built into it.
     */
    private fun launchNative(pProtocol: Protocol) {
        val lAction = getCustomAction(pProtocol)
        val lModule = pProtocol.getStringParam(PARAM_MODULE)
        sendProtocol(ProtocolBuilder.create()
                .action(LAUNCH)
                .type(lModule)
                .putParam(PARAM_ACTION, lAction)
                .putData(pProtocol.data.build())
                .build())
    }

    /**
     * Pushes a webview protocol with the chosen action, putting the url under "url" in the
     * incoming data. An empty url sends nothing, although launchModule has already rejected empty
     * urls.
     */
    private fun launchWebView(pProtocol: Protocol, pUrl: String) {
        if (TextUtils.isEmpty(pUrl))
            return

        val lAction = getCustomAction(pProtocol)
        sendProtocol(ProtocolBuilder.create()
                .push()
                .webview()
                .action(lAction)
                .putData(pProtocol.data
                        .put("url", pUrl).build()
                )
                .build())
    }

    /**
     * Accepts only "push", "modal" or "replace" from the action parameter. A missing or other
     * value, such as "popup", falls back to "push".
     */
    private fun getCustomAction(pProtocol: Protocol): String {
        val lAction = pProtocol.getStringParam(PARAM_ACTION)
        if (lAction != null) {
            if (lAction == "push" || lAction == "modal" || lAction == "replace")
                return lAction
        }
        return "push"
    }

    companion object {

        /**
         * Name of the per-module file that chooses between webview and native launching.
         */
        private var LAUNCHER_FILE = "Launcher.json"

        /**
         * Shared checker requiring PARAM_MODULE on incoming launch protocols.
         */
        private val MODULE_CHECKER = ParameterChecker(PARAM_MODULE)
    }

}

/*
 * Connects module launching to the protocol engine: the launch action name and the module type
 * name are mapped to their codes, and ModuleLauncherComponent is registered under a filter built
 * from both codes.
 */
package com.wellero.vas.component.modulelauncher

import android.content.Context
import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl
import com.wellero.vas.hybridprotocol.engine.component.ComponentManager
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolAdapter
import com.wellero.vas.hybridprotocol.engine.impl.ActionFilter

/**
 * Names the launch action and the module type, and puts ModuleLauncherComponent into the engine
 * for launch+module protocols.
 */
class ModuleLauncherServiceRegister(pContext: Context) : ProtocolServiceRegisterImpl(pContext) {

    override fun registerProtocol(context: Context, adapter: ProtocolAdapter) {
        // Both names have to be mapped here so that a protocol string written by name resolves to
        // the codes that the filter below compares.
        adapter.action(ModuleLauncherProtocol.LAUNCH, ModuleLauncherProtocol.ACTION_LAUNCH)
        adapter.type(ModuleLauncherProtocol.MODULE, ModuleLauncherProtocol.TYPE_MODULE)
    }

    override fun registerComponentToEngine(context: Context, manager: ComponentManager) {
        // ActionFilter.withType combines the action code with the type code, whereas
        // FileServiceRegister filters on its action alone.
        manager.registerComponent(ModuleLauncherComponent::class.java,
                ActionFilter.withType(ModuleLauncherProtocol.ACTION_LAUNCH, ModuleLauncherProtocol.TYPE_MODULE))
    }
}

/*
 * Sets up process-wide services when the app starts, before any of its screens. The session store
 * is created first, then a protocol engine that uses the app's JSON protocol adapter and file
 * provider. The engine is given a set of service registers, including a container register that
 * decrypts config bundles, and the self-certificate flag. Finally the crash tracker starts.
 */
package com.wellero.android.cprm;

import android.app.Application;

import com.wellero.android.cprm.hybrid.TCCProtocolAdapter;
import com.wellero.android.cprm.hybrid.TCCProtocolFileProvider;
import com.wellero.android.cprm.hybrid.TCCServiceRegister;
import com.wellero.vas.component.container.ContainerServiceRegister;
import com.wellero.vas.component.container.utils.Decrypt;
import com.wellero.vas.component.file.FileServiceRegister;
import com.wellero.vas.component.modulelauncher.ModuleLauncherServiceRegister;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineAdapter;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngineBuilder;
import com.wellero.vas.hybridprotocol.engine.impl.JSONProtocolManager;
import com.wellero.vas.webcomponent.camera.CameraServiceRegister;
import com.wellero.vas.webcomponent.codescanner.CodeScannerServiceRegister;
import com.wellero.vas.webcomponent.dialog.DialogServiceRegister;
import com.wellero.vas.webcomponent.image.ImageProcessingServiceRegister;

/**
 * Starts the session store, the protocol engine with the app's registers, and the crash tracker.
 */
public class TCCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first, so the services registered below can find it.
        TCCDataCenter.newInstance(this);
        ProtocolEngineAdapter adapter = new ProtocolEngineAdapter(new JSONProtocolManager(new TCCProtocolAdapter()))
                .setProtocolFileProvider(new TCCProtocolFileProvider(this));
        // The plain registers are added by class. The container register is added as a ready
        // instance, holding a Decrypt built from the same BUNDLE_KEY that EncryptBundles used, so
        // it can open the encrypted bundles.
        ProtocolEngineBuilder builder = new ProtocolEngineBuilder(adapter)
                .addServiceRegister(TCCServiceRegister.class)
                .addServiceRegister(ModuleLauncherServiceRegister.class)
                .addServiceRegister(DialogServiceRegister.class)
                .addServiceRegister(FileServiceRegister.class)
                .addServiceRegister(CameraServiceRegister.class)
                .addServiceRegister(ImageProcessingServiceRegister.class)
                .addServiceRegister(CodeScannerServiceRegister.class)
                .addActiveServiceRegister(new ContainerServiceRegister(this, new Decrypt(BuildConfig.BUNDLE_KEY)));
        // The self-certificate flag comes from BuildConfig, which sets it to false.
        ProtocolEngine.newInstance(this, builder).allowSelfCertificate(BuildConfig.ALLOW_SELF_CERTIFICATE);
        UnCatchExceptionTracker.startTrack(this);
    }
}

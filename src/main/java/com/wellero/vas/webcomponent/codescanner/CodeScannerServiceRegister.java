/*
 * Registers the one component class, CodeScannerApiComponent, once for each path in PATHS, so a
 * request to any of the five paths reaches that same component type.
 */
package com.wellero.vas.webcomponent.codescanner;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.apicomponent.filter.ApiRequestFilterImpl;

/**
 * Puts the code scanner API component on its paths.
 */
public class CodeScannerServiceRegister extends ProtocolServiceRegisterImpl {
    private static final String[] PATHS = {
            "/microservice/code_scanner/status",
            "/microservice/code_scanner/qrcode",
            "/microservice/code_scanner/barcode",
            "/microservice/code_scanner/barcode/manual",
            "/microservice/code_scanner/barcode/continuous"};

    public CodeScannerServiceRegister(Context context) {
        super(context);
    }

    @Override
    public void registerApiComponent(Context context, ApiComponentManager manager) {
        // Each path gets its own filter. Adding a path to PATHS is all it takes to route it to the
        // component.
        for (String path : PATHS) {
            manager.registerComponent(CodeScannerApiComponent.class, ApiRequestFilterImpl.create(path));
        }
    }
}

package com.wellero.vas.component.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.wellero.vas.hybridprotocol.engine.ParameterChecker;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolEngine;
import com.wellero.vas.hybridprotocol.engine.component.ProtocolComponent;
import com.wellero.vas.hybridprotocol.engine.exception.ProtocolFileProviderNotSetException;

/**
 * Views a file: asks the window to start a viewer for the file's content Uri (made by the engine's
 * file provider), with read access granted.
 */
public class FileComponent extends ProtocolComponent {

    public FileComponent(Context context) {
        super(context);
    }

    @Override
    protected boolean onHandleProtocol(Protocol protocol) {
        // the engine offers this component its own requests first: it takes only its action
        if (protocol.action != FileProtocolBuilder.ACTION_VIEW_FILE) return false;
        if (!checkParameter(protocol, new ParameterChecker(FileProtocolBuilder.PATH))) return true;
        String path = protocol.getStringParam(FileProtocolBuilder.PATH);
        Uri uri;
        try {
            uri = ProtocolEngine.getInstance().createFileUri(path);
        } catch (ProtocolFileProviderNotSetException e) {
            return false;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendProtocol(ProtocolBuilder.create().requestActivity(intent).build());
        return true;
    }
}

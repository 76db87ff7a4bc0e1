package com.wellero.vas.component.file;

import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;

/**
 * Builds file protocols; the action name is registered by FileServiceRegister.
 */
public class FileProtocolBuilder extends ProtocolBuilder {
    public static final String VIEW_FILE = "viewFile";
    public static final int ACTION_VIEW_FILE = 1280;
    public static final String PATH = "path";

    public static FileProtocolBuilder create() {
        return new FileProtocolBuilder();
    }

    /** Shows the file at the path in an app that views its type. */
    public FileProtocolBuilder viewFile(String path) {
        action(VIEW_FILE).putParam(PATH, path);
        return this;
    }
}

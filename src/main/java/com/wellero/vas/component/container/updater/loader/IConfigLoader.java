package com.wellero.vas.component.container.updater.loader;

/**
 * Gets a bundle's last-modified time and its plain zip stream, asynchronously; calls back once.
 */
public interface IConfigLoader {
    void setConfigLoadListener(ConfigLoadListener listener);

    void loadConfig();

    void stopLoadConfig();
}

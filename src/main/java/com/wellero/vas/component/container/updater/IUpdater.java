/*
 * Contract to start an update, stop it, and attach its listener.
 */
package com.wellero.vas.component.container.updater;

public interface IUpdater {
    void startUpdate();

    boolean stopUpdate();

    void setUpdateListener(UpdateListener listener);
}

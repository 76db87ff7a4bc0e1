/*
 * An IUpdater whose getApplication returns a ContainerApplication.
 */
package com.wellero.vas.component.container.updater;

import com.wellero.vas.component.container.ContainerApplication;

public interface IContainerUpdater extends IUpdater {
    ContainerApplication getApplication();
}

package com.wellero.vas.webcomponent.image;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.ProtocolServiceRegisterImpl;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;
import com.wellero.vas.hybridprotocol.engine.apicomponent.filter.ApiRequestFilterImpl;

/**
 * Gives each web view's API manager the image component for the paths under /microservice/image
 * (reduce/file-size, watermask, merge).
 */
public class ImageProcessingServiceRegister extends ProtocolServiceRegisterImpl {
    public static final String IMAGE_API = "/microservice/image";

    public ImageProcessingServiceRegister(Context context) {
        super(context);
    }

    @Override
    public void registerApiComponent(Context context, ApiComponentManager manager) {
        manager.registerComponent(ImageProcessingApiComponent.class, ApiRequestFilterImpl.create(IMAGE_API));
    }
}

/*
 * Serves three image operations requested as local web URIs: shrinking an image file toward a
 * target size, stamping a watermark onto it, and merging several images into one.
 * onHandlerWebRequest picks the operation by exact URI path and returns false for any other path.
 * Each operation validates its query parameters with ParameterChecker, does the bitmap work
 * through BitmapUtil or ImageReduce, and writes the output into the temp folder. It then replies
 * with the output path through sendResponse, or with a bad-request or server error.
 */
package com.wellero.vas.webcomponent.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.AppUtils;
import com.rokejits.android.tool.utils.FileUtil;
import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.apicomponent.spacex.SpaceXApiComponent;
import com.wellero.vas.apicomponent.spacex.SpaceXFolder;
import com.wellero.vas.apicomponent.spacex.SpaceXResponse;
import com.wellero.vas.apicomponent.spacex.SpaceXStatus;
import com.wellero.vas.hybridprotocol.engine.ParameterChecker;
import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiResourceProtocolRequest;
import com.wellero.vas.webcomponent.image.utils.BitmapUtil;
import com.wellero.vas.webcomponent.image.utils.ImageReduce;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ImageProcessingApiComponent extends SpaceXApiComponent {
	
	/**
	 * Opacity percentage used when opacity is missing, not a number or outside 0 to 100.
	 */
	private static final int WATER_MASK_DEFAULT_OPACITY = 70;

	public ImageProcessingApiComponent(Context context) {
		super(context);
	}
	
	@Override
	protected boolean onHandlerWebRequest(ApiResourceProtocolRequest request) {
		Uri uri = request.uri();
		String path = uri.getPath();
		if("/microservice/image/reduce/file-size".equals(path))
		{
			reduceFileSize(uri);
			return true;
		}
		else if("/microservice/image/watermask".equals(path))
		{
			waterMaskImage(uri);
			return true;
		}
		else if("/microservice/image/merge".equals(path))
		{
			merge(uri);
			return true;
		}
		return false;
	}

	private void merge(Uri uri) {
		// imagePaths must be a JSON array of strings, e.g. ["/a.png","/b.png"]; an empty array or
		// any non-string element gets the invalid-parameter reply.
		if(checkQuery(uri, new ParameterChecker[]{MERGE_CHECKER}))
		{
			JSONArrayBuilder imagePaths = JSONArrayBuilder.create(uri.getQueryParameter("imagePaths"));
			int imageCount = imagePaths.length();
			if(imageCount > 0)
			{
				for(int i = 0; i < imageCount; i++){
					if(!(imagePaths.get(i) instanceof String))
					{
						sendInvalidImagePaths();
						return;
					}
				}
				String mergedImagePath = merge(imagePaths.toList());
				if(mergedImagePath == null)
				{
					sendResponse(SpaceXResponse.internalServerError("Can not merge image files"));
					return;
				}
				sendResponse(SpaceXResponse.success(JSONObjectBuilder.create()
						.put("imagePath", mergedImagePath).build()));
			}
			else
			{
				sendInvalidImagePaths();
			}
		}
	}
	
	private void sendInvalidImagePaths() {
		sendInvalidParamResponse("imagePaths", "'imagePaths' is not valid format, Must be json array of string");
	}

	/**
	 * Output is saved as a PNG named from the current time; null means either the merge or the
	 * save failed.
	 */
	private String merge(List<String> imagePaths) {
    	Bitmap bitmap = BitmapUtil.mergeBitmapWithMinWidth(imagePaths.toArray(new String[imagePaths.size()]));
		if(bitmap == null)
			return null;
    	String savePath = new File(SpaceXFolder.getTempFolder(getContext()),
                "merge_" + System.currentTimeMillis() + ".png").getAbsolutePath();
		return saveBitmap(bitmap, savePath) ? savePath : null;
	}
	
	private void waterMaskImage(Uri uri) {
		// imagePath and waterMask are required, and type must be "1" (red) or "2" (white), checked
		// here before waterMask parses it as an int.
		if(checkQuery(uri, WATER_MASK_CHECKER))
		{
			String imagePath = uri.getQueryParameter("imagePath");
			String type = uri.getQueryParameter("type");
			String waterMaskImage = uri.getQueryParameter("waterMask");
			String opacity = uri.getQueryParameter("opacity");
			if(WATER_MASK_TYPE_CHECKER.isExpect(type))
				waterMask(type, imagePath, waterMaskImage, opacity);
			else
				sendInvalidParamResponse("type", type);
		}
	}

	private void waterMask(String type, String imagePath, String waterMaskImage, String opacity) {
		int typeVal = Integer.parseInt(type);
		int opacityVal = -1;
		try{
			opacityVal = Integer.parseInt(opacity);
		}catch (Exception e) {
			// missing or invalid opacity falls back to the default
		}
		// Any value outside 0 to 100 becomes 70, so "150" or "abc" both give alpha 0.7, while "40"
		// gives 0.4.
		if(opacityVal == -1 || opacityVal < 0 || opacityVal > 100)
			opacityVal = WATER_MASK_DEFAULT_OPACITY;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoded as a mutable bitmap; decodeFile returns null when the file is missing or cannot
		// be decoded, which leads to the bad-request reply below.
		options.inMutable = true;
		Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
		if(sourceBitmap != null)
		{
			String waterMaskImagePath = null;
			float alpha = (opacityVal/100.f);
            switch (typeVal)
            {
                case 1:
                    waterMaskImagePath = redWaterMask(sourceBitmap, waterMaskImage, alpha);
                    break;
                case 2:
                    waterMaskImagePath = whiteWaterMask(sourceBitmap, waterMaskImage, alpha);
                    break;
                default:
                    break;
            }
			// An empty path means the watermarked bitmap could not be saved.
			if(TextUtils.isEmpty(waterMaskImagePath))
				sendResponse(SpaceXResponse.internalServerError("Can not save image file"));
			else
			{
				JSONObjectBuilder data = JSONObjectBuilder.create().put("imagePath", waterMaskImagePath);
				sendResponse(new SpaceXResponse.Builder(SpaceXStatus.Success).data(data.build()).build());
			}
		}
		else
		{
			sendResponse(SpaceXResponse.badRequest("File not found (imagePath=" + imagePath + ")"));
		}
	}
	
	private String redWaterMask(Bitmap sourceBitmap, String waterMaskImage, float alpha) {
		Bitmap bitmap = BitmapUtil.addRedWaterMask(getContext(), sourceBitmap, waterMaskImage, alpha);
		return saveWaterMask(bitmap);
	}
	
	private String whiteWaterMask(Bitmap sourceBitmap, String waterMaskImage, float alpha) {
		Bitmap bitmap = BitmapUtil.addWhiteWaterMask(sourceBitmap, waterMaskImage, alpha);
		return saveWaterMask(bitmap);
	}
	
	private String saveWaterMask(Bitmap bitmap) {
        String savePath = new File(SpaceXFolder.getTempFolder(getContext()),
                "waterMask_" + System.currentTimeMillis() + ".png").getAbsolutePath();
		return saveBitmap(bitmap, savePath) ? savePath : null;
	}
    
    /**
     * Writes the bitmap as PNG, where the quality of 100 has no effect because PNG is lossless.
     * Returns false if the file cannot be opened or compression fails, and closes the stream in
     * every case.
     */
    private boolean saveBitmap(Bitmap bitmap, String path) {
    	FileOutputStream outputStream = null;
    	long start = System.currentTimeMillis();
    	boolean saved = false;
    	try {
    		outputStream = new FileOutputStream(path);
    		saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    	}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(outputStream != null)
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
		}
    	// Elapsed time is logged in whole seconds.
    	Log.e("save time = " + ((System.currentTimeMillis() - start)/1000));
    	return saved;
	}

	private void reduceFileSize(Uri uri) {
		if (checkQuery(uri, REDUCE_FILE_SIZE_REQ_CHECKER)) {
			String imagePath = uri.getQueryParameter("imagePath");
			String size = uri.getQueryParameter("fileSize");
			// Integer.MIN_VALUE marks a missing or non-numeric fileSize, so the reply can echo the
			// raw text.
			int fileSize = Integer.MIN_VALUE;
			try {
				fileSize = Integer.parseInt(size);
			} catch (Exception e) {
				// handled below as an invalid parameter
			}
			if(fileSize == Integer.MIN_VALUE)
			{
				sendInvalidParamResponse("fileSize", size);
				return;
			}
			// Targets under 100 are rejected, e.g. "50" gets the 'Must be >= 100' message.
			if(fileSize < 100)
			{
				sendInvalidParamResponse("fileSize", "Must be >= 100");
				return;
			}
			File imageFile = new File(imagePath);
			if(!imageFile.exists())
			{
				sendInvalidParamResponse("imagePath", "File not found");
				return;
			}
			// null from ImageReduce means no compressed bytes were produced and is reported as a
			// server error.
			byte[] image = ImageReduce.decodeFileCompressToByte(imageFile, fileSize);
			if(image == null)
			{
				sendInternalServerError("Can not reduce file size");
				return;
			}
			else
			{
				// The output is written as a JPEG with a unique name in the temp folder, and the
				// reply includes the written file's length.
				File tempImageFile = new File(SpaceXFolder.getTempFolder(getContext()), "reduce_" + AppUtils.getUniqueId() + ".jpeg");
				try {
					FileUtil.saveFile(tempImageFile.getAbsolutePath(), image);
				} catch (IOException e) {
					e.printStackTrace();
					sendInternalServerError("Can not reduce file size");
					return;
				}
				sendResponse(SpaceXResponse.success(JSONObjectBuilder.create()
	                    .put("imagePath", tempImageFile.getAbsolutePath())
						.put("length", tempImageFile.length())
						.build()));
			}
		}
	}
	
	/**
	 * Both imagePath and fileSize must be present for checkQuery to let reduceFileSize read them.
	 */
	private static List<ParameterChecker> REDUCE_FILE_SIZE_REQ_CHECKER = Arrays.asList(new ParameterChecker[]{
			new ParameterChecker("imagePath"),
			new ParameterChecker("fileSize")	
	});
	
	private static final List<ParameterChecker> WATER_MASK_CHECKER = Arrays.asList(new ParameterChecker[]{
			new ParameterChecker("imagePath"),
			new ParameterChecker("waterMask")	
	});
	
	/**
	 * Limits type to "1" or "2", the two cases waterMask handles.
	 */
	private static final ParameterChecker WATER_MASK_TYPE_CHECKER = new ParameterChecker("type")
			.addValues("1", "2");
	
	private ParameterChecker MERGE_CHECKER = new ParameterChecker("imagePaths");
}

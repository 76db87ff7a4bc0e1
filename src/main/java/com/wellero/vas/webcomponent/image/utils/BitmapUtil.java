/*
 * Draws semi-transparent text watermarks onto bitmaps, picks a font size that fits the text into a
 * line budget, saves bitmaps to files, decodes files near a target size and stacks several images
 * vertically into one bitmap. The findTextSize overloads form one chain: the int forms build a
 * centred, anti-aliased TextPaint, and the TextPaint form shrinks a copy of it until the layout
 * fits. addRedWaterMask and addWhiteWaterMask draw straight onto the bitmap passed in, so it must
 * be mutable. addWatermark and the two merge methods draw into a new RGB_565 bitmap and recycle
 * their source bitmaps.
 */
package com.wellero.vas.webcomponent.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.BitmapUtils;
import com.rokejits.android.tool.utils.FileUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Draws str diagonally across the bitmap's centre, sized by findTextSize so that it wraps into
     * roughly as many lines as it has explicit line breaks.
     */
    public static Bitmap addRedWaterMask(Context context, Bitmap bitmap, String str,float opacity) {
        if (!TextUtils.isEmpty(str) && bitmap != null) {
            // Opacity factor to alpha: 0.5 gives 127; a value below 0 or above 1 falls back to
            // 0.5.
            int alpha = (int)(255.0f*(opacity<0||opacity>1?0.5f:opacity));
            int waterTextInt = Color.argb(alpha,0xD7,0x70,0x7C);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Counts newline characters. The result is raised to at least 1 and then incremented,
            // so "a" and "a\nb" both allow 2 lines, and "a\nb\nc" allows 3.
            int count = 0;
            int index = str.indexOf('\n');
            while(index>-1) {
                count ++;
                // Moves past the newline that was just found so the next search starts after it. A
                // newline in the last position makes index equal the length, which ends the loop.
                index ++;
                if(index<str.length()) {
                    index = str.indexOf('\n',index);
                } else {
                    index = -1;
                }
            }
            count = (count==0?1:count)+1;
            Log.e("water mask count = " + count);
            // Tries 75 px first and steps down toward 25 px, wrapping at the bitmap's shorter
            // side. For example, a 1080x720 bitmap wraps at 720.
            float text_height = findTextSize(str,75,25,width>height?height:width,count);
            Log.e("text_height = " + text_height);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            // Rotates about the centre and then moves the origin there. Because the paint is
            // centre-aligned, each line is centred on x = 0, which is the bitmap centre.
            canvas.rotate(-45,canvas.getWidth()/2,canvas.getHeight()/2);
            canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(text_height);
            textPaint.setColor(waterTextInt);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            // Uses the same wrap width that findTextSize measured with, so the line count chosen
            // there holds here.
            StaticLayout tempLayout = new StaticLayout(str,textPaint,canvas.getWidth()<canvas.getHeight()?canvas.getWidth():canvas.getHeight(), Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F,true);
            // Shifts up by half the layout height so the block is centred vertically as well.
            canvas.translate(0,-tempLayout.getHeight()/2);
            tempLayout.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Writes fixed 14 px white text, left-aligned, along the bottom edge of the bitmap.
     */
    public static Bitmap addWhiteWaterMask(Bitmap bitmap, String str, float opacity) {
        if (!TextUtils.isEmpty(str) && bitmap != null) {
            int alpha = (int)(255.0f*(opacity<0||opacity>1?0.5f:opacity));
            int waterTextInt = Color.argb(alpha,255,255,255);
            Canvas canvas = new Canvas(bitmap);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(waterTextInt);
            textPaint.setTextSize(14);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            StaticLayout tempLayout = new StaticLayout(str,textPaint,canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F,true);
            // Places the layout's bottom on the bitmap's bottom. Text taller than the bitmap gives
            // a negative offset, and its top lines fall outside the bitmap.
            canvas.translate(0,canvas.getHeight()-tempLayout.getHeight());
            tempLayout.draw(canvas);
        }

        return bitmap;
    }

    public static float findTextSize(String text,int text_size,int min_text_size,int min_layout_size) {
        // Asks for a size at which the text fits on a single line.
        return findTextSize(text,text_size,min_text_size,min_layout_size,1);
    }

    public static float findTextSize(String text,int text_size,int min_text_size,int min_layout_size,int max_line) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(text_size);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        return findTextSize(text,textPaint,min_text_size,min_layout_size,max_line);
    }

    /**
     * Works on a copy, so the caller's paint keeps its size. Each pass lowers the size by 2 until
     * the wrapped layout has at most max_line lines. Starting at 75 with a minimum of 25, it tries
     * 75, 73, … 25. If 25 still does not fit, the size becomes 23 and the loop exits, so the
     * result can fall below min_text_size.
     */
    public static float findTextSize(String text, TextPaint text_paint, float min_text_size, int min_layout_size, int max_line) {
        TextPaint textPaint = new TextPaint(text_paint);
        while(textPaint.getTextSize()>=min_text_size) {
            StaticLayout tempLayout = new StaticLayout(text,textPaint,min_layout_size, Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F,true);
            if(tempLayout.getLineCount()<=max_line) {
                break;
            } else {
                textPaint.setTextSize((textPaint.getTextSize()-2.0f));
            }
        }
        return textPaint.getTextSize();
    }

    /**
     * Returns a new RGB_565 copy with the text at the bottom, so any transparency is lost. The
     * original picture is recycled and must not be used after a watermarked result comes back. It
     * is returned unchanged when it is null or the text is empty.
     */
    public static Bitmap addWatermark(
            Bitmap picture, String watermark, float size) {

        if (picture != null && !TextUtils.isEmpty(watermark)) {
            Bitmap.Config config = Bitmap.Config.RGB_565;
            Bitmap watermarkBitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), config);
            Canvas canvas = new Canvas(watermarkBitmap);
            canvas.drawBitmap(picture, 0, 0, new Paint());


            TextPaint textPaint = new TextPaint();
            textPaint.setColor(0xFFFFFFFF);
            // setAlpha after setColor replaces the colour's full alpha, so the text is drawn at
            // about a quarter opacity.
            textPaint.setAlpha(0x3F);
            textPaint.setTextSize(size);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            StaticLayout tempLayout = new StaticLayout(watermark,textPaint,canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F,true);

            canvas.translate(0,canvas.getHeight()-tempLayout.getHeight());
            tempLayout.draw(canvas);
            picture.recycle();
            return watermarkBitmap;
        } else {
            return picture;
        }
    }

    /**
     * Encodes at quality 100. It returns false only when FileUtil.saveFile throws IOException.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String fileName) {
        byte[] buf = BitmapUtils.getByteArrayFromBitmap(bitmap,format,100);
        try {
            FileUtil.saveFile(fileName,buf);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static Bitmap getBitmapTargetSize(String imgPath,int reqWidth,int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();

        /**
         * 最重要的一句话，inJustDecodeBounds = true，设置了这个属性后，decodeFile并不会把整个位图数据解析出来，而只是会把位图的宽，高等信息解析出，当然解析的速度就快了
         */
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgPath, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap tmpBitmap = null;
        tmpBitmap = BitmapFactory.decodeFile(imgPath,options);
        // A decoded result smaller than requested in either dimension is stretched to exactly
        // reqWidth x reqHeight, which ignores its aspect ratio. For example, 400x300 with a
        // request of 500x300 becomes 500x300. Larger results are returned as decoded.
        if(tmpBitmap != null && (tmpBitmap.getWidth()<reqWidth||tmpBitmap.getHeight()<reqHeight)) {
            tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap,reqWidth,reqHeight,true);
        }

        return tmpBitmap;
    }

    /**
     * 将多张图片缩放到最小宽度后纵向拼成一个bitmap
     * @param srcs 图片文件路径
     * @return 拼接后的bitmap，打开文件失败时返回null
     */
    public static Bitmap mergeBitmapWithMinWidth(String... srcs){
        if(srcs == null ||  srcs.length <= 0){
            return null;
        }
        long s = System.currentTimeMillis();

        int imgWidth[] = new int[srcs.length];      //记录每个照片的width
        int imgHeight[] = new int[srcs.length];      //记录每个照片的height
        float imgScale[] = new float[srcs.length];
        int width = Integer.MAX_VALUE;
        int height = 0;
        // First pass: reads only the image bounds and records the narrowest width among all files.
        for(int i = 0;i < srcs.length;i++){
            String path = srcs[i];
            FileInputStream file = null;
            try {
                file = FileUtil.openFile(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(file, null, options);
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int w = options.outWidth;
            int h = options.outHeight;
            if (w < width) {
                width = w;
            }
            imgWidth[i] = w;
            imgHeight[i] = h;
        }
        for(int i = 0;i < imgWidth.length;i++){
            int w = imgWidth[i];
            int h = imgHeight[i];
            // Scales each image to the narrowest width. Widths 800 and 400 with heights 600 and
            // 300 give scales 0.5 and 1, heights 300 and 300, and a total height of 600.
            float x = (float) width/w;
            h = (int)(h*x);
            imgScale[i] = x;
            imgHeight[i] = h;
            height += h;
        }
        //创建一个bitmap
        Bitmap result = Bitmap.createBitmap(width , height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);

        //将每个图片画到新的bitmap中
        for(int i = 0;i < srcs.length;i++){
            Bitmap bit = BitmapFactory.decodeFile(srcs[i]);
            float x = imgScale[i];
            int h = imgHeight[i];
            // The scale is undone by restore, so the following translate moves by h in unscaled
            // result pixels and the offsets accumulate image by image.
            canvas.save();
            canvas.scale(x,x);
            canvas.drawBitmap(bit,0, 0, null);
            canvas.restore();
            canvas.translate(0,h);
            bit.recycle();
        }

        return result;
    }

    /**
     * 将多张bitmap水平居中、纵向拼接成一张图片
     * @param newBit 要拼接的bitmap，拼接后会被回收
     * @return 拼接后的bitmap
     */
    public static Bitmap getMergeBitmap(Bitmap... newBit){
        // The result is as wide as the widest input and as tall as all input heights added
        // together.
        int bmHeight = 0,bmWidth = 0,tempWidth = 0,tempHeight = 0,tempWidth_max = 0;
        for(int i = 0 ;i < newBit.length;i++){
            tempHeight = newBit[i].getHeight();
            bmHeight += tempHeight;
            tempWidth = newBit[i].getWidth();
            if(tempWidth_max < newBit[i].getWidth()){
                tempWidth_max = tempWidth;
            }
        }
        tempHeight = 0;
        bmWidth = tempWidth_max;

        Bitmap result = Bitmap.createBitmap(bmWidth,bmHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        for(int i = 0 ;i < newBit.length;i++){
            // Centres each bitmap horizontally. A 400-wide bitmap on an 800-wide canvas is drawn
            // at x = 200.
            canvas.drawBitmap(newBit[i], canvas.getWidth()/2-newBit[i].getWidth()/2, tempHeight, paint);
            tempHeight += newBit[i].getHeight();
            newBit[i].recycle();
        }

        return result;
    }

}

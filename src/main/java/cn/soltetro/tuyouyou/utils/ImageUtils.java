/*
 * Loads a content URI as a reduced-size bitmap and encodes bitmaps to PNG bytes. initImage opens
 * the URI twice: first to read only the image dimensions, then again to decode with a sample size
 * chosen from the shorter side. Any error is logged and null is returned.
 */
package cn.soltetro.tuyouyou.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.soltetro.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {
    public static Bitmap initImage(Uri uri, Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; it
            // consumes the stream, so a second stream is opened for the real decode.
            opt.inJustDecodeBounds = true;
            try (InputStream in = cr.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, opt);
            }
            int picWidth = opt.outWidth;
            int picHeight = opt.outHeight;
            // 取宽高中较小的一边计算采样率
            if(picWidth > picHeight) {
                picWidth = picHeight;
            }
            // One step per 160 pixels of the shorter side, and the chain below sets inSampleSize
            // to scle + 1 for 0 to 19: a 1000x600 image gives 600 / 160 = 3, so inSampleSize 4,
            // and anything under 160 pixels keeps full size. A ratio of 20 or more matches no
            // branch and leaves inSampleSize at the Options default.
            int scle = picWidth / 160;
            if(scle < 1) {
                opt.inSampleSize = 1;
            }else if(scle >= 1 && scle < 2) {
                opt.inSampleSize = 2;
            }else if(scle >= 2 && scle < 3) {
                opt.inSampleSize = 3;
            }else if(scle >= 3 && scle < 4) {
                opt.inSampleSize = 4;
            }else if(scle >= 4 && scle < 5) {
                opt.inSampleSize = 5;
            }else if(scle >= 5 && scle < 6) {
                opt.inSampleSize = 6;
            }else if(scle >= 6 && scle < 7) {
                opt.inSampleSize = 7;
            }else if(scle >= 7 && scle < 8) {
                opt.inSampleSize = 8;
            }else if(scle >= 8 && scle < 9) {
                opt.inSampleSize = 9;
            }else if(scle >= 9 && scle < 10) {
                opt.inSampleSize = 10;
            }else if(scle >= 10 && scle < 11) {
                opt.inSampleSize = 11;
            }else if(scle >= 11 && scle < 12) {
                opt.inSampleSize = 12;
            }else if(scle >= 12 && scle < 13) {
                opt.inSampleSize = 13;
            }else if(scle >= 13 && scle < 14) {
                opt.inSampleSize = 14;
            }else if(scle >= 14 && scle < 15) {
                opt.inSampleSize = 15;
            }else if(scle >= 15 && scle < 16) {
                opt.inSampleSize = 16;
            }else if(scle >= 16 && scle < 17) {
                opt.inSampleSize = 17;
            }else if(scle >= 17 && scle < 18) {
                opt.inSampleSize = 18;
            }else if(scle >= 18 && scle < 19) {
                opt.inSampleSize = 19;
            }else if(scle >= 19 && scle < 20) {
                opt.inSampleSize = 20;
            }
            // Must be reset, or the second decode would again return only bounds and no bitmap.
            opt.inJustDecodeBounds = false;
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opt);
            }
        } catch (Exception e) {
            // Any failure, including a URI the resolver cannot open, is logged here and the method
            // goes on to return null.
            LogUtils.PST(e);
        }
        try {
            return null;
        } catch (Exception e) {
            LogUtils.PST(e);
            return null;
        }
    }
    /**
     * 将bitmap转为二进制数组
     * 
     * @param bm
     * @return
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality value 100 has no effect; the byte count depends only on
        // the bitmap's pixels.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        return baos.toByteArray();  
    }
}

// Stand-in for com.iceteck.silicompressorr.SiliCompressor: copies the video into the folder asked for; it does no
// transcoding (width, height and bitrate are not applied).
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SiliCompressor {

    private SiliCompressor(Context context) {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context);
    }

    /**
     * Copies the video to destinationDir as VIDEO_yyyyMMdd_HHmmss.mp4 and returns the copy's path. If the copy
     * fails, the source path is returned so the video can still be used.
     */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight,
                                int bitrate) throws URISyntaxException {
        if (videoFilePath == null || destinationDir == null) {
            throw new URISyntaxException(String.valueOf(videoFilePath), "no video path or destination");
        }
        File dir = new File(destinationDir);
        dir.mkdirs();
        File out = new File(dir, "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        try (InputStream in = new FileInputStream(videoFilePath); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            out.delete();
            return videoFilePath;
        }
        return out.getAbsolutePath();
    }
}

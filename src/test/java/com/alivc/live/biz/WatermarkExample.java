/*
 * A Robolectric example that prints, and does not check, the watermark parameters for the image
 * named by the "image" system property, together with the app details from AppInfoUtils. It has no
 * assertions, so it passes whatever it prints.
 */
package com.alivc.live.biz;

import android.content.Context;

import com.alivc.live.biz.manager.WatermarkManager;
import com.alivc.live.biz.utils.AppInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example, run only when asked: mvn -B test -Dtest=WatermarkExample -Dimage=path/to/logo.png
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkExample {

    @Test
    public void run() {
        String image = System.getProperty("image");
        // Orientation 0 at 720 by 1280 is the portrait case that WatermarkManagerTest checks. The
        // image is placed at 0.1, 0.3 with 0.2 of the preview width.
        WatermarkManager.WatermarkParams params = WatermarkManager.createFromPath(image, 0.1f, 0.3f, 0.2f,
                new WatermarkManager.PreviewSize(0, 720, 1280));
        // Null comes back for an unreadable image or a bad position, as WatermarkManagerTest
        // shows.
        if (params == null) {
            System.out.println("No watermark parameters for " + image);
        } else {
            System.out.println("Watermark " + params.source + ": image " + params.imageWidth + "x" + params.imageHeight
                    + ", stride " + params.stride + ", centre (" + params.centerX + ", " + params.centerY
                    + "), size " + params.width + " x " + params.height + " of the preview");
        }

        Context context = RuntimeEnvironment.getApplication();
        System.out.println("App name: " + AppInfoUtils.getAppName(context));
        System.out.println("Version name: " + AppInfoUtils.getVersionName(context));
        // Going by AppInfoUtilsTest, the first call creates the id and stores it in duuid.txt
        // under the app's files directory.
        System.out.println("Device id: " + AppInfoUtils.getDeviceUuid(context));
        System.out.println("Memory: " + AppInfoUtils.getMemoryUsageMb(context) + " MB");
        System.out.println("CPU usage: " + AppInfoUtils.getCpuUsage(context) + " %");
        System.out.println("Network: " + AppInfoUtils.getNetworkType(context));
    }
}

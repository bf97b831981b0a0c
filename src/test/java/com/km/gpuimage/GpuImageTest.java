package com.km.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.km.gpuimage.filter.InkwellFilter;
import com.km.gpuimage.util.TextureCoords;
import com.km.selfiefilters.presets.FilterPresets;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpuImageTest {

    private static List<Class<?>> passes(RenderSurface surface) {
        List<Class<?>> classes = new ArrayList<>();
        for (GPUImageFilter f : surface.getMergedFilters()) {
            classes.add(f.getClass());
        }
        return classes;
    }

    /** Selfie filters: every preset the arrows step through draws through library passes. */
    @Test
    public void presetsAreChainsOfLibraryFilters() {
        Context context = RuntimeEnvironment.getApplication();
        FilterPresets.currentIndex = 3;
        RenderSurface inkwell = FilterPresets.nextFilter(context);
        assertTrue(inkwell instanceof InkwellFilter);
        assertEquals(List.of(GPUImageGrayscaleFilter.class, GPUImageContrastFilter.class), passes(inkwell));

        // "No filter" is one plain pass, so the preview is drawn unchanged rather than not at all.
        FilterPresets.currentIndex = 0;
        assertEquals(List.of(GPUImageFilter.class), passes(FilterPresets.previousFilter(context)));

        for (int i = 0; i < 10; i++) {
            RenderSurface look = FilterPresets.nextFilter(context);
            assertFalse(FilterPresets.currentFilterName(), passes(look).isEmpty());
        }
    }

    /** Bit effect "hue + poster": a group runs its members' library filters in the order added. */
    @Test
    public void groupRunsMembersInOrder() {
        FilterGroup group = new FilterGroup();
        assertTrue(group.getMergedFilters().isEmpty());
        group.addFilter(new HueFilter(180f));
        group.addFilter(new PosterFilter());
        assertEquals(List.of(GPUImageHueFilter.class, GPUImagePosterizeFilter.class), passes(group));
    }

    @Test
    public void textureCoordsForRotationsAndFlips() {
        assertArrayEquals(new float[] {0, 1, 1, 1, 0, 0, 1, 0}, TextureCoords.COORDS, 0f);
        assertArrayEquals(new float[] {0, 1, 1, 1, 0, 0, 1, 0},
                TextureCoords.getCoords(Rotation.NORMAL, false, false), 0f);
        assertArrayEquals(new float[] {1, 1, 1, 0, 0, 1, 0, 0},
                TextureCoords.getCoords(Rotation.ROTATION_90, false, false), 0f);
        assertArrayEquals(new float[] {1, 0, 0, 0, 1, 1, 0, 1},
                TextureCoords.getCoords(Rotation.ROTATION_180, false, false), 0f);
        assertArrayEquals(new float[] {1, 1, 0, 1, 1, 0, 0, 0},
                TextureCoords.getCoords(Rotation.NORMAL, true, false), 0f);
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 1, 1, 1},
                TextureCoords.getCoords(Rotation.NORMAL, false, true), 0f);
    }

    /** On an OpenGL ES 2 device both views build; the camera goes to the GPUImage drawing the view. */
    @Test
    public void viewsBuildAndCameraReachesTheViewsRenderer() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GPUImageView8bit photoView = new GPUImageView8bit(activity, Robolectric.buildAttributeSet().build());
        photoView.setScaleType(GpuImage.ScaleType.CENTER_INSIDE);
        photoView.setImage(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        RenderSurface hue = new HueFilter(90f);
        photoView.setFilter(hue);
        assertSame(hue, photoView.getFilter());

        GPUImageView cameraView = new GPUImageView(activity, Robolectric.buildAttributeSet().build());
        cameraView.configure(false, false);
        Camera camera = Camera.open(0);
        cameraView.getGPUImage().setUpCamera(camera, 180, true, false);
        Field field = jp.co.cyberagent.android.gpuimage.GPUImageView.class.getDeclaredField("gpuImage");
        field.setAccessible(true);
        GPUImage drawing = (GPUImage) field.get(cameraView);
        assertEquals(Rotation.ROTATION_180, drawing.getRenderer().getRotation());
        // The library's camera set-up swaps the flips to the sensor's axes.
        assertTrue(drawing.getRenderer().isFlippedVertically());
        camera.release();
    }
}

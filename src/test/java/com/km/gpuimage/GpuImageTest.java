package com.km.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.km.gpuimage.util.TextureCoords;
import com.km.selfiefilters.presets.FilterPresets;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}

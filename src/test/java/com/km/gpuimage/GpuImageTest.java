/*
 * Checks under Robolectric that the selfie presets reached through FilterPresets' previous and
 * next calls come out as at least one GPUImageFilter pass. The passes helper turns a filter into
 * the classes it draws with. The test sets the static currentIndex first, so the steps start from
 * a known preset.
 */
package com.km.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.km.selfiefilters.presets.FilterPresets;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpuImageTest {

    /**
     * A GPUImageFilterGroup gives the class of each of its merged filters, and any other filter
     * gives a one-element list of its own class. An empty group gives an empty list, which the
     * loop below rejects.
     */
    private static List<Class<?>> passes(GPUImageFilter filter) {
        List<Class<?>> classes = new ArrayList<>();
        if (!(filter instanceof GPUImageFilterGroup)) {
            classes.add(filter.getClass());
            return classes;
        }
        for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getMergedFilters()) {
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

        // Ten forward steps are taken, and the preset's name is the failure message, so an empty
        // chain names the preset that produced it.
        for (int i = 0; i < 10; i++) {
            GPUImageFilter look = FilterPresets.nextFilter(context);
            assertFalse(FilterPresets.currentFilterName(), passes(look).isEmpty());
        }
    }
}

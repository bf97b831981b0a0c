/*
 * Builds named lists of filter types and turns a FilterType into a GPUImageFilter instance.
 * buildInstagramList yields a 10-entry list whose order defines the positions that nextFilter,
 * previousFilter and currentFilterName share through the static currentIndex. Each of those three
 * rebuilds that list, then moves or reads the index, and the two stepping methods pass the
 * selected type to createFilter. createFilter gives a dedicated filter class only to nine
 * instagram types, while NO_FILTER and every other type get a plain GPUImageFilter. buildBasicList
 * and buildFullInstagramList produce longer lists that the stepping methods do not index.
 */
package com.km.selfiefilters.presets;

import android.content.Context;
import android.widget.LinearLayout;

import com.km.gpuimage.filter.BrannanFilter;
import com.km.gpuimage.filter.EarlybirdFilter;
import com.km.gpuimage.filter.Filter1977;
import com.km.gpuimage.filter.InkwellFilter;
import com.km.gpuimage.filter.LordKelvinFilter;
import com.km.gpuimage.filter.NashvilleFilter;
import com.km.gpuimage.filter.ValenciaFilter;
import com.km.gpuimage.filter.WaldenFilter;
import com.km.gpuimage.filter.XproIIFilter;
import com.km.selfiefilters.model.FilterCallback;
import com.km.selfiefilters.model.FilterList;
import com.km.selfiefilters.model.FilterType;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Has only static members, so currentIndex is a single cursor for the whole process, shared by
 * every caller.
 */
public class FilterPresets
{
    /*
     * Retrieve the Instagram filters used by the app
     */

    public static void showInstagramFilters(final Context context, final FilterCallback callback, LinearLayout layout)
    {
        FilterPresets.buildInstagramList();
    }

    /**
     * Returns a fresh 10-entry list on each call, so index 0 is NO_FILTER and index 9 is I_XPROII;
     * reordering or adding entries changes what each stored currentIndex value selects and where
     * nextFilter wraps.
     */
    public static FilterList buildInstagramList()
    {
        final FilterList instagramList = new FilterList();
        // Index 0: previousFilter stops here and nextFilter wraps back here.
        instagramList.add("No filter", FilterType.NO_FILTER);
        instagramList.add("1977", FilterType.I_1977);
        instagramList.add("Brannan", FilterType.I_BRANNAN);
        instagramList.add("Earlybird", FilterType.I_EARLYBIRD);
        instagramList.add("Inkwell", FilterType.I_INKWELL);
        instagramList.add("LordKelvin", FilterType.I_LORDKELVIN);
        instagramList.add("Nashville", FilterType.I_NASHVILLE);
        instagramList.add("Valencia", FilterType.I_VALENCIA);
        instagramList.add("Walden", FilterType.I_WALDEN);
        // Index 9, the last entry, which is the wrap point for nextFilter.
        instagramList.add("Xproll", FilterType.I_XPROII);
        return instagramList;
    }

    /**
     * Returns a new filter on every call; nothing is cached.
     */
    public static GPUImageFilter createFilter(final Context context, final FilterType filterType)
    {
        // A null filterType throws NullPointerException at this switch before any case is tried.
        switch (filterType)
        {
             case NO_FILTER:
                 // Takes no context, unlike the instagram cases below.
                 return new GPUImageFilter();
            /*
             * I_1977 - I_XPROII those are instagram filters
             */
             case I_1977:
                 return new Filter1977(context);
            // These nine instagram cases match the nine non-NO_FILTER entries of
            // buildInstagramList one to one, so nextFilter and previousFilter never fall through
            // to the default branch.
            case I_BRANNAN:
                return new BrannanFilter(context);
            case I_EARLYBIRD:
                return new EarlybirdFilter(context);
            case I_INKWELL:
                return new InkwellFilter(context);
            case I_LORDKELVIN:
                return new LordKelvinFilter(context);
            case I_NASHVILLE:
                return new NashvilleFilter(context);
            case I_VALENCIA:
                return new ValenciaFilter(context);
            case I_WALDEN:
                return new WaldenFilter(context);
            case I_XPROII:
                return new XproIIFilter(context);
            // Every constant without its own case, including all basic and blend types, gets the
            // same plain GPUImageFilter as NO_FILTER.
            default:
                return new GPUImageFilter();

        }
    }

    /*
     * Retrieve most of the basic filters from GPUImage
     */

    public static void showBasicFilters(final Context context, final FilterCallback callback, LinearLayout layout)
    {
        buildBasicList();
    }

    /**
     * Builds a 57-entry list: 16 basics, 22 blends and 19 further effects; index 0 is NO_FILTER
     * and index 56 is LEVELS_FILTER_MIN.
     */
    private static FilterList buildBasicList()
    {
        final FilterList basicFilterList = new FilterList();

        // Same label and type as index 0 of the instagram list, so both lists open with the
        // pass-through filter.
        basicFilterList.add("No filter", FilterType.NO_FILTER);
        basicFilterList.add("Contrast", FilterType.CONTRAST);
        basicFilterList.add("Invert", FilterType.INVERT);
        basicFilterList.add("Hue", FilterType.HUE);
        basicFilterList.add("Brightness", FilterType.BRIGHTNESS);
        basicFilterList.add("Sepia", FilterType.SEPIA);
        basicFilterList.add("Grayscale", FilterType.GRAYSCALE);
        basicFilterList.add("Sharpness", FilterType.SHARPEN);
        basicFilterList.add("Sobel Edge Detection", FilterType.SOBEL_EDGE_DETECTION);
        basicFilterList.add("3x3 Convolution", FilterType.THREE_X_THREE_CONVOLUTION);
        basicFilterList.add("Emboss", FilterType.EMBOSS);
        basicFilterList.add("Posterize", FilterType.POSTERIZE);
        basicFilterList.add("Grouped filters", FilterType.FILTER_GROUP);
        basicFilterList.add("Monochrome", FilterType.MONOCHROME);
        basicFilterList.add("Vignette", FilterType.VIGNETTE);
        basicFilterList.add("ToneCurve", FilterType.TONE_CURVE);

        /*
         * Blending filters
         */

        basicFilterList.add("Blend (Difference)", FilterType.BLEND_DIFFERENCE);
        // Blend entries follow their own display order rather than the FilterType declaration
        // order: BLEND_DIFFERENCE comes first and BLEND_SOURCE_OVER second here, though they are
        // declared fourth and seventh among the blends.
        basicFilterList.add("Blend (Source Over)", FilterType.BLEND_SOURCE_OVER);
        basicFilterList.add("Blend (Color Burn)", FilterType.BLEND_COLOR_BURN);
        basicFilterList.add("Blend (Color Dodge)", FilterType.BLEND_COLOR_DODGE);
        basicFilterList.add("Blend (Darken)", FilterType.BLEND_DARKEN);
        basicFilterList.add("Blend (Dissolve)", FilterType.BLEND_DISSOLVE);
        basicFilterList.add("Blend (Exclusion)", FilterType.BLEND_EXCLUSION);
        basicFilterList.add("Blend (Hard Light)", FilterType.BLEND_HARD_LIGHT);
        basicFilterList.add("Blend (Lighten)", FilterType.BLEND_LIGHTEN);
        basicFilterList.add("Blend (Add)", FilterType.BLEND_ADD);
        basicFilterList.add("Blend (Divide)", FilterType.BLEND_DIVIDE);
        basicFilterList.add("Blend (Multiply)", FilterType.BLEND_MULTIPLY);
        basicFilterList.add("Blend (Overlay)", FilterType.BLEND_OVERLAY);
        basicFilterList.add("Blend (Screen)", FilterType.BLEND_SCREEN);
        basicFilterList.add("Blend (Alpha)", FilterType.BLEND_ALPHA);
        basicFilterList.add("Blend (Color)", FilterType.BLEND_COLOR);
        basicFilterList.add("Blend (Hue)", FilterType.BLEND_HUE);
        basicFilterList.add("Blend (Saturation)", FilterType.BLEND_SATURATION);
        basicFilterList.add("Blend (Luminosity)", FilterType.BLEND_LUMINOSITY);
        basicFilterList.add("Blend (Linear Burn)", FilterType.BLEND_LINEAR_BURN);
        basicFilterList.add("Blend (Soft Light)", FilterType.BLEND_SOFT_LIGHT);
        basicFilterList.add("Blend (Subtract)", FilterType.BLEND_SUBTRACT);

        // Passing any type from here to the end into createFilter still takes its default branch,
        // the same as the basics and blends above.
        basicFilterList.add("Gaussian Blur", FilterType.GAUSSIAN_BLUR);
        basicFilterList.add("Crosshatch", FilterType.CROSSHATCH);
        basicFilterList.add("Box Blur", FilterType.BOX_BLUR);
        basicFilterList.add("CGA Color Space", FilterType.CGA_COLORSPACE);
        basicFilterList.add("Dilation", FilterType.DILATION);
        basicFilterList.add("Kuwahara", FilterType.KUWAHARA);
        basicFilterList.add("RGB Dilation", FilterType.RGB_DILATION);
        basicFilterList.add("Sketch", FilterType.SKETCH);
        basicFilterList.add("Toon", FilterType.TOON);
        basicFilterList.add("Smooth Toon", FilterType.SMOOTH_TOON);
        basicFilterList.add("Bulge Distortion", FilterType.BULGE_DISTORTION);
        basicFilterList.add("Glass Sphere", FilterType.GLASS_SPHERE);
        basicFilterList.add("Laplacian", FilterType.LAPLACIAN);
        basicFilterList.add("Non Maximum Suppression", FilterType.NON_MAXIMUM_SUPPRESSION);
        basicFilterList.add("Sphere Refraction", FilterType.SPHERE_REFRACTION);
        basicFilterList.add("Swirl", FilterType.SWIRL);
        basicFilterList.add("Weak Pixel Inclusion", FilterType.WEAK_PIXEL_INCLUSION);
        basicFilterList.add("False Color", FilterType.FALSE_COLOR);
        // Last entry, index 56.
        basicFilterList.add("Levels Min (Mid Adjust)", FilterType.LEVELS_FILTER_MIN);
        return basicFilterList;
    }

    /*
     * Retrieve most of the instagram filters from GPUImage
     */

    private static FilterList buildFullInstagramList()
    {
        // Builds an 18-entry superset of buildInstagramList; the eight extra types (AMARO, HEFE,
        // HUDSON, RISE, SIERRA, SUTRO, TOASTER and LOOKUP_AMATORKA) take createFilter's default
        // branch, and currentIndex does not index into this list.
        final FilterList instagramList = new FilterList();
        instagramList.add("No filter", FilterType.NO_FILTER);
        instagramList.add("1977", FilterType.I_1977);
        instagramList.add("Amaro", FilterType.I_AMARO);
        instagramList.add("Brannan", FilterType.I_BRANNAN);
        instagramList.add("Earlybird", FilterType.I_EARLYBIRD);
        instagramList.add("Hefe", FilterType.I_HEFE);
        instagramList.add("Hudson", FilterType.I_HUDSON);
        instagramList.add("Inkwell", FilterType.I_INKWELL);
        instagramList.add("LordKelvin", FilterType.I_LORDKELVIN);
        instagramList.add("Nashville", FilterType.I_NASHVILLE);
        instagramList.add("Rise", FilterType.I_RISE);
        instagramList.add("Sierra", FilterType.I_SIERRA);
        instagramList.add("Sutro", FilterType.I_SUTRO);
        instagramList.add("Toaster", FilterType.I_TOASTER);
        instagramList.add("Valencia", FilterType.I_VALENCIA);
        instagramList.add("Walden", FilterType.I_WALDEN);
        instagramList.add("Xproll", FilterType.I_XPROII);
        // Index 17, the last entry.
        instagramList.add("Lookup (Amatorka)", FilterType.LOOKUP_AMATORKA);
        return instagramList;
    }

    /**
     * Cursor into buildInstagramList, starting at 0 (NO_FILTER) and public, so any code can set
     * it. previousFilter and currentFilterName expect 0 through 9: a larger value makes their get
     * throw IndexOutOfBoundsException, and a negative one does so in currentFilterName; nextFilter
     * sends values of 9 or more to 0 and steps -1 up to 0.
     */
    public static int currentIndex = 0;

    /**
     * Advances currentIndex, then builds the filter for that entry. With 10 entries, 8 becomes 9
     * and 9 becomes 0; any value of 9 or more also resets to 0.
     */
    public static GPUImageFilter nextFilter(final Context context)
    {
        // Size is 10, so the bound checked below is 9.
        FilterList filterList = buildInstagramList();
        // Wraps around to the first filter after the last one
        if (currentIndex < filterList.filters.size() - 1)
        {
            // For example 0 becomes 1, selecting I_1977 and a new Filter1977.
            currentIndex++;
        }
        else
        {
            // Also catches a value above 9 that was set from outside, e.g. 15 becomes 0.
            currentIndex = 0;
        }

        // The index is updated before the filter is built, so this filter and currentFilterName
        // describe the same entry.
        return FilterPresets.createFilter(context, filterList.filters.get(currentIndex));
    }

    /**
     * Steps back but stops at 0 instead of wrapping: 1 becomes 0, and 0 stays 0, returning a new
     * NO_FILTER filter again.
     */
    public static GPUImageFilter previousFilter(final Context context)
    {
        final FilterList filterList = buildInstagramList();
        // A negative index also falls to the else branch.
        if (currentIndex > 0)
        {
            currentIndex--;
        }
        else
        {
            // Pulls a negative index back to 0 as well, e.g. -3 becomes 0.
            currentIndex = 0;
        }
        // For example, with currentIndex 2 this steps to 1 and returns a new Filter1977.
        return FilterPresets.createFilter(context, filterList.filters.get(currentIndex));
    }

    /**
     * Reads without moving currentIndex; call it after nextFilter or previousFilter to label the
     * filter they returned.
     */
    public static String currentFilterName() {
        // Rebuilt from the same method the stepping methods use, so names line up with the filters
        // they returned.
        final FilterList filterList = buildInstagramList();
        // The empty-string concatenation returns the label unchanged, e.g. currentIndex 3 gives
        // "Earlybird"; a null entry would come back as the text "null".
        return filterList.names.get(currentIndex) + "";
    }
}

package com.km.selfiefilters.model;

/**
 * Only NO_FILTER and the I_ constants in FilterPresets.buildInstagramList get their own filter
 * from FilterPresets.createFilter. Every other constant falls to its default branch and gets the
 * same plain GPUImageFilter as NO_FILTER, until createFilter gains a case for it.
 */
public enum FilterType {
    /*
     * Basics
     */
    NO_FILTER,
    CONTRAST,
    GRAYSCALE,
    SHARPEN,
    SEPIA,
    SOBEL_EDGE_DETECTION,
    THREE_X_THREE_CONVOLUTION,
    FILTER_GROUP,
    EMBOSS,
    POSTERIZE,
    BRIGHTNESS,
    INVERT,
    HUE,
    MONOCHROME,
    VIGNETTE,
    TONE_CURVE,

    /*
     * Blend
     */
    BLEND_COLOR_BURN,
    BLEND_COLOR_DODGE,
    BLEND_DARKEN,
    BLEND_DIFFERENCE,
    BLEND_DISSOLVE,
    BLEND_EXCLUSION,
    BLEND_SOURCE_OVER,
    BLEND_HARD_LIGHT,
    BLEND_LIGHTEN,
    BLEND_ADD,
    BLEND_DIVIDE,
    BLEND_MULTIPLY,
    BLEND_OVERLAY,
    BLEND_SCREEN,
    BLEND_ALPHA,
    BLEND_COLOR,
    BLEND_HUE,
    BLEND_SATURATION,
    BLEND_LUMINOSITY,
    BLEND_LINEAR_BURN,
    BLEND_SOFT_LIGHT,
    BLEND_SUBTRACT,

    /*
     * Amatorka LookUp
     */
    LOOKUP_AMATORKA,

    GAUSSIAN_BLUR,
    CROSSHATCH,
    BOX_BLUR,
    CGA_COLORSPACE,
    DILATION,
    KUWAHARA,
    RGB_DILATION,
    SKETCH,
    TOON,
    SMOOTH_TOON,
    BULGE_DISTORTION,
    GLASS_SPHERE,
    LAPLACIAN,
    NON_MAXIMUM_SUPPRESSION,
    SPHERE_REFRACTION,
    SWIRL,
    WEAK_PIXEL_INCLUSION,
    FALSE_COLOR,

    LEVELS_FILTER_MIN,

    /*
     * Instagram
     */

    I_1977,
    I_AMARO,
    I_BRANNAN,
    I_EARLYBIRD,
    I_HEFE,
    I_HUDSON,
    I_INKWELL,
    I_LORDKELVIN,
    I_NASHVILLE,
    I_RISE,
    I_SIERRA,
    I_SUTRO,
    I_TOASTER,
    I_VALENCIA,
    I_WALDEN,
    I_XPROII,

    F_1960_1,
    F_1960_2,
    F_1960_3,
    F_1980_1,
    F_1980_2,
    F_1980_3,
    F_1990_1,
    F_1990_2,
    F_1990_3,
    F_1990_4,

    EdgeDetection,
    Pixelize,
    EMInterference,
    TrianglesMosaic,
    Legofied,
    TileMosaic,
    BlueOrange,
    ChromaticAberration,
    BasicDeform,
    Contrast,
    NoiseWrap,
    CrossHatch,
    LichtensteinEsque,
    AsciiArt,
    MoneyFilter,
    Cracked,
    Polygonization,
    tex000,
    tex001,
    tex002,
    tex003,
    tex004,
    tex005,
    tex006,
    tex007,
    tex008,
    tex009;

}

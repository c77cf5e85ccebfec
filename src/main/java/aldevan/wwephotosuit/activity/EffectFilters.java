/*
 * Each public method puts one fixed colour matrix on an ImageView as its colour filter, so the
 * preview is recoloured when drawn while its bitmap stays unchanged. The matrices are never
 * changed after loading, and each leaves alpha as it is through its last row.
 */
package aldevan.wwephotosuit.activity;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour filters for the theme previews. Each matrix is a 4x5 row-major ColorMatrix (rows R, G, B,
 * A; the last column is an offset in 0..255 units).
 */
public class EffectFilters {
    /**
     * Identity: each channel maps to itself with no offset, so applyOriginal undoes any earlier
     * effect on the view.
     */
    private static final float[] ORIGINAL = {1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * All three rows hold the same Rec. 601 luma weights, so R, G and B come out equal; pure red
     * (255, 0, 0) becomes about 76 in every channel.
     */
    private static final float[] GREYSCALE = {0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * The red and green rows sum above 1, so bright pixels clip: white becomes about (255, 255,
     * 239) after the 0..255 clamp.
     */
    private static final float[] SEPIA = {0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * Each row sums to 0.85 before a 44.2 offset, lifting darks and softening highlights: black
     * becomes 44.2, and white becomes 0.85 × 255 + 44.2 ≈ 261, which clamps to 255.
     */
    private static final float[] BLOOM = {0.79f, 0.05f, 0.01f, 0, 44.2f,
            0.025f, 0.815f, 0.01f, 0, 44.2f,
            0.025f, 0.05f, 0.775f, 0, 44.2f,
            0, 0, 0, 1, 0};
    private static final float[] KAKAO = {0.714f, 0.323f, 0.063f, 0, 20,
            0.135f, 0.714f, 0.051f, 0, 5,
            0.105f, 0.205f, 0.39f, 0, -10,
            0, 0, 0, 1, 0};
    /**
     * Every row sums to 0.701, so contrast falls by about 30%, and the unequal offsets (53.4,
     * 46.4, 18.4) push greys toward red.
     */
    private static final float[] OLD = {0.406f, 0.247f, 0.048f, 0, 53.4f,
            0.126f, 0.527f, 0.048f, 0, 46.4f,
            0.126f, 0.247f, 0.328f, 0, 18.4f,
            0, 0, 0, 1, 0};
    private static final float[] MOON = {0.395f, 0.423f, 0.082f, 0, 0,
            0.227f, 0.636f, 0.087f, 0, 0,
            0.263f, 0.517f, 0.32f, 0, 15,
            0, 0, 0, 1, 0};
    private static final float[] NIGHT = {0.473f, 0.065f, 0.013f, 0, 0,
            0.036f, 0.55f, 0.014f, 0, 0,
            0.045f, 0.088f, 0.617f, 0, 0,
            0, 0, 0, 1, 0};
    private static final float[] GOLD = {0.908f, 0.203f, 0.039f, 0, 20,
            0.09f, 0.876f, 0.034f, 0, 10,
            0.054f, 0.106f, 0.441f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * Cuts red and green, then scales blue by 1.2 and adds 30, for a cool cast; a blue input of
     * 188 or more already clamps at 255.
     */
    private static final float[] BLUE = {0.8f, 0, 0, 0, 0,
            0, 0.9f, 0, 0, 0,
            0, 0, 1.2f, 0, 30,
            0, 0, 0, 1, 0};
    private static final float[] CHARM = {1.1f, 0, 0, 0, 25,
            0, 0.9f, 0, 0, 0,
            0, 0, 1, 0, 15,
            0, 0, 0, 1, 0};
    private static final float[] HAPPY = {1.408f, -0.258f, -0.05f, 0, 20,
            -0.126f, 1.223f, -0.048f, 0, 15,
            -0.114f, -0.223f, 1.287f, 0, 0,
            0, 0, 0, 1, 0};
    private static final float[] CANDY = {1.621f, -0.352f, -0.068f, 0, 30,
            -0.127f, 1.026f, -0.048f, 0, 0,
            -0.172f, -0.338f, 1.659f, 0, 25,
            0, 0, 0, 1, 0};
    /**
     * Rows sum to 0.601 with a shared 41.2 offset, squeezing the range: black becomes 41.2 and
     * white about 194.5 in each channel.
     */
    private static final float[] SMOKY = {0.306f, 0.247f, 0.048f, 0, 41.2f,
            0.126f, 0.427f, 0.048f, 0, 41.2f,
            0.126f, 0.247f, 0.228f, 0, 41.2f,
            0, 0, 0, 1, 0};
    private static final float[] GREEN = {0.85f, 0, 0, 0, 0,
            0, 1.2f, 0, 0, 25,
            0, 0, 0.85f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * Every row sums to 1.601 with a -76.8 offset, a strong contrast boost about mid-grey: grey
     * 128 stays near 128, while greys at about 48 or below clamp to black.
     */
    private static final float[] TOON = {2.722f, -0.939f, -0.182f, 0, -76.8f,
            -0.478f, 2.261f, -0.182f, 0, -76.8f,
            -0.478f, -0.939f, 3.018f, 0, -76.8f,
            0, 0, 0, 1, 0};
    private static final float[] MOONRISE = {0.75f, 0.167f, 0.032f, 0, 25,
            0.072f, 0.701f, 0.027f, 0, 0,
            0.108f, 0.211f, 0.881f, 0, 40,
            0, 0, 0, 1, 0};
    private static final float[] MIDNIGHT = {0.252f, 0.082f, 0.016f, 0, 0,
            0.048f, 0.334f, 0.018f, 0, 0,
            0.078f, 0.153f, 0.42f, 0, 15,
            0, 0, 0, 1, 0};
    /**
     * Rows sum to 1.35, raising contrast; the red row's smaller negative offset (-34.8 against
     * -44.8) leaves a slight red cast.
     */
    private static final float[] PUNCH = {1.729f, -0.317f, -0.062f, 0, -34.8f,
            -0.161f, 1.573f, -0.062f, 0, -44.8f,
            -0.161f, -0.317f, 1.828f, 0, -44.8f,
            0, 0, 0, 1, 0};

    /**
     * Sets rather than adds to the view's filter, so calling two apply methods in turn leaves only
     * the second effect.
     */
    private static void apply(ImageView view, float[] matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void applyOriginal(ImageView view) { apply(view, ORIGINAL); }
    public static void applyGreyscale(ImageView view) { apply(view, GREYSCALE); }
    public static void applySepia(ImageView view) { apply(view, SEPIA); }
    public static void applyBloom(ImageView view) { apply(view, BLOOM); }
    public static void applyKakao(ImageView view) { apply(view, KAKAO); }
    public static void applyOld(ImageView view) { apply(view, OLD); }
    public static void applyMoon(ImageView view) { apply(view, MOON); }
    public static void applyNight(ImageView view) { apply(view, NIGHT); }
    public static void applyGold(ImageView view) { apply(view, GOLD); }
    public static void applyBlue(ImageView view) { apply(view, BLUE); }
    public static void applyCharm(ImageView view) { apply(view, CHARM); }
    public static void applyHappy(ImageView view) { apply(view, HAPPY); }
    public static void applyCandy(ImageView view) { apply(view, CANDY); }
    public static void applySmoky(ImageView view) { apply(view, SMOKY); }
    public static void applyGreen(ImageView view) { apply(view, GREEN); }
    public static void applyToon(ImageView view) { apply(view, TOON); }
    public static void applyMoonrise(ImageView view) { apply(view, MOONRISE); }
    public static void applyMidnight(ImageView view) { apply(view, MIDNIGHT); }
    public static void applyPunch(ImageView view) { apply(view, PUNCH); }
}

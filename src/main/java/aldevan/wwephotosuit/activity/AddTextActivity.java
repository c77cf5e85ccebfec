/*
 * Collects a line of styled text in a full-screen dialog and turns it into a tightly cropped
 * bitmap. onCreate opens the dialog at once. The dialog's buttons switch between the soft
 * keyboard, a font grid and a color-swatch grid, and cycle the text alignment, and each choice is
 * applied to the edit box as the user goes. The chosen typeface, color and alignment live in
 * fields shared by the dialog's listeners. On done, the text is drawn into a TextView from the
 * dialog layout, snapshotted through an ImageView by captureView, trimmed by cropToContent and
 * left in the static textBitmap before the activity finishes with RESULT_OK; back closes it
 * without setting a result.
 */
package aldevan.wwephotosuit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.adapters.FontStyleAdapter;

public class AddTextActivity extends Activity {

    /**
     * Width and height in pixels given to every color swatch in the palette grid, so each cell is
     * square.
     */
    private static int swatchSize = 80;
    public static int defaultSize = 100;
    /**
     * Overwritten by every captureView call: captureBitmap is the last snapshot and captureCanvas
     * the canvas that drew it.
     */
    public static Bitmap captureBitmap;
    /**
     * Output of the last successful done press: the cropped text image, or null if the render had
     * no visible pixel.
     */
    public static Bitmap textBitmap;
    public static Canvas captureCanvas;
    InputMethodManager inputMethodManager;
    GridView colorGrid;
    GridView fontList;
    ImageView btnFontStyle;
    ImageView color;
    ImageView keyboard;
    ImageView done;
    private EditText dispEdtText;
    private LinearLayout ll_font_list;
    private LinearLayout ll_color_list;
    private ImageView iv_gravity;
    /**
     * Stays null until a font is picked from the grid, in which case the final text is given a
     * null typeface.
     */
    private Typeface typeface;
    /**
     * Color applied to the final text; white until a swatch is picked.
     */
    private int selectedFontColor = Color.WHITE;
    /**
     * Asset font file names; FontStyleAdapter and the font click handler share this array, so a
     * grid position maps straight to the file loaded from assets.
     */
    String[] fileName = {"Ardina Script.ttf", "beyondwonderland.ttf", "bunga melati putih.ttf", "Call me maybe.ttf",
            "Cutie Patootie Hollow.ttf", "DirtyDarren.ttf", "doridrobot.ttf", "fiddumsfamily.ttf", "Happy_brown_cat_shadow.ttf",
            "KGRoyals.ttf", "Mf Sippin On Sunshine.ttf", "playlistscript.otf", "Roselina Script.ttf", "RoughRakoon_PERSONAL.ttf",
            "saman.ttf", "Shine Personal Use.ttf", "Sofia-Regular.otf", "sweet lollipop.ttf", "font1.ttf", "font2.ttf", "font3.ttf",
            "font4.ttf", "font5.ttf", "font6.ttf",
            "font7.TTF", "font8.ttf", "font9.ttf", "font10.otf", "font11.ttf", "font12.ttf", "font13.ttf",
            "font14.TTF", "font15.TTF", "font16.OTF", "font17.ttf", "font18.otf"};

    /**
     * Alignment cycle state: at 0 the next tap aligns right, at 1 left, at 2 center, and each tap
     * moves on to the next value.
     */
    private int gravityIndex = 0;

    /**
     * Builds a fully opaque color (alpha 255) from a hue in degrees and saturation and value in
     * 0..1.
     */
    public static int hsvToColor(float h, float s, float v) {
        float[] hsv = new float[3];
        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;
        return Color.HSVToColor(255, hsv);
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap. A view with no measured height, such as one
     * never attached to a window, is measured and laid out at the origin first; otherwise its
     * current size and bounds are reused.
     */
    public static Bitmap captureView(View view) {

        if (view.getMeasuredHeight() <= 0) {

            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            captureBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(captureBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(captureCanvas);

            return captureBitmap;
        } else {

            captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(captureBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(captureCanvas);

            return captureBitmap;
        }
    }


    /**
     * Returns Integer colors in grid order: 19 full-saturation hues (0 to 360 in steps of 20),
     * then three pastel saturations per hue (57 entries), then two darker values per hue (38
     * entries), then a gray ramp that starts at black and brightens as value climbs in float steps
     * of 0.1.
     */
    public static ArrayList buildColorPalette() {
        ArrayList colors = new ArrayList();
        for (int hueAngle = 0; hueAngle <= 360; hueAngle += 20) { //full hues variant sat=100%, val=100%
            float h = hueAngle, s = 1.0f, v = 1.0f;
            colors.add(hsvToColor(h, s, v));
        }
        for (int hueAngle = 0; hueAngle <= 360; hueAngle += 20) { // 3 variants of pastel
            float h = hueAngle, s = .25f, v = 1.0f;
            colors.add(hsvToColor(h, s, v));
            s = .50f;
            colors.add(hsvToColor(h, s, v));
            s = .75f;
            colors.add(hsvToColor(h, s, v));
        }
        for (int hueAngle = 0; hueAngle <= 360; hueAngle += 20) { // 2 variants of shade
            float h = hueAngle, s = 1.0f, v = .5f;
            colors.add(hsvToColor(h, s, v));
            h = hueAngle;
            s = 1.0f;
            v = .75f;
            colors.add(hsvToColor(h, s, v));
        }
        for (float shade = 0; shade <= 1.0; shade += .1f) {
            float h = 0, s = 0f, v = shade; // black to white
            colors.add(hsvToColor(h, s, v));
        }
        return colors;
    }

    /**
     * Trims fully transparent margins by scanning every pixel and cutting out the smallest box
     * that holds all pixels with nonzero alpha. Example: in a 10x10 bitmap whose only visible
     * pixels are (2,3) and (5,7), left=2, right=5, top=3, bottom=7, giving a 4x5 bitmap from
     * (2,3). Returns null when no pixel is visible.
     */
    Bitmap cropToContent(Bitmap pBitmap) {
        int x, y;
        // The bounds start past opposite edges so the first visible pixel sets all four; if none
        // is found, right stays below left.
        int top = pBitmap.getHeight(), bottom = -1, left = pBitmap.getWidth(), right = -1;

        for (y = 0; y < pBitmap.getHeight(); y++) {
            for (x = 0; x < pBitmap.getWidth(); x++) {
                // Shifting the ARGB int right by 24 and masking keeps only the alpha byte.
                if (((pBitmap.getPixel(x, y)) >> 24 & 0xFF) > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        if (right >= left && bottom >= top) {
            pBitmap = Bitmap.createBitmap(pBitmap, left, top, (right - left) + 1, (bottom - top) + 1);
            return pBitmap;
        } else {
            return null;
        }
    }

    protected void showTextDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_layout);
        // A transparent window background means only the layout's own backgrounds are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog appears, matching the focus requested on the
        // edit box below.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Off-screen TextView that receives the same typeface, color and alignment as the edit
        // box.
        final TextView txtEnteredText = new TextView(AddTextActivity.this);

        dispEdtText = (EditText) dialog.findViewById(R.id.edittext);
        dispEdtText.requestFocus();

        ll_font_list = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
        // Both picker panels start hidden, and the buttons below show at most one of them at a
        // time.
        ll_font_list.setVisibility(View.GONE);

        fontList = (GridView) dialog.findViewById(R.id.gvfontlist);

        FontStyleAdapter fontStyleAdapter = new FontStyleAdapter(AddTextActivity.this, fileName);

        fontList.setAdapter(fontStyleAdapter);

        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Loads the font from assets on each tap, then applies it to the edit box for a
                // live preview.
                typeface = Typeface.createFromAsset(getAssets(), fileName[pos]);

                dispEdtText.setTypeface(typeface);
                txtEnteredText.setTypeface(typeface);

            }

        });

        ll_color_list = (LinearLayout) dialog.findViewById(R.id.lycolorlist);
        ll_color_list.setVisibility(View.GONE);

        colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);

        final ArrayList colors = buildColorPalette();

        // Uses the stock one-line list item as a plain TextView, blanking its text and painting
        // its background with the palette color at that position.
        ArrayAdapter adapter = new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, colors) {
            public View getView(int position, View convertView, ViewGroup parent) {


                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setBackgroundColor((Integer) colors.get(position));
                view.setText("");

                // Fresh params are set, then read back and resized to swatchSize on both sides,
                // making each cell a square swatch.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                layoutParams = (AbsListView.LayoutParams) view.getLayoutParams(); // make the swatch square
                layoutParams.width = swatchSize;
                layoutParams.height = swatchSize;

                view.setLayoutParams(layoutParams);
                view.requestLayout();
                return view;


            }
        };
        colorGrid.setAdapter(adapter);

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // getItemAtPosition returns the boxed Integer from the palette list.
                selectedFontColor = (Integer) parent.getItemAtPosition(position);
                dispEdtText.setTextColor(selectedFontColor);
                txtEnteredText.setTextColor(selectedFontColor);

            }
        });

        keyboard = (ImageView) dialog.findViewById(R.id.iv_keyboard);

        // Reopens the keyboard on the edit box and hides both picker panels.
        keyboard.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.showSoftInput(dispEdtText, InputMethodManager.SHOW_FORCED);

                ll_font_list.setVisibility(View.GONE);
                ll_color_list.setVisibility(View.GONE);
            }
        });

        btnFontStyle = (ImageView) dialog.findViewById(R.id.iv_fontstyle);

        // Shows the font panel, hides the color panel and closes the keyboard.
        btnFontStyle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                ll_font_list.setVisibility(View.VISIBLE);
                ll_color_list.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dispEdtText.getWindowToken(), 0);


            }
        });


        color = (ImageView) dialog.findViewById(R.id.iv_color);
        color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dispEdtText.getWindowToken(), 0);

                ll_color_list.setVisibility(View.VISIBLE);
                ll_font_list.setVisibility(View.GONE);


            }
        });
        iv_gravity = (ImageView) dialog.findViewById(R.id.iv_gravity);
        // Cycles alignment right, left, center and back to right, setting the icon for the
        // alignment just applied and keeping the edit box and the off-screen copy in step.
        iv_gravity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (gravityIndex == 0) {
                    gravityIndex = 1;
                    Drawable alignright = getResources().getDrawable(R.drawable.alignright);
                    iv_gravity.setImageDrawable(alignright);
                    dispEdtText.setGravity(Gravity.RIGHT);
                    txtEnteredText.setGravity(Gravity.RIGHT);
                } else if (gravityIndex == 1) {
                    Drawable alignleft = getResources().getDrawable(R.drawable.alignleft);
                    iv_gravity.setImageDrawable(alignleft);
                    dispEdtText.setGravity(Gravity.LEFT);
                    txtEnteredText.setGravity(Gravity.LEFT);
                    gravityIndex = 2;
                } else if (gravityIndex == 2) {
                    gravityIndex = 0;
                    Drawable aligncenter = getResources().getDrawable(R.drawable.aligncenter);
                    iv_gravity.setImageDrawable(aligncenter);
                    dispEdtText.setGravity(Gravity.CENTER);
                    txtEnteredText.setGravity(Gravity.CENTER);
                }


            }
        });

        done = (ImageView) dialog.findViewById(R.id.iv_done);

        // TextView inside the dialog layout used as the render target; its drawing cache is
        // switched on here so buildDrawingCache can produce a bitmap on done.
        final TextView renderedText = (TextView) dialog.findViewById(R.id.txtEnteredText);
        renderedText.setDrawingCacheEnabled(true);

        done.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            public void onClick(View v) {


                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String editedtext = dispEdtText.getText().toString();

                // Empty input keeps the dialog open with a toast, and nothing is captured.
                if (!editedtext.isEmpty()) {

                    // Copies every style choice onto the render target, taking alignment from the
                    // edit box's current gravity.
                    renderedText.setText(editedtext);
                    renderedText.setTypeface(typeface);
                    renderedText.setTextColor(selectedFontColor);
                    renderedText.setGravity(dispEdtText.getGravity());

                    // The cached bitmap is wrapped in a new, unattached ImageView, so captureView
                    // takes its measuring branch before cropToContent trims the transparent space
                    // around the glyphs.
                    ImageView textImage = new ImageView(AddTextActivity.this);

                    renderedText.buildDrawingCache();
                    textImage.setImageBitmap(renderedText.getDrawingCache());

                    textBitmap = captureView(textImage);
                    // Sets textBitmap to null if the render has no visible pixel.
                    textBitmap = cropToContent(textBitmap);


                    renderedText.setDrawingCacheEnabled(false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dispEdtText.getWindowToken(), 0);

                    // RESULT_OK is reported and the activity ended only after textBitmap has been
                    // set.
                    dialog.dismiss();
                    setResult(RESULT_OK);
                    finish();

                } else {
                    Toast.makeText(AddTextActivity.this, "text empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {


                // A released back key that was not canceled closes the dialog and the activity
                // without setting a result; returning true marks it handled, while other keys
                // return false and take the default path.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    dialog.cancel();
                    finish();
                    return true;
                }
                return false;
            }
        });
        dialog.show();

        // Applied after show(): the window's current attributes are copied and width and height
        // overridden, so the dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity sets no layout of its own; all of its UI lives in the dialog.
        showTextDialog();

    }


}

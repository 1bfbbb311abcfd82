/*
 * Plays a chosen video in a loop inside a preview area sized to match its aspect ratio, and places
 * text stickers on a layer over it. The first time the video is prepared, a dialog asks for text,
 * font, color, alignment and case, and its Add button builds a TextStyle that either becomes a new
 * TextStickerView on the layer or updates the sticker being edited. Tapping the video clears
 * sticker borders, and touch-up on a sticker leaves only that one bordered. Save renders the
 * sticker layer to a bitmap scaled to the video's pixel size and writes it as a PNG to external
 * storage. It then returns the text settings plus the bordered sticker's geometry and the preview
 * size as result extras.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalix.connector.SlowMotionVideoMaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.BitmapUtils;
import unnamed.ColorAdapter;
import unnamed.ColorItem;
import unnamed.FontAdapter;
import unnamed.ImageStickerView;
import unnamed.MediaUtils;
import unnamed.TextStickerView;
import unnamed.TextStyle;

/**
 * Of the sticker callbacks implemented here, only onEdit and onTouchUp have any effect. Several
 * fields are static, so the picked color and font and the bound views outlive a single dialog and
 * carry over to later instances in the same process.
 */
public class SMV_AddTextToVideo extends BaseActivity implements View.OnClickListener, TextStickerView.StickerListener {
    /**
     * Asset folder for fonts: onCreate lists its files, and every Typeface load builds its path as
     * this folder, a slash, then the stored file name.
     */
    private static final String INPUT_FOLDER = "SMV_inputfont";
    private static final String INTENT_VIDEO_PATH = "VideoPath";
    private static final String INTENT_DEFAULT_TEXT = "defaulttext";
    /**
     * The keys from text through oldH name the result extras written by exportAndFinish; x, y, h
     * and w come from the bordered sticker's TextStyle, and oldW and oldH carry the preview size
     * in pixels.
     */
    private static final String INTENT_TEXT = "text";
    private static final String INTENT_FONT = "font";
    private static final String INTENT_COLOR = "color";
    private static final String INTENT_ALIGN = "align";
    private static final String INTENT_STYLE = "style";
    private static final String INTENT_X = "x";
    private static final String INTENT_Y = "y";
    private static final String INTENT_HEIGHT = "h";
    private static final String INTENT_WIDTH = "w";
    private static final String INTENT_OLD_WIDTH = "oldW";
    private static final String INTENT_OLD_HEIGHT = "oldH";
    /**
     * The export always goes to this one name in the external storage root, so each save replaces
     * the previous PNG.
     */
    private static final String EXPORT_FILE_NAME = "IMG_STR";
    private static final String EXPORT_FILE_EXT = ".png";
    private static final String PROGRESS_MESSAGE = "Please wait...";
    private static final String INPUT_DIALOG_TITLE = "Input Text";
    /**
     * Sizes in dp, converted with BitmapUtils.dpToPx; every TextStyle built in
     * addOrUpdateTextSticker starts at this size and at position 0,0.
     */
    private static final int DEFAULT_STICKER_WIDTH = 200;
    private static final int DEFAULT_STICKER_HEIGHT = 130;
    /**
     * Swatch size is the display width divided by the column count; for example, a 1080 px wide
     * portrait screen gives 1080 / 8 = 135 px per swatch.
     */
    private static final int COLOR_COLUMNS_LANDSCAPE = 15;
    private static final int COLOR_COLUMNS_PORTRAIT = 8;
    /**
     * The cap button toggles textCase between these two values, and the value is also returned as
     * the style extra.
     */
    private static final int TEXT_CASE_DEFAULT = 0;
    private static final int TEXT_CASE_UPPER = 1;
    /**
     * Milliseconds onCreate waits before calling setupVideoView.
     */
    private static final int DEFAULT_PROGRESS_TIME = 500;
    private TextView titleView;
    private static ImageView saveButton;
    private static ImageView backButton;
    /**
     * Static, so the last picked color is still in place when the next dialog opens, even after
     * Cancel.
     */
    private static int textColor = Color.BLACK;
    private static String fontName = "";
    private static EditText textInput;
    private static ArrayList<ColorItem> colorList;
    private static RecyclerView fontRecycler;
    VideoView videoView;
    ColorAdapter colorAdapter;
    /**
     * Of these three, only textAlign is ever changed, by the alignment buttons; opacity and
     * rotation go unchanged into every TextStyle.
     */
    int opacity = 255;
    String rotation = "0";
    String textAlign = "center";
    private RelativeLayout videoLayout;
    /**
     * Pixel size read from the file's metadata in onCreate and used as the export bitmap's target
     * size; both stay 0 if reading the metadata throws.
     */
    private int videoHeight;
    private int videoWidth;
    private LinearLayout demoLayout;
    private RelativeLayout stickerLayout;
    /**
     * Set by onEdit and cleared by addOrUpdateTextSticker; it decides whether Add creates a
     * sticker or rewrites editedSticker.
     */
    private boolean isEditing = false;
    private TextStickerView editedSticker;
    private float letterSpacing = 0;
    private String videoPath;
    /**
     * onCreate replaces this with the defaulttext extra, and each accepted Add replaces it again;
     * Save checks that it holds something other than whitespace.
     */
    private String text = "";
    /**
     * These style values never change in this activity; each TextStyle copies them as they are.
     */
    private int textAlpha = 255;
    private int outlineWidth = 0;
    private int textCase = 0;
    private LinearLayout textEffectLayout;
    private LinearLayout colorEffectLayout;
    /**
     * Fitted preview size set in onPrepared; previewWidth stays 0 until the first prepare, and
     * onPrepared uses that to open the input dialog only once.
     */
    private int previewWidth;
    private int previewHeight;
    private RecyclerView.Adapter fontAdapter;
    /**
     * A new empty list is made for each dialog and handed to FontAdapter along with fontFiles.
     */
    private ArrayList<Integer> fontIndexes;
    private RecyclerView.LayoutManager layoutManager;
    private int offsetX = 0;
    private int offsetY = 0;
    private ArrayList<String> fontFiles;
    private GridView colorGrid;



    @Override
    public void onEdit() {
        // Scans the layer for a bordered TextStickerView. If several are bordered, the last one
        // wins. If none is, the dialog opens with "Text Here" and editedSticker keeps whatever it
        // held before.
        int count = stickerLayout.getChildCount();
        String defText = "Text Here";
        for (int i = 0; i < count; i++) {
            View view = stickerLayout.getChildAt(i);
            if (view instanceof TextStickerView) {
                TextStickerView sticker = (TextStickerView) view;
                if (sticker.getBorderVisibility()) {
                    defText = sticker.getText();
                    editedSticker = sticker;
                }
            }
        }
        // This flag makes the next Add update that sticker instead of adding one. It is cleared
        // only in addOrUpdateTextSticker, so Cancel leaves it set.
        isEditing = true;
        showInputDialog(defText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Save with blank text returns RESULT_CANCELED and no extras; otherwise exportAndFinish
        // writes the image and sets the result.
        switch (v.getId()) {
            case R.id.btn_save:
                if (text.trim().length() > 0) {
                    exportAndFinish();
                } else {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                    overridePendingTransition(R.anim.smv_slide_from_right, R.anim.smv_slide_to_left);
                }
                break;
            case R.id.btnback_text:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the color grid's columns and swatch size for the new orientation.
        updateLayoutForOrientation(newConfig.orientation);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smv_add_text_to_video);
        getSubFolder(getAppFolder("VideoMotion"), "Video");

        // Font names are listed once, here, and reused by every dialog's FontAdapter.
        fontFiles = new ArrayList<>(listAssetFiles(INPUT_FOLDER));


        Intent i = getIntent();
        if (i != null) {
            videoPath = i.getStringExtra(INTENT_VIDEO_PATH);
            text = i.getStringExtra(INTENT_DEFAULT_TEXT);
            Log.e("AddTextToVideo", "Incoming Input File: " + videoPath);

            // Reads the video's pixel size for export. On any exception, the stack trace is
            // printed and both sizes stay 0.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);

                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                videoHeight = Integer.parseInt(height);
                videoWidth = Integer.parseInt(width);
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MediaUtils.getDuration(SMV_AddTextToVideo.this, Uri.parse(videoPath));

        titleView = (TextView) findViewById(R.id.txt_TitleBar);
        titleView.setTypeface(getAppTypeface());

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        demoLayout = (LinearLayout) findViewById(R.id.demoLinearLayout);
        stickerLayout = (RelativeLayout) findViewById(R.id.txt_stkr_rel);

        videoView = (VideoView) findViewById(R.id.demovideoview);

        // Deferred so that it runs after this first layout; onPrepared fits the video to
        // demoLayout's measured size, which is 0 before layout.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setupVideoView();
            }
        }, DEFAULT_PROGRESS_TIME);

        saveButton = (ImageView) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.btnback_text);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback after onPause; on the first resume the path is not yet set, because
        // setupVideoView is still waiting on its delay.
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Each call builds a new dialog and rebinds textInput, fontRecycler, colorList, colorGrid and
     * colorAdapter to its views. Its starting color, font, alignment and case come from the
     * current fields. Because it cannot be cancelled, only Add or Cancel closes it.
     */
    private void showInputDialog(String defaultText) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This changes the activity's window, not the dialog's.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setContentView(R.layout.smv_input_text_dialog);
        dialog.setCancelable(false);

        textEffectLayout = (LinearLayout) dialog.findViewById(R.id.text_effect_layout);
        textEffectLayout.setVisibility(View.VISIBLE);
        colorEffectLayout = (LinearLayout) dialog.findViewById(R.id.color_effect_layout);

        TextView textTitle = (TextView) dialog.findViewById(R.id.txt_toolbar_title_dialog);
        textTitle.setText(INPUT_DIALOG_TITLE);
        textTitle.setTypeface(getAppTypeface());


        textInput = (EditText) dialog.findViewById(R.id.et_save);
        textInput.setText(defaultText);
        textInput.setTextColor(textColor);
        textInput.setSelection(textInput.getText().length());

        // An empty fontName means no font has been picked yet, so the default typeface stays.
        if (!fontName.equals(""))
            textInput.setTypeface(Typeface.createFromAsset(getAssets(), INPUT_FOLDER + "/" + fontName));
        if (textAlign.equals("left")) {
            textInput.setGravity(Gravity.LEFT);
        } else if (textAlign.equals("center")) {
            textInput.setGravity(Gravity.CENTER);
        } else if (textAlign.equals("right")) {
            textInput.setGravity(Gravity.RIGHT);
        }
        // This replaces the text set just above with a case-converted copy; with the default case,
        // "Hello" opens as "hello".
        if (textCase == TEXT_CASE_UPPER) {
            textInput.setText(defaultText.toUpperCase());
        } else {
            textInput.setText(defaultText.toLowerCase());
        }


        fontIndexes = new ArrayList<>();
        fontRecycler = (RecyclerView) dialog.findViewById(R.id.font_recycler_view);
        fontRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(SMV_AddTextToVideo.this, LinearLayoutManager.HORIZONTAL, false);
        fontRecycler.setLayoutManager(layoutManager);
        fontAdapter = new FontAdapter(SMV_AddTextToVideo.this, fontFiles, fontIndexes);
        fontRecycler.setAdapter(fontAdapter);
        ((FontAdapter) fontAdapter).setOnFontPickedListener(new FontAdapter.OnFontPickedListener() {
            @Override
            public void onFontPicked(String fontFile) {
                fontName = fontFile;
                textInput.setTypeface(Typeface.createFromAsset(getAssets(), INPUT_FOLDER + "/" + fontName));
            }
        });


        // Swatches come from a resource array, and every dialog starts with none of them marked as
        // selected.
        int[] colors = getResources().getIntArray(R.array.colorNumberList);
        colorList = new ArrayList<>();

        for (int color : colors) {
            ColorItem item = new ColorItem();
            item.setColor(color);
            item.setSelected(false);
            colorList.add(item);
        }

        colorGrid = (GridView) dialog.findViewById(R.id.grid_view_color);
        colorAdapter = new ColorAdapter(SMV_AddTextToVideo.this, colorList);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares items by identity so exactly one swatch ends up selected; the color is
                // stored at once and kept even after Cancel.
                for (ColorItem item : colorList) {
                    item.setSelected(item == colorList.get(position));
                }
                colorAdapter.notifyDataSetChanged();
                textColor = colorList.get(position).getColor();
                textInput.setTextColor(textColor);
            }
        });

        colorGrid.setVisibility(View.VISIBLE);
        // colorGrid now exists, so the column count and swatch size can be set for the current
        // orientation.
        updateLayoutForOrientation(getResources().getConfiguration().orientation);

        Button btnAdd = (Button) dialog.findViewById(R.id.btn_add_text_dialog);
        btnAdd.setTypeface(getAppTypeface());
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At least one character other than whitespace is required, but the untrimmed text
                // is stored; "  hi " is kept with its spaces, while "   " only shows the toast.
                if (textInput.getText().toString().trim().length() >= 1) {
                    text = textInput.getText().toString();
                    dialog.dismiss();
                    // Uses the text just stored and whatever isEditing was set to by onEdit.
                    addOrUpdateTextSticker();
                } else {
                    Toast.makeText(SMV_AddTextToVideo.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel_text_dialog);
        btnCancel.setTypeface(getAppTypeface());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; font, color, case and alignment picked meanwhile remain.
                dialog.dismiss();
            }
        });


        ImageView btnCap = (ImageView) dialog.findViewById(R.id.btn_cap);

        btnCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Converts the text already typed in place, so the original mixed case is lost:
                // "Hello" becomes "HELLO" and then "hello".
                if (textCase == TEXT_CASE_DEFAULT) {
                    textCase = TEXT_CASE_UPPER;
                    textInput.setText(textInput.getText().toString().toUpperCase());
                } else {
                    textCase = TEXT_CASE_DEFAULT;
                    textInput.setText(textInput.getText().toString().toLowerCase());
                }
            }
        });


        // The alignment buttons change only the input field and textAlign; alignment is not copied
        // into the TextStyle and reaches the caller only as the align extra.
        ImageView textLeft = (ImageView) dialog.findViewById(R.id.btn_left_text);

        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textInput.setGravity(Gravity.LEFT);
                textAlign = "left";
            }
        });


        ImageView textCenter = (ImageView) dialog.findViewById(R.id.btn_center_text);

        textCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textInput.setGravity(Gravity.CENTER);
                textAlign = "center";
            }
        });


        ImageView textRight = (ImageView) dialog.findViewById(R.id.btn_right_text);

        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textInput.setGravity(Gravity.RIGHT);
                textAlign = "right";
            }
        });


        // The color button and the set-color button swap which of the two panels is visible.
        ImageView btnColor = (ImageView) dialog.findViewById(R.id.btn_color);

        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                textEffectLayout.setVisibility(View.GONE);
                colorEffectLayout.setVisibility(View.VISIBLE);

            }
        });

        Button btnSetColor = (Button) dialog.findViewById(R.id.btn_set_color);
        btnSetColor.setTypeface(getAppTypeface());
        btnSetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                colorEffectLayout.setVisibility(View.GONE);
                textEffectLayout.setVisibility(View.VISIBLE);

            }
        });

        dialog.show();
    }

    /**
     * Builds a fresh TextStyle from the current fields; position, size and the fixed style values
     * are the same for a new sticker and for an update.
     */
    private void addOrUpdateTextSticker() {
        TextStyle textInfo = new TextStyle();
        textInfo.setPosX(0);
        textInfo.setPosY(0);
        textInfo.setWidth(BitmapUtils.dpToPx(this, DEFAULT_STICKER_WIDTH));
        textInfo.setHeight(BitmapUtils.dpToPx(this, DEFAULT_STICKER_HEIGHT));
        textInfo.setText(text);
        textInfo.setFontName(fontName);
        textInfo.setTextColor(textColor);
        textInfo.setTextAlpha(textAlpha);
        textInfo.setOffsetX(offsetX);
        textInfo.setOffsetY(offsetY);

        textInfo.setTextOutline(outlineWidth);
        textInfo.setTextAngle(rotation);
        textInfo.setOpacity(opacity);
        textInfo.setTextSpacing(letterSpacing);

        textInfo.setBackgroundDrawable("");


        // while editing, the sticker being edited is updated in place
        if (isEditing) {
            editedSticker.setTextInfo(textInfo, false);
            editedSticker.setBorderVisibility(true);
            isEditing = false;
        } else {
            // A new sticker is added to the layer before its style is set. It gets a generated id
            // so that onTouchUp's id comparison can tell stickers apart. Other stickers keep their
            // border state.
            final TextStickerView textSticker = new TextStickerView(SMV_AddTextToVideo.this);
            stickerLayout.addView(textSticker);
            textSticker.setTextInfo(textInfo, false);
            textSticker.setId(View.generateViewId());
            textSticker.setStickerListener(SMV_AddTextToVideo.this);
            textSticker.setBorderVisibility(true);
        }

    }

    /**
     * Uses the full display width, not the dialog's width; in landscape, a 2340 px wide display
     * gives 2340 / 15 = 156 px per swatch.
     */
    private void updateLayoutForOrientation(int orientation) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);

        if (colorAdapter != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                colorAdapter.setItemSize((displaymetrics.widthPixels) / COLOR_COLUMNS_PORTRAIT);
            } else {
                colorAdapter.setItemSize((displaymetrics.widthPixels) / COLOR_COLUMNS_LANDSCAPE);
            }
        }


        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            colorGrid.setNumColumns(COLOR_COLUMNS_PORTRAIT);
        } else {
            colorGrid.setNumColumns(COLOR_COLUMNS_LANDSCAPE);
        }
    }

    /**
     * The path and listeners are set here, after the onCreate delay; onPrepared then fits the view
     * and starts playback.
     */
    private void setupVideoView() {
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


            @SuppressWarnings("deprecation")
            @Override
            public void onPrepared(MediaPlayer mp) {

                // These locals hide the fields of the same names; the metadata sizes used for
                // export are left unchanged.
                float videoWidth = mp.getVideoWidth();
                float videoHeight = mp.getVideoHeight();
                float videoProportion = videoWidth / videoHeight;

                int screenWidth = demoLayout.getWidth();
                int screenHeight = demoLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;

                android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                // Fits the video inside the area. For a 1920x1080 video (1.78) in a 1080x1500 area
                // (0.72), the video is wider, giving 1080x607; a 720x1280 video (0.5625) in the
                // same area gives 843x1500.
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);

                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;

                }
                videoView.setLayoutParams(lp);
                // The same params object is given to the sticker layer, so the layer covers
                // exactly the visible video and its capture has the preview size.
                stickerLayout.setLayoutParams(lp);

                // previewWidth is 0 only before the first prepare; a later one (the surface made
                // again after the app returns) prompts no more.
                boolean firstPrepare = previewWidth == 0;
                previewHeight = lp.height;
                previewWidth = lp.width;
                videoView.start();
                if (firstPrepare) {
                    showInputDialog("");
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts from the beginning on completion, so the preview loops.
                mp.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("AddTextToVideo", " videoView setOnErrorListener(: " + what);
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener.
                return true;
            }
        });
        videoLayout.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the video area removes all sticker borders; returning false leaves
                // the event unconsumed.
                clearStickerSelection();
                return false;
            }
        });
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onTouchDown(View view) {

    }

    @Override
    public void onTouchMove(View view) {

    }

    @Override
    public void onTouchUp(View view) {

        // Borders the child whose id equals the touched view's id and removes the border from
        // every other text or image sticker.
        int childCount = stickerLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerLayout.getChildAt(i);
            if (childAt instanceof ImageStickerView) {
                if (childAt.getId() == view.getId()) {
                    ((ImageStickerView) childAt).setBorderVisibility(true);
                } else {
                    ((ImageStickerView) childAt).setBorderVisibility(false);
                }
            }
            if (childAt instanceof TextStickerView) {
                if (childAt.getId() == view.getId()) {
                    ((TextStickerView) childAt).setBorderVisibility(true);
                } else {
                    ((TextStickerView) childAt).setBorderVisibility(false);
                }
            }
        }
    }

    @Override
    public void onScaleDown(View view) {

    }

    @Override
    public void onScaleMove(View view) {

    }

    @Override
    public void onScaleUp(View view) {

    }

    @Override
    public void onRotateDown(View view) {

    }

    @Override
    public void onRotateMove(View view) {

    }

    @Override
    public void onRotateUp(View view) {

    }


    /**
     * Text stickers lose their border only when they have one, while image stickers are always set
     * to no border.
     */
    public void clearStickerSelection() {
        int childCount = stickerLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerLayout.getChildAt(i);
            if (childAt instanceof TextStickerView) {
                final TextStickerView sticker = (TextStickerView) childAt;
                if (sticker.getBorderVisibility()) {
                    sticker.setBorderVisibility(false);
                }
            }
            if (childAt instanceof ImageStickerView) {
                final ImageStickerView sticker = (ImageStickerView) childAt;
                sticker.setBorderVisibility(false);
            }
        }
    }

    public void exportAndFinish() {
        // The progress dialog is not cancellable, and it is dismissed at the end of the posted
        // task on every path.
        final ProgressDialog pd = new ProgressDialog(SMV_AddTextToVideo.this);
        pd.setCancelable(false);
        pd.setMessage(PROGRESS_MESSAGE);
        pd.show();
        // Posted to the main thread's queue, so this method returns and the dialog is shown before
        // the capture work runs.
        new Handler().post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                // The layer is captured at its preview size, copied, and then scaled to the
                // metadata size; a 1080x607 preview becomes 1920x1080 for that video.
                stickerLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(stickerLayout.getDrawingCache());
                Bitmap resizedBitmap = BitmapUtils.scaleBitmap(bitmap, videoWidth, videoHeight);
                stickerLayout.setDrawingCacheEnabled(false);
                File imageFile = null;
                if (bitmap != null) {
                    try {
                        // Any file already at the fixed path is deleted before the new one is
                        // written.
                        imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + EXPORT_FILE_NAME + EXPORT_FILE_EXT);
                        if (imageFile.exists())
                            imageFile.delete();
                        // try-with-resources closes the stream even if compress or flush throws,
                        // and the IOException then goes to the outer catch.
                        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                        }
                        Intent intentResult = new Intent();
                        intentResult.putExtra(INTENT_TEXT, text);
                        intentResult.putExtra(INTENT_FONT, fontName);
                        intentResult.putExtra(INTENT_COLOR, textColor);
                        intentResult.putExtra(INTENT_ALIGN, textAlign);
                        intentResult.putExtra(INTENT_STYLE, textCase);

                        // Geometry comes from the bordered sticker, after refreshTextInfo updates
                        // its TextStyle. If several stickers are bordered, the last one's values
                        // overwrite the rest; if none is, the x, y, h, w, oldW and oldH extras are
                        // absent.
                        int childCount = stickerLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = stickerLayout.getChildAt(i);
                            if (childAt instanceof TextStickerView) {
                                if (((TextStickerView) childAt).getBorderVisibility()) {
                                    ((TextStickerView) childAt).refreshTextInfo();
                                    intentResult.putExtra(INTENT_X, ((TextStickerView) childAt).getTextInfo().getPosX());
                                    intentResult.putExtra(INTENT_Y, ((TextStickerView) childAt).getTextInfo().getPosY());
                                    intentResult.putExtra(INTENT_HEIGHT, ((TextStickerView) childAt).getTextInfo().getHeight());
                                    intentResult.putExtra(INTENT_WIDTH, ((TextStickerView) childAt).getTextInfo().getWidth());
                                    intentResult.putExtra(INTENT_OLD_WIDTH, previewWidth);
                                    intentResult.putExtra(INTENT_OLD_HEIGHT, previewHeight);

                                }
                            }
                        }
                        // The result is set only after the PNG has been written, so the caller can
                        // read the file as soon as it gets RESULT_OK.
                        setResult(RESULT_OK, intentResult);
                        finish();
                        overridePendingTransition(R.anim.smv_slide_from_right, R.anim.smv_slide_to_left);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(SMV_AddTextToVideo.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs on both paths. After an IOException the dialog closes and the user is told,
                // but no result is set and the activity stays open.
                pd.dismiss();
            }
        });
    }

}

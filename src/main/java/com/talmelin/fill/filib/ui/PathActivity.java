/*
 * Runs the colouring screen for one picture: the ImgItem passed under SVG_ITEM names a stored JSON
 * picture that loadSVG compiles into an ImgEntity, hands to PathView and ColorLauncher, and brings
 * up to date from saved progress. Taps from PathView fill matching blocks in testOnPathClick until
 * getNextColor yields null, which opens SharedActivity. onResume rebuilds the palette row and
 * starts an idle hint timer, and onPause stops it and writes progress and a preview. When
 * billingValue.isSKU() is false, each search hint spends one unit of the stored "total fill"
 * counter, which a rewarded video sets again.
 */
package com.talmelin.fill.filib.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.ImgCash;
import com.talmelin.fill.filib.lib.JsonSVG;
import com.talmelin.fill.filib.lib.dto.ImgItem;
import com.talmelin.fill.filib.lib.dto.SaveProgress;
import com.talmelin.fill.filib.lib.dto.SvgEntityN;
import com.talmelin.fill.filib.lib.img.ImgColor;
import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.lib.img.ImgPathWrapper;
import com.talmelin.fill.filib.ui.path.DialogPlayVideo;
import com.talmelin.fill.filib.ui.path.PathView;
import com.talmelin.fill.filib.ui.path.PathViewClickListener;
import com.talmelin.fill.filib.ui.path.v.CCView;
import com.talmelin.fill.filib.ui.path.v.ColorLauncher;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PathActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extras key under which the ImgItem arrives here and is passed on to SharedActivity.
     */
    public static final String SVG_ITEM   = "svg item name";

    private PathView          pathView;
    private LinearLayout      colorLine;
    private ImgItem           svgItem;
    private ImgEntity         imgEntity;
    private ColorLauncher     colorLauncher;
    private ImgColor          selectColor;
    private SaveProgress      saveProgress;
    private ImageView         light_vertical_img;
    private AnimationDrawable light_vertical_anim;
    private View              light_plus, light_no_video;
    private TextView          light_num;
    /**
     * timerLightAnimation fires the idle hint animation and timerNoVideo hides the no-video note
     * after three seconds; both run their tasks on their own timer threads, not the UI thread.
     */
    private Timer             timerLightAnimation, timerNoVideo;

    private final String      TAG        = "lol";
    /**
     * Hint count used while storage holds no "total fill" value yet, so a first run shows 50.
     */
    private final int         BASE_TOTAL_FILL = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // svgItem must be set before loadSVG, which reads svgItem.file for both the picture and
        // its saved progress.
        svgItem = (ImgItem) b.getSerializable(SVG_ITEM);
        setContentView(R.layout.activity_path);
        pathView = findViewById(R.id.path_view);
        init();
        loadSVG();

        // A completed rewarded video sets the hint counter to 5 through addFill.
        initRewardedVideoAd(new BaseActivity.RewardedVideoCb() {
            public void onRewarded() {
                addFill(5);
            }

            public void videoCompleted() {
            }

        });
    }

    private void init() {
        findViewById(R.id.color_bt_back_a).setOnClickListener(this);
        findViewById(R.id.bt_light_search).setOnClickListener(this);
        colorLine = findViewById(R.id.ca_colors);

        light_vertical_img = findViewById(R.id.light_vertical_img);
        light_num = findViewById(R.id.light_num);
        light_plus = findViewById(R.id.light_plus);
        light_no_video = findViewById(R.id.light_no_video);

        // When isSKU() is false the stored counter is shown and an interstitial is prepared for
        // onBackPressed; otherwise the hint icon shows light_an_chk and the plus badge is hidden.
        if(!billingValue.isSKU()){
            light_num.setText(Integer.toString(storage.getInt("total fill", BASE_TOTAL_FILL)));
            light_num.setVisibility(View.VISIBLE);
            initInterstitialAd(new BaseActivity.InterstitialCb() {
                public void run() {

                }
            });

        }else{
            light_vertical_img.setImageResource(R.drawable.light_an_chk);
            light_plus.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any earlier timer before making a new one, so repeated calls from onResume and
     * resetSearchTimer leave one schedule: the hint animation starts 15 s after the last call and
     * repeats every 15 s.
     */
    private void runTimer(){
        if(timerLightAnimation != null){
            timerLightAnimation.cancel();
            timerLightAnimation.purge();
            timerLightAnimation = null;
        }
        timerLightAnimation = new Timer();
        timerLightAnimation.schedule(new TimerTask() {
            @Override
            public void run() {
                runAnimation();
            }
        }, 15000, 15000);
    }



    private void loadSVG() {
        try {
            ImgCash imgCash = new ImgCash(this);
            Gson gson = new Gson();
            SvgEntityN svgEntity = gson.fromJson(imgCash.readStringJson(svgItem.file), SvgEntityN.class);
            // readStringJson gives null for a missing or unreadable picture.
            if (svgEntity == null) {
                throw new FileNotFoundException(svgItem.file);
            }
            // compileWrapper turns the parsed JSON into blocks with colour ids; the palette and
            // per-colour progress given to ColorLauncher come from this same entity.
            imgEntity = new JsonSVG().compileWrapper(svgEntity, false);

            colorLauncher = new ColorLauncher();

            pathView.setImgEntity(imgEntity);
            colorLauncher.setColorMap(imgEntity.getPalette());
            colorLauncher.setProgress(imgEntity.getProgressColoring());

            // circle() in onResume highlights this colour, which is chosen before the saved steps
            // below are replayed; onResume then picks again.
            selectColor = colorLauncher.getNextColor();
            pathView.setPathViewClickListener(new PathViewClickListener() {
                @Override
                public void clickPoint(Integer x, Integer y) {
                    testOnPathClick(x, y);
                }
            });

            // A fresh SaveProgress collects, in fill order, only the steps replayed below or made
            // by later taps.
            saveProgress = new SaveProgress();
            String progressJson = imgCash.readProgress(svgItem.file);
            if(progressJson != null) {
                try {
                    SaveProgress saved = gson.fromJson(progressJson, SaveProgress.class);
                    // Replays each saved block index: marks it coloured and decrements its
                    // colour's remaining count. Only replayed steps are kept, so an empty or
                    // corrupt file, or a step past the picture's blocks, leaves progress that
                    // matches the picture.
                    for (Integer i : saved.getStep()) {
                        if (i < 0 || i >= imgEntity.getBlocks().size()) {
                            continue;
                        }
                        imgEntity.getBlocks().get(i).setColored(true);
                        Integer nextClickColor = imgEntity.getBlocks().get(i).getColorId();
                        colorLauncher.decColorId(nextClickColor, true);
                        saveProgress.getStep().add(i);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            loadFailed();
        }
    }

    /**
     * A picture that can't be read closes the screen with an error. onCreate has started no idle
     * timer, as onResume starts it.
     */
    private void loadFailed() {
        Toast.makeText(this, R.string.error_load, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Scans blocks in index order and fills at most one: the first uncoloured block of the
     * selected colour whose touch rectangle holds the tap. Taps on another colour or an already
     * coloured block change nothing and leave the idle timer running.
     */
    private void testOnPathClick(Integer x, Integer y) {
        for(int i=0; i<imgEntity.getBlocks().size(); i++) {
            ImgPathWrapper blockEntity = imgEntity.getBlocks().get(i);
            if (!blockEntity.isColored() && blockEntity.getColorId() == selectColor.getColorId() &&
                    blockEntity.getTouchRect().contains(x, y)) {
                resetSearchTimer();
                blockEntity.setColored(true);
                saveProgress.getStep().add(i);
                // When decColorId returns false the selection moves to getNextColor; a null result
                // opens the sharing screen, otherwise PathView is given the new colour.
                if (!colorLauncher.decColorId(blockEntity.getColorId(), false)) {
                    selectColor = colorLauncher.getNextColor();
                    if (selectColor == null) {
                        finalColored();
                    } else {
                        pathView.setSelectColor(selectColor);
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts SharedActivity with the same ImgItem, then finish() takes this screen off the back
     * stack.
     */
    private void finalColored(){
        Intent intent = new Intent(this, SharedActivity.class);
        intent.putExtra(SVG_ITEM, svgItem);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.color_bt_back_a) {
            onBackPressed();
        } else if (id == R.id.bt_light_search) {
            runSearchScroll();
        } else if (id == R.id.bt_play_video) {
            // If no rewarded video can be shown, the counter is set to 1 at once and the no-video
            // note shows for 3 s until hideNoVideoText hides it on the UI thread.
            if(!showRewardedVideo()){
                addFill(1);
                light_no_video.setVisibility(View.VISIBLE);
                timerNoVideo = new Timer();
                timerNoVideo.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        hideNoVideoText();
                    }
                }, 3000);
            }
        } else if (id == R.id.bt_bue) {
            Intent intent = new Intent(PathActivity.this, PayActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pathView != null) {
            pathView.onResume();
        }
        // The idle hint timer runs while the screen is resumed; onPause stops it.
        runTimer();
        circle();
        // Picked again after circle(); when the result is null the screen goes straight to
        // SharedActivity.
        selectColor = colorLauncher.getNextColor();
        pathView.setSelectColor(selectColor);
        if (selectColor == null) {
            finalColored();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pathView != null) {
            pathView.onPause();
        }
        if(timerLightAnimation != null){
            timerLightAnimation.cancel();
            timerLightAnimation.purge();
            timerLightAnimation = null;
        }
        // Saving on every pause writes progress each time the screen leaves the foreground, not
        // only when the picture is finished.
        saveProgress();
    }

    private void saveProgress(){
        // imgEntity stays null when loadSVG failed, so nothing is written over the stored files.
        if(imgEntity == null) {
            return;
        }
        // The progress map is replaced with ColorLauncher's current counts, then the whole
        // SaveProgress, step list included, is serialised with Gson.
        saveProgress.getProgress().clear();
        saveProgress.getProgress().putAll(colorLauncher.getProgress());
        Gson gson = new Gson();
        ImgCash imgCash = new ImgCash(this);
        imgCash.writeProgress(svgItem.file, gson.toJson(saveProgress));
        // The preview is rendered from the same entity, so it shows the blocks coloured so far.
        imgCash.writePreviewFile(svgItem.file, new JsonSVG().getPreviewBitmap(imgEntity, false));
    }

    // Rebuilds the row of palette circles, sized to the height of the container
    private void circle() {
        colorLine.removeAllViews();
        View view = findViewById(R.id.ca_h);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Each circle is square, both sides equal to ca_h's layout height, and one LayoutParams
        // object is shared by every circle.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(params.height, params.height);
        for (Integer key : colorLauncher.getColorIds()) {
            CCView c = new CCView(this);
            c.setLayoutParams(lp);
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCircle(v);
                }
            });
            c.setVal(colorLauncher.getColorObj(key));
            if (selectColor.getColorId() == key) {
                c.setActive(true);
                Log.d(TAG, "Next obj color: " + selectColor);
            }
            colorLine.addView(c);
            // ColorLauncher keeps each circle by colour id; onClickCircle calls noActiveAllView on
            // it before highlighting the tapped circle.
            colorLauncher.addCircleView(key, c);
        }
    }

    /**
     * Only the tapped view's ImgColor is used: later taps on the picture fill blocks only when
     * their colour id matches it.
     */
    private void onClickCircle(View v) {
        CCView c = (CCView) v;
        colorLauncher.noActiveAllView();
        c.setActive(true);
        selectColor = c.getImgColor();
        pathView.setSelectColor(selectColor);
    }

    /**
     * With isSKU() false the counter is read, checked and decremented before the scroll: at 1 it
     * drops to 0, the plus badge replaces the number and the icon turns to light_an_chk; at 0 the
     * video dialog opens and no scroll happens. With isSKU() true the scroll always runs.
     */
    private void runSearchScroll(){
        if(!billingValue.isSKU()){
            int totalFill = storage.getInt("total fill", BASE_TOTAL_FILL);
            if(totalFill <= 0) {
                new DialogPlayVideo(PathActivity.this, this).show();
                return;
            }
            totalFill--;
            storage.put("total fill", totalFill);
            if(totalFill == 0){
                light_plus.setVisibility(View.VISIBLE);
                light_num.setVisibility(View.GONE);
                light_vertical_img.setImageResource(R.drawable.light_an_chk);
            }
            light_num.setText(Integer.toString(storage.getInt("total fill", BASE_TOTAL_FILL)));
        }
        pathView.runSearchScroll();
        stopAnimation();
    }

    /**
     * The counter is set to num, and the number with the light_an_num icon replaces the plus
     * badge.
     */
    private void addFill(int num) {
        light_plus.setVisibility(View.GONE);
        light_num.setVisibility(View.VISIBLE);
        storage.put("total fill", num);
        light_num.setText(Integer.toString(storage.getInt("total fill", BASE_TOTAL_FILL)));
        light_vertical_img.setImageResource(R.drawable.light_an_num);
    }

    /**
     * Called after each successful fill: restarts the 15 s idle countdown and stops a running hint
     * animation.
     */
    private void resetSearchTimer(){
        Log.d(TAG, "resetSearchTimer");
        runTimer();
        stopAnimation();
    }

    /**
     * TimerTask runs on the timer's thread, so the view changes are posted to the UI thread.
     */
    private void runAnimation(){
        runOnUiThread(lightAnimationTick);
    }

    private final Runnable lightAnimationTick = new Runnable() {
        public void run() {
            Log.d(TAG, "runAnimation");
            // Swapping in light_anim and starting its AnimationDrawable hides the number until
            // stopAnimation restores light_an_num.
            light_vertical_img.setImageResource(R.drawable.light_anim);
            light_vertical_anim = (AnimationDrawable) light_vertical_img.getDrawable();
            light_vertical_anim.start();
            light_num.setVisibility(View.GONE);
        }
    };

    private void stopAnimation(){
        // Acts only while the animation runs, so a fill or search with no hint showing leaves the
        // icon as it is.
        if(light_vertical_anim != null && light_vertical_anim.isRunning()) {
            light_vertical_anim.stop();
            light_vertical_img.setImageResource(R.drawable.light_an_num);
            light_num.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoVideoText(){
        Log.d(TAG, "hide text");
        runOnUiThread(noVideoTxt);
    }

    private final Runnable noVideoTxt = new Runnable() {
        public void run() {
            light_no_video.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial prepared in init is shown after the default back handling, and only
        // when isSKU() is false.
        if(!billingValue.isSKU()){
            showInterstitialAd();
        }
    }

}

/*
 * Shows the images of one local album folder in a three-column grid, lets the user tick images and
 * view them full-screen in a pager, and on confirm decodes each ticked image and writes it out as
 * a JPEG. onCreate builds the views, takes the selection and saved-path lists from the
 * AlbumRepository instance, copies intent extras into static fields, and registers the handler
 * with the repository. When the repository posts MSG_IMAGES_LOADED, the handler picks the folder's
 * images and showImages binds a GridAdapter. Each grid cell's SelectListener applies the mode and
 * count limits to the shared selectedPaths list and refreshes the confirm button. processSelected
 * then does the decoding and saving on worker threads and closes the activity.
 */
package com.caltevio.activity.comstoncamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevio.activity.BaseTitleActivity;
import com.caltevio.activity.R;
import com.caltevio.component.ZoomableViewPager;
import com.privetor.util.ImageUtil;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.io.File;

/**
 * Acts as the click listener for the confirm and preview buttons, which are dispatched by view id
 * in onClick.
 */
public class AlbumDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    GridView imageGrid;
    ZoomableViewPager previewPager;
    /**
     * Static, so a value read from one launch's intent stays for a later launch that omits the
     * extra. SelectListener and processSelected compare it with modeSingle, modeReplace and the
     * literal "replace".
     */
    public static String mode;
    public final String modeSingle = "single";
    public final String modeReplace = "replace";
    public final String modeMultiple = "mutiple";
    /**
     * Shown as the denominator of the confirm button label and enforced as a limit in multiple
     * mode. It is only overwritten when the "maxindex" extra is nonzero.
     */
    public static int maxCount;
    /**
     * Target file that is overwritten in replace mode. It is only overwritten when the "url" extra
     * is non-empty.
     */
    public static String url;
    public static String folderName;
    /**
     * List the grid was last bound to. showPreview pages over this same list, so a tapped grid
     * position maps directly to a pager position.
     */
    List<AlbumRepository.ImageInfo> currentImages = null;
    private Activity activity;
    TextView finishButton;
    List<String> selectedPaths;
    private LinearLayout loadingLayout;
    private ImageView progressBar;
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * activity. It receives MSG_IMAGES_LOADED only after readIntent has registered it with the
     * repository.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AlbumRepository.MSG_IMAGES_LOADED:
                    // A folder name that is empty or yields no images falls back to the all-images
                    // folder name. The title is then set from whichever name was used.
                    if (!AppUtils.isEmpty(folderName)) {
                        albumImages = AlbumRepository.getInstance(getApplicationContext()).getImages(folderName);
                    }
                    if (albumImages == null || albumImages.size() == 0) {
                        folderName = "所有图片";
                        albumImages = AlbumRepository.getInstance(getApplicationContext()).getImages(folderName);
                    }
                    titleBar.setTitle(folderName);
                    showImages();
                    break;
                default:
                    break;
            }
        }
    };
    private ImageUtil.ImageOptions defaultOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_detail);
        activity = this;
        initTitleBar();
        initOptions();
        initViews();

        // Both lists come from the repository and are mutated in place by this activity, never
        // replaced.
        selectedPaths = AlbumRepository.getInstance(getApplicationContext()).getSelectedPaths();
        savedPaths = AlbumRepository.getInstance(getApplicationContext()).getSavedPaths();
        readIntent();
        AlbumRepository.getInstance(getApplicationContext()).setLoaded(false);
    }

    public void initData() {
    }

    public void initEvents() {
    }

    /**
     * These placeholder options are shared by both pager adapters when loading full-size images.
     */
    public void initOptions() {
        defaultOptions = ImageUtil.ImageOptionsFactory.forResource(R.drawable.pic_default_report);
    }

    /**
     * The right button finishes through the overridden finish, so it returns RESULT_OK. The left
     * button goes through handleBack, so an open preview closes before the activity does.
     */
    private void initTitleBar() {
        titleBar.setTitle(folderName);
        titleBar.setup();
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }

    private void initViews() {
        // The loading layout stays visible with its spinning progress image until showImages hides
        // it.
        loadingLayout = (LinearLayout) this.findViewById(R.id.loading_ll);
        progressBar = this.findViewById(R.id.progress_bar);
        Animation loadingAnimation = AnimationUtils.loadAnimation(this,
                R.anim.assess_loading);
        progressBar.startAnimation(loadingAnimation);
        finishButton = (TextView) this.findViewById(R.id.album_finish);
        imageGrid = (GridView) this.findViewById(R.id.gridview);
        previewPager = (ZoomableViewPager) this.findViewById(R.id.albumviewpager);
        finishButton.setOnClickListener(this);
        findViewById(R.id.album_preview).setOnClickListener(this);
    }

    /**
     * Guards showPreview and showSelectedPreview against opening twice. Only hidePreview resets
     * it.
     */
    private boolean previewShowing;
    List<AlbumRepository.ImageInfo> albumImages;
    /**
     * Defaults to 20 and is reset to 20 when the confirm button is clicked.
     */
    public static int index = 20;

    /**
     * Each extra overwrites its static field only when present and non-empty or nonzero. For
     * example, launching without "maxindex" keeps the maxCount set by an earlier launch. The
     * handler is registered last, after all fields are set.
     */
    private void readIntent() {
        if (!AppUtils.isEmpty(this.getIntent().getStringExtra("mode")))
            mode = this.getIntent().getStringExtra("mode");
        if (this.getIntent().getIntExtra("maxindex", 0) != 0)
            maxCount = this.getIntent().getIntExtra("maxindex", 0);
        if (this.getIntent().getIntExtra("index", 0) != 0)
            index = this.getIntent().getIntExtra("index", 0);
        if (!AppUtils.isEmpty(this.getIntent().getStringExtra("url")))
            url = this.getIntent().getStringExtra("url");
        if (!AppUtils.isEmpty(this.getIntent().getStringExtra("foldername"))) {
            folderName = this.getIntent().getStringExtra("foldername");
            titleBar.setTitle(folderName);
        }
        AlbumRepository.getInstance(getApplicationContext()).setHandler(handler);
    }

    /**
     * 显示图片
     */
    public void showImages() {
        loadingLayout.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        if (albumImages != null) {
            currentImages = albumImages;
            GridAdapter adapter = new GridAdapter(this, albumImages);
            imageGrid.setAdapter(adapter);
            if (selectedPaths.size() > 0) {
                finishButton.setText("确定(" + selectedPaths.size() + "/" + maxCount + ")");
                finishButton.setEnabled(true);
                finishButton.setBackgroundResource(R.drawable.album_finish);
                findViewById(R.id.album_preview).setBackgroundResource(R.drawable.album_finish);
            } else {
                finishButton.setText("确定");
                finishButton.setEnabled(false);
                finishButton.setBackgroundResource(R.drawable.album_bg);
                findViewById(R.id.album_preview).setBackgroundResource(R.drawable.album_bg);
            }
        }
    }

    /**
     * Swaps the grid for the pager at the tapped position. The title shows a 1-based position, so
     * position 4 of 30 images reads "5/30". The right button's text is cleared while previewing.
     */
    private void showPreview(int position) {
        if (!previewShowing) {
            previewShowing = true;
            imageGrid.setVisibility(View.GONE);
            previewPager.setVisibility(View.VISIBLE);
            previewPager.setAdapter(new ImagePagerAdapter(currentImages));
            previewPager.setCurrentItem(position);
            previewPager.setOnPageChangeListener(pageListener);
            titleBar.setTitle((position + 1) + "/" + currentImages.size());
            titleBar.getRightButton().setText("");

            AnimationSet set = new AnimationSet(true);

            // Both animations pivot on the pager's centre: scale grows from 90% to full over 300
            // ms while alpha rises from 0.1 to 1 over 200 ms. AnimationSet(true) makes them share
            // one interpolator.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, previewPager
                    .getWidth() / 2, previewPager.getHeight() / 2);
            scaleAnimation.setDuration(300);
            set.addAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
            alphaAnimation.setDuration(200);
            set.addAnimation(alphaAnimation);

            previewPager.startAnimation(set);
        }
    }

    /**
     * Like showPreview, but it pages over the selected path strings and always starts at the first
     * one. An empty selection shows a toast and opens nothing.
     */
    private void showSelectedPreview() {
        if (selectedPaths.size() == 0) {
            showToast("请选择照片");
            return;
        }
        if (!previewShowing) {
            previewShowing = true;
            imageGrid.setVisibility(View.GONE);
            previewPager.setVisibility(View.VISIBLE);
            previewPager.setAdapter(new PathPagerAdapter(selectedPaths));
            previewPager.setCurrentItem(0);
            previewPager.setOnPageChangeListener(pageListener);
            titleBar.setTitle("1/" + selectedPaths.size());
            titleBar.getRightButton().setText("");

            AnimationSet set = new AnimationSet(true);

            ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, previewPager
                    .getWidth() / 2, previewPager.getHeight() / 2);
            scaleAnimation.setDuration(300);
            set.addAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
            alphaAnimation.setDuration(200);
            set.addAnimation(alphaAnimation);

            previewPager.startAnimation(set);
        }
    }

    /**
     * Plays the reverse shrink-and-fade animation. notifyDataSetChanged rebinds every visible
     * cell, so each checkbox is re-read from selectedPaths.
     */
    private void hidePreview() {
        previewShowing = false;
        previewPager.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);

        AnimationSet set = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, previewPager
                .getWidth() / 2, previewPager.getHeight() / 2);
        scaleAnimation.setDuration(200);
        set.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        set.addAnimation(alphaAnimation);

        previewPager.startAnimation(set);

        ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Grid position of the single ticked cell in single or replace mode, or -1 when none is
     * ticked.
     */
    private int lastSelected = -1;

    /**
     * One listener is created per bind in getView and holds that cell's position. The checkbox tag
     * carries the image path.
     */
    class SelectListener implements CompoundButton.OnCheckedChangeListener {

        int position;

        public SelectListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unticking removes the path. In single or replace mode it also forgets lastSelected.
            if (!isChecked) {
                if (selectedPaths.contains(buttonView.getTag())) {
                    selectedPaths.remove(buttonView.getTag());
                    if ((mode.equals(modeSingle) || mode.equals("replace"))) {
                        lastSelected = -1;
                    }
                }
            } else {
                // Single or replace mode replaces the whole selection with the new path. The
                // previous cell is unticked only if it is on screen: its child index is its
                // position minus the first visible position, so lastSelected 12 with first visible
                // 9 gives child 3. Off-screen cells are corrected when rebound, because getView
                // reads selectedPaths.
                if (mode.equals(modeSingle) || mode.equals("replace")) {
                    selectedPaths.clear();
                    if (lastSelected != -1) {
                        View itemView = imageGrid.getChildAt(lastSelected
                                - imageGrid.getFirstVisiblePosition());
                        if (itemView != null) {
                            CheckBox lastCheckBox = itemView.findViewById(com.dranotia.toasty.R.id.checkbox);
                            // This fires that cell's own listener with isChecked false. The list
                            // was already cleared, so that call removes nothing and does not reset
                            // lastSelected.
                            lastCheckBox.setChecked(false);
                        }
                    }

                    lastSelected = position;
                    selectedPaths.add((String) buttonView.getTag());
                } else {
                    // Multiple mode checks maxCount first, then a fixed cap of 8. For example,
                    // with maxCount 9 and 8 already selected, the second check still refuses the
                    // ninth.
                    if (!selectedPaths.contains(buttonView.getTag())) {
                        if (selectedPaths.size() >= maxCount) {
                            UiUtils.showConfirmDialog("", "您最多只能选择" + maxCount
                                    + "张照片", true, "", "我知道了", activity, new UiUtils.ConfirmListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {

                                }
                            });
                            // Reverting the tick re-enters this listener with isChecked false. The
                            // path was never added, so nothing changes.
                            buttonView.setChecked(false);
                            return;
                        }
                        if (selectedPaths.size() >= 8) {
                            UiUtils.showConfirmDialog("", "单次最多选择8张图片", true, "", "我知道了", activity, new UiUtils.ConfirmListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {

                                }
                            });
                            buttonView.setChecked(false);
                            return;
                        }
                        selectedPaths.add((String) buttonView.getTag());

                    }
                }
            }
            // Same button refresh as in showImages, now reflecting the updated count.
            if (selectedPaths.size() > 0) {
                finishButton.setText("确定(" + selectedPaths.size() + "/" + maxCount + ")");
                finishButton.setEnabled(true);
                finishButton.setBackgroundResource(R.drawable.album_finish);
                findViewById(R.id.album_preview).setBackgroundResource(R.drawable.album_finish);
            } else {
                finishButton.setText("确定");
                finishButton.setEnabled(false);
                finishButton.setBackgroundResource(R.drawable.album_bg);
                findViewById(R.id.album_preview).setBackgroundResource(R.drawable.album_bg);
            }
        }
    }

    /**
     * Keeps the title at the 1-based page over the adapter's count, for example "3/5".
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (previewPager.getAdapter() != null) {
                String title = (position + 1) + "/"
                        + previewPager.getAdapter().getCount();
                titleBar.setTitle(title);
            } else {
                titleBar.setTitle("0/0");
            }
        }
    };

    List<String> savedPaths;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_preview:
                showSelectedPreview();
                break;
            case R.id.album_finish:
                showToast("处理图像中");
                // index is reset before processing starts.
                index = 20;
                processSelected();
                break;
        }
    }

    /**
     * The whole loop runs on a ThreadUtils worker, because Picasso's get() decodes synchronously
     * and blocks. In replace mode with a url, the first decoded bitmap overwrites that file at
     * JPEG quality 100 and the activity finishes. Otherwise each bitmap is written to a new path
     * from ImageSaver on a further task and appended to savedPaths. The activity finishes once
     * savedPaths matches selectedPaths in size; with 3 selected and savedPaths empty, that happens
     * after the third write.
     */
    public void processSelected() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                for (final String selectedPath : selectedPaths) {
                    Uri selectedUri = Uri.parse(selectedPath);
                    try {
                        final Bitmap bitmap;

                        bitmap = Picasso.with(getApplication()).load(selectedUri).get();
                        if (!AppUtils.isEmpty(url) && mode.equals(modeReplace)) {
                            ImageUtil.saveJpeg(new File(url), bitmap, 100);
                            finish();
                        } else {
                            final String savePath = ImageSaver.newImagePath(activity);
                            ThreadUtils.submitForResult(new Callable<Object>() {

                                @Override
                                public Object call() throws Exception {
                                    ImageUtil.saveJpeg(new File(savePath), bitmap, 100);
                                    savedPaths.add(savePath);
                                    if (savedPaths.size() == selectedPaths.size()) {
                                        finish();
                                    }
                                    return null;
                                }
                            });
                        }
                    } catch (final IOException e) {
                        // The toast is posted to the main looper because this code runs on a
                        // worker thread. A failed image adds nothing to savedPaths.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("获取图像失败，请重新选择");
                            }
                        });
                    }
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * If the preview is open, restores the folder title and closes it. Otherwise finishes with
     * RESULT_OK.
     */
    public void handleBack() {
        if (previewPager.getVisibility() == View.VISIBLE) {
            titleBar.setTitle(folderName);
            hidePreview();
        } else {
            finish();
        }
    }

    /**
     * Recycles cell views through ViewHolder tags. Each cell's checkbox state always comes from
     * selectedPaths, not from the recycled view.
     */
    public class GridAdapter extends BaseAdapter {

        public GridAdapter(Context context, List<AlbumRepository.ImageInfo> images) {
            this.images = images;
            this.options = ImageUtil.ImageOptionsFactory.forResource(R.drawable.pic_default_report);
        }

        /**
         * itemSize is never assigned here. Cells are sized through the activity's getItemSize
         * instead.
         */
        int itemSize;

        private class ViewHolder {
            ImageView imageView;
            CheckBox checkBox;
            FrameLayout contentLayout;
        }

        List<AlbumRepository.ImageInfo> images;
        ImageUtil.ImageOptions options;

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return getImage(position);
        }

        public AlbumRepository.ImageInfo getImage(int position) {
            return images.get(position);
        }

        /**
         * Returns the same id for every item.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.simple_list_item, null);
                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.checkBox = convertView.findViewById(com.dranotia.toasty.R.id.checkbox);
                holder.contentLayout = convertView.findViewById(R.id.fl_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is replaced before the tag and the checked state are set. setChecked
            // therefore fires only this position's listener, which reads the new tag. For an
            // already-selected path that call leaves the list unchanged, though in single mode it
            // also records this position as lastSelected.
            holder.checkBox.setOnCheckedChangeListener(new SelectListener(position));
            final AlbumRepository.ImageInfo image = images.get(position);

            final ViewHolder vh = holder;
            // Loads each image scaled to a square of getItemSize pixels. On failure the checkbox
            // is hidden and the image view is disabled.
            ImageUtil.loadWithSize(image.getPath(), holder.imageView, true, getItemSize(), getItemSize(), null, new ImageUtil.ImageCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    vh.checkBox.setVisibility(View.GONE);
                    vh.imageView.setEnabled(false);
                }
            });

            holder.checkBox.setTag(image.getPath());
            holder.checkBox.setChecked(selectedPaths.contains(image.getPath()));

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPreview(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Three equal columns from the screen width minus 50 dp. For example, 1080 px at density 3
     * gives (1080 − 150) / 3 = 310 px.
     */
    public int getItemSize() {
        return (UiUtils.getDisplayMetrics((Context) activity).widthPixels - UiUtils.dipToPx(activity, 50)) / 3;
    }

    /**
     * Every exit path, including back and the title-bar close button, returns RESULT_OK with an
     * empty Intent. Saved results are held in savedPaths rather than in the Intent.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    /**
     * Inflates one page per image and loads it with defaultOptions. The image view is brought to
     * the front only once loading succeeds.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private List<AlbumRepository.ImageInfo> images;

        public ImagePagerAdapter(List<AlbumRepository.ImageInfo> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(activity, R.layout.preview_imgaeview, null);
            container.addView(view);
            assert view != null;
            final ImageView imageView = view.findViewById(R.id.pre_img);
            ImageUtil.loadWithOptionsAndCallback(images.get(position).getPath(), imageView, defaultOptions, new ImageUtil.ImageCallback() {
                @Override
                public void onSuccess() {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.getParent().bringChildToFront(imageView);
                }

                @Override
                public void onFailure() {

                }
            });
            return view;
        }

        /**
         * POSITION_NONE makes the ViewPager recreate every page whenever the adapter is notified.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * instantiateItem returns the page view itself, so view identity is the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Same page handling as ImagePagerAdapter, but it pages over path strings. showSelectedPreview
     * passes the live selectedPaths list, not a copy.
     */
    public class PathPagerAdapter extends PagerAdapter {

        private List<String> paths;

        public PathPagerAdapter(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(activity, R.layout.preview_imgaeview, null);
            container.addView(view);
            assert view != null;
            final ImageView imageView = view.findViewById(R.id.pre_img);
            ImageUtil.loadWithOptionsAndCallback(paths.get(position), imageView, defaultOptions, new ImageUtil.ImageCallback() {
                @Override
                public void onSuccess() {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.getParent().bringChildToFront(imageView);
                }

                @Override
                public void onFailure() {

                }
            });
            return view;
        }

        /**
         * Returning POSITION_NONE likewise forces all pages to be rebuilt whenever the adapter is
         * notified.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}

/*
 * Lists image folders, most images first, each with its count and a first-image thumbnail, and
 * opens AlbumDetailActivity for the tapped one. onCreate sets the title and thumbnail options,
 * then asks AlbumRepository to load folders with albumHandler. On a message the handler builds an
 * AlbumAdapter from the repository's folder map. The adapter constructor fills folderNames, which
 * getView and the click listener index by position, so clicks rely on an adapter having been set.
 */
package com.caltevio.activity.comstoncamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.activity.BaseTitleActivity;
import com.caltevio.activity.R;
import com.privetor.util.AppManager;
import com.privetor.util.ImageUtil;
import com.privetor.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LocalAlbumAcitivity extends BaseTitleActivity {

    /**
     * Folder keys in display order, rebuilt by each new AlbumAdapter and null until the first one.
     */
    List<String> folderNames;
    ListView albumList;
    Activity activity;

    private String currentFolder;

    /**
     * Bound to the thread that creates the activity, so the adapter is set there; the message
     * content is ignored.
     */
    private Handler albumHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            albumList.setAdapter(new AlbumAdapter(LocalAlbumAcitivity.this,
                    AlbumRepository.getInstance(getApplicationContext()).getFolderMap()));
        }
    };

    private ImageUtil.ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album);
        setActionBarTitle();
        initImageLoader();
        activity = this;
        albumList = (ListView) findViewById(R.id.local_album_list);
        loadAlbums();

        // The listing closes itself before opening the detail screen; FLAG_ACTIVITY_CLEAR_TOP
        // reuses an AlbumDetailActivity already in the task rather than stacking another.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                finish();
                Intent intent = new Intent(LocalAlbumAcitivity.this, AlbumDetailActivity.class);
                intent.putExtra("foldername", folderNames.get(pos));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    public void initView() {
    }


    public void initData() {
    }

    public class AlbumAdapter extends BaseAdapter {
        Map<String, List<AlbumRepository.ImageInfo>> folderMap;
        ImageUtil.ImageOptions imageLoader;
        Context context;

        /**
         * The sort fetches counts from the repository on every comparison, not from the map passed
         * in.
         */
        AlbumAdapter(Context c, Map<String, List<AlbumRepository.ImageInfo>> t) {
            folderMap = t;
            context = c;
            folderNames = new ArrayList();
            for (Map.Entry<String, List<AlbumRepository.ImageInfo>> entry 
                : folderMap.entrySet()) {
                String key = entry.getKey();
                folderNames.add(key);
            }

            // folders with more images come first
            Collections.sort(folderNames, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFolders((String) o1, (String) o2);
                }

                // Arguments are compared reversed so larger counts come first; equal counts keep
                // map iteration order because the sort is stable.
                public int compareFolders(String f1, String f2) {
                    Integer v1 = AlbumRepository.getInstance(getApplicationContext()).getImages(f1).size();
                    Integer v2 = AlbumRepository.getInstance(getApplicationContext()).getImages(f2).size();
                    return v2.compareTo(v1);
                }
            });
        }

        @Override
        public int getCount() {
            return folderMap.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled row is reused only when it carries a ViewHolder tag. Rows read as name plus
         * count, e.g. Camera(42); an empty folder loads no thumbnail, so a recycled row keeps its
         * old image.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_albumfoler, null);
                viewHolder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.imageView);
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.textview);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String folderName = folderNames.get(position);
            List<AlbumRepository.ImageInfo> folderList = folderMap.get(folderName);
            viewHolder.nameText.setText(folderName + "(" + folderList.size()
                    + ")");
            if (folderList.size() > 0)
                ImageUtil.loadWithOptions(folderList.get(0).getPath(), viewHolder.thumbnail,
                        imageOptions);

            return convertView;
        }

        private class ViewHolder {
            TextView nameText;
            ImageView thumbnail;
        }
    }

    private void setActionBarTitle() {
        titleBar.setTitle("选择相册");
    }

    public void initImageLoader() {
        imageOptions = ImageUtil.ImageOptionsFactory.getOptions(0);
    }
    
    public void loadAlbums() {
        AlbumRepository.getInstance(getApplicationContext()).loadFolders(albumHandler);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; mirrored or unknown values and
     * unreadable files give 0.
     */
    private int readExifRotation(String filepath) {
        int rotationDegrees = 0;

        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationDegrees = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                rotationDegrees = 0;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationDegrees;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Unregisters from AppManager before finishing, including when an item click closes the
     * screen.
     */
    @Override
    public void finish() {
        AppManager.removeActivity(this);
        super.finish();
    }

    /**
     * One of three columns after reserving 50 dp: a 1080 px screen at density 3 gives (1080 - 150)
     * / 3 = 310 px, rounded down.
     */
    public int getThumbnailSize() {
        DisplayMetrics metrics = UiUtils.getDisplayMetrics((Context) activity);
        int columnCount = 3;
        int screenWidth = metrics.widthPixels;
        int dp50 = UiUtils.dipToPx(activity, 50.0F);
        int size = (screenWidth - dp50) / columnCount;
        return size;
    }
}

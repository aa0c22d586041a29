/*
 * Lets the user pick one image from the device's photo folders and returns its path to the caller.
 * onCreate wires the back button and the grid, then scans folders on a new thread through
 * findImages and collectImages. The scan result replaces mImagePaths on the UI thread, and
 * ImageGridAdapter reads that same list. Each cell decodes its thumbnail with decodeThumb as it is
 * bound. A grid tap builds the result Intent from the tapped path and finishes the activity.
 */
package com.zaldevel.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.commutils.SerializableList;
import com.zaldevel.utils.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Album picker: lists the images in the device's DCIM and Pictures folders, newest first. A tap on
 * an image returns RESULT_OK with the extra "urlList", a SerializableList holding that image's path;
 * back returns RESULT_CANCELED. One image is chosen per call.
 */
public class ImageLoaderActivity extends Activity {

    /**
     * Compared against the lower-cased file name, so upper-case extensions match too.
     */
    private static final String[] IMAGE_EXTS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private GridView mGridView;
    private TextView mTotalCount;
    /**
     * Replaced, not changed, when the scan ends; it is only touched on the UI thread.
     */
    private List<String> mImagePaths = new ArrayList<String>();
    private ImageGridAdapter mAdapter;
    /**
     * Thumbnails are decoded at about this size in pixels.
     */
    private int mThumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageloader);
        mGridView = (GridView) findViewById(R.id.id_gridView);
        mTotalCount = (TextView) findViewById(R.id.id_total_count);
        // 110 dp in pixels: at density 2.0 this is 220.
        mThumbSize = (int) (110 * getResources().getDisplayMetrics().density);

        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mAdapter = new ImageGridAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> chosen = new ArrayList<String>();
                // position indexes mImagePaths, the same list the adapter shows.
                chosen.add(mImagePaths.get(position));
                // The list goes into a SerializableList so the caller receives it as one
                // Serializable extra.
                SerializableList urlList = new SerializableList();
                urlList.setList(chosen);
                Intent data = new Intent();
                data.putExtra("urlList", urlList);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mTotalCount.setText("正在查找图片…");
        // Scanning can walk many folders, so it runs off the UI thread; views are updated only
        // through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final List<String> paths = findImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImagePaths = paths;
                        // The adapter reads mImagePaths directly, so assigning the new list and
                        // notifying is enough to show it.
                        mAdapter.notifyDataSetChanged();
                        if (paths.isEmpty()) {
                            mTotalCount.setText("没有找到图片");
                        } else {
                            mTotalCount.setText("共" + paths.size() + "张图片");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Image files under DCIM and Pictures of the external storage, hidden folders skipped, newest
     * first. Unreadable folders (no storage, no permission) give nothing.
     */
    private List<String> findImages() {
        List<File> files = new ArrayList<File>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        // Newest first by modification time; the explicit -1 and 1 avoid casting a long difference
        // to int.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
            }
        });
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private void collectImages(File dir, List<File> files) {
        // listFiles gives null for a missing or unreadable folder, which ends this branch.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Names starting with a dot are hidden files and folders.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                // Subfolders are searched recursively, with no depth limit.
                collectImages(child, files);
            } else {
                String name = child.getName().toLowerCase();
                for (String ext : IMAGE_EXTS) {
                    if (name.endsWith(ext)) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Decodes the image scaled down by a power of two to no less than mThumbSize on either side;
     * null when the file cannot be decoded.
     */
    private Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The size halves while both sides would stay at least mThumbSize. Example: 4000 x 3000
        // with mThumbSize 220 passes at 2, 4 and 8, then stops at 16 because 3000 / 16 = 187 <
        // 220. So it decodes at 1/8, about 500 x 375.
        while (options.outWidth / (sampleSize * 2) >= mThumbSize && options.outHeight / (sampleSize * 2) >= mThumbSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // A file that cannot be read leaves the bounds not positive, so sampleSize stays 1 and
        // this decode returns null.
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mImagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated only when there is no recycled cell to reuse.
                view = LayoutInflater.from(ImageLoaderActivity.this).inflate(R.layout.imageloader_grid_item, parent, false);
            }
            ImageView ivImage = (ImageView) view.findViewById(R.id.id_item_image);
            Bitmap bitmap = decodeThumb(mImagePaths.get(position));
            if (bitmap != null) {
                ivImage.setImageBitmap(bitmap);
            } else {
                // Clearing matters for recycled cells, which would otherwise keep the previous
                // image.
                ivImage.setImageDrawable(null);
            }
            return view;
        }
    }
}

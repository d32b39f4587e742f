/*
 * Shows image files, given as paths, in a grid of square Glide thumbnails, and opens Share with
 * the tapped path. The constructor copies the paths into its own list, so removals here do not
 * change the caller's list. deleteTmpFile removes the file from disk, then its media store row,
 * then the list entry, and refreshes the grid. Tapping also finishes the MyCreation activity held
 * in its static field.
 */
package com.example.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import taldatro.lee.coverphotoeditorforfb.MyCreation;
import taldatro.lee.coverphotoeditorforfb.R;
import taldatro.lee.coverphotoeditorforfb.Share;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyCreationAlbumAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater inflater;
    ArrayList<String> data = new ArrayList<String>();
    int width = 0;
    int height;
    String id;
    String bucket;

    public MyCreationAlbumAdapter(Context c, ArrayList<String> imgList) {
        mContext = c;
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data.addAll(imgList);
        DisplayMetrics displayMetrics = mContext.getResources()
                .getDisplayMetrics();
        int screen_width = displayMetrics.widthPixels;
        // On a 1080 px screen width is 216, so getView makes each cell and thumbnail 182 by 182
        // px.
        width = screen_width / 5;

        height = screen_width / 8;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Changes only this adapter's copy; callers must call notifyDataSetChanged afterwards, as
     * deleteTmpFile does.
     */
    void remove(int pos) {
        data.remove(pos);
    }

    private class ViewHolder {
        public ImageView ivThumb;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.main_row_image_listadapter, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width - 34,
                    width - 34));
            holder = new ViewHolder();
            holder.ivThumb = (ImageView) convertView
                    .findViewById(R.id.ivImageThumb);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    width - 34, width - 34);
            holder.ivThumb.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Glide.get(mContext).setMemoryCategory(MemoryCategory.HIGH);
        // Loads from the file path, so a path that no longer exists leaves the thumbnail without
        // an image.
        Glide.with(mContext).load(new File(data.get(position)))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivThumb);

        // The listener is set again on every bind, so a recycled row opens the path of its current
        // position, captured as the final position.
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, Share.class);
                intent.putExtra("ImagePath", data.get(position));
                // The true flag makes Share show its delete button.
                intent.putExtra("check", true);
                mContext.startActivity(intent);
                // Transition and finish act on the MyCreation stored in its static field, closing
                // the grid once Share starts.
                MyCreation.creation.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                if (MyCreation.creation != null)
                    MyCreation.creation.finish();
            }
        });


        return convertView;
    }

    /**
     * Nothing changes in the list or grid when the file is already gone; a present file is
     * deleted, its media store row removed, and only then the entry is dropped so pos still names
     * it.
     */
    public void deleteTmpFile(int pos) {

        String app_name = mContext.getResources().getString(
                R.string.app_name);
        String filepath = data.get(pos);
        File f = new File(filepath);
        if (f.exists()) {
            f.delete();
            deleteFileFromMediaStore(mContext.getContentResolver(), f);
            remove(pos);
            notifyDataSetChanged();
        }
        Toast.makeText(mContext, "Delete Successfully..", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the media store row whose data column equals the file's path, trying the canonical
     * path first. If resolving the canonical path throws, the absolute path is used instead.
     */
    public static void deleteFileFromMediaStore(
            final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath});
        // Retry with the absolute path when the canonical one matched no row
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            // The retry runs only when the two paths differ, since the same query again would
            // match nothing.
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver
                        .delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                                new String[]{absolutePath});
            }
        }
    }

}

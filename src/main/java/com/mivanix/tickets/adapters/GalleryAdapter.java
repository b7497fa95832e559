/*
 * Supplies a Gallery's thumbnails from a list of image URLs: each position maps to one URL, and
 * its view is an ImageView into which Picasso loads that URL.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/** Thumbnails of the picture strip. */
public class GalleryAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> urls;

    public GalleryAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        // A recycled view is reused as it is; only new views get the 120 by 120 pixel size and the
        // centre crop.
        if (view == null) {
            view = new ImageView(context);
            view.setLayoutParams(new Gallery.LayoutParams(120, 120));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Picasso.with(context).load(urls.get(position)).into(view);
        return view;
    }
}

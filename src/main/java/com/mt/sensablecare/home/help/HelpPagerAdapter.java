/*
 * Supplies the help pager with one image page per resource id: each page is inflated on demand,
 * added to the pager and returned as its own key, so isViewFromObject compares views and
 * destroyItem removes that same view.
 */
package com.mt.sensablecare.home.help;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mt.sensablecare.R;

import java.util.ArrayList;

public class HelpPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Integer> imageIds;

    public HelpPagerAdapter(Context context, ArrayList<Integer> imageIds) {
        this.context = context;
        this.imageIds = imageIds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The page count follows the list passed in, which HelpActivity fills with eight images.
        return imageIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Passing false lets the layout take params from the container without attaching it; the
        // view is attached explicitly below.
        View view = inflater.inflate(R.layout.help_image_pager_item, collection, false);
        assert view != null;
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageResource(imageIds.get(position));
        // Returning the view itself as the page key is what lets isViewFromObject use a plain
        // equality check.
        collection.addView(view, 0);
        return view;
    }
}

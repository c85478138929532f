/*
 * Supplies a ViewPager with three image pages, each inflated from one child layout with a drawable
 * chosen by page position. instantiateItem adds the page view to the container and returns that
 * same view as the page key. isViewFromObject therefore compares the two by identity, and
 * destroyItem removes the key as a View.
 */
package co.briberix.pockets.adt;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import co.briberix.pockets.R;

public class PagerAdt extends PagerAdapter {
    LayoutInflater inflater;

    public PagerAdt(LayoutInflater inflater){
        this.inflater = inflater;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        view = inflater.inflate(R.layout.viewpager_childeview, null);
        ImageView img = (ImageView) view.findViewById(R.id.img_viewpager_childimage);
        // The drawable ID is the first image's ID plus position, so pages 0, 1 and 2 need
        // drawables with consecutive resource IDs.
        img.setImageResource(R.drawable.imgviewpager1+position);

        container.addView(view);
        return  view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("POSITION","Destroy Position::"+ position);
        // The object is the view that instantiateItem returned for this page, so it can be cast
        // and removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        //화면에 표시할 화면 수
        return 3;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }
}

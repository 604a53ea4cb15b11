/*
 * Builds a ViewPager's help pages from three parallel arrays, so page i shows titles[i], texts[i]
 * and the image resource images[i]. The pager reads getCount for the number of pages.
 * instantiateItem inflates a page, adds it to the container and returns that same view as the
 * page's key. destroyItem removes the view again, and isViewFromObject matches a view to its key
 * by identity.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.velvirel.statechangerplugin.R;

/**
 * One help page per title, with its text and picture.
 */
public class HelpPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] titles;
    private final String[] texts;
    private final int[] images;

    public HelpPagerAdapter(Context context, String[] titles, String[] texts, int[] images) {
        this.context = context;
        this.titles = titles;
        this.texts = texts;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The titles alone set the page count, so texts and images need at least as many entries
        // as titles for every position to load.
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the explicit addView below attaches the page
        // exactly once.
        View page = LayoutInflater.from(context).inflate(R.layout.help_page, container, false);
        ((TextView) page.findViewById(R.id.help_title)).setText(titles[position]);
        ((TextView) page.findViewById(R.id.help_text)).setText(texts[position]);
        ((ImageView) page.findViewById(R.id.help_image)).setImageResource(images[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

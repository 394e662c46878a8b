/*
 * Shows one property's photos full screen, with an info card for price, rooms and the lister
 * disclaimer. The property arrives through the static setProperty handoff, which onCreate copies
 * into curentProperty; if it was never set, only the empty layout appears. In portrait the photos
 * scroll in a vertical ListView, and in landscape they page in a ViewPager. Both views load images
 * through the shared AQuery, with a size and quality appended to each image URL. The shown index
 * is saved in onSaveInstanceState and restored into whichever view is built after a rotation.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;

public class PhotoShow extends AppActivity {
    /**
     * Bundle key written by onSaveInstanceState and read back by onCreate.
     */
    private static String PHOTO_POSITION = "PhotoView.position";
    /**
     * Static slot read once in onCreate and never cleared, so the same property is shown again
     * until setProperty replaces it.
     */
    private static Property tempProperty;
    protected Property curentProperty;
    protected PagerAdapter adapter;
    /**
     * Shared AQuery that recycle calls rebind to each row or page, so both adapters need it
     * created in onCreate before setupPhotos runs.
     */
    AQuery listAQ;
    private ViewPager viewPager = null;
    private ListView listViewPager = null;

    /**
     * Must be called before this activity starts, because onCreate takes whatever value is held at
     * that moment.
     */
    public static void setProperty(Property property) {
        tempProperty = property;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ProjectUtil.isAppKilled(this)) {
            // Has to come before setContentView, since Android rejects window features requested
            // after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // On a new instance the field is still null, so the static handoff value is taken.
            if (curentProperty == null)
                curentProperty = tempProperty;
            setContentView(R.layout.photo_show);
            int position = 0;
            if (curentProperty != null) {
                listAQ = new AQuery(this);
                viewPager = (ViewPager) findViewById(R.id.photos);
                listViewPager = (ListView) findViewById(R.id.photosList);
                // Position is 0 on a first launch; after a rotation or recreation it is the index
                // written by onSaveInstanceState.
                if (savedInstanceState != null) {
                    position = savedInstanceState.getInt(PHOTO_POSITION);
                }
                setupPhotos(position);
                setupInfoCard();
            }
        }
    }

    private void setupInfoCard() {

        TextView address = (TextView) findViewById(R.id.address);
        TextView priceBedsBaths = (TextView) findViewById(R.id.priceBedsBaths);
        int size = ProjectUtil.getPropertyIconSize() / 8;
        TextView lister = (TextView) findViewById(R.id.lister);
        lister.setTextColor(Color.WHITE);
        if (curentProperty != null) {
            address.setText(curentProperty.getAddress());
            DisplayAttributes d = curentProperty.getDisplayAttr();
            String price = curentProperty.getPrice();
            int index;
            // The price goes first, followed by ", ", only when it is non-empty. Trace: price
            // "$300,000", beds "3", full baths "2", half baths "1" and no sqft give "$300,000, 3
            // beds,2+ baths,", and the trailing comma is trimmed below.
            StringBuilder sb = new StringBuilder(price != null && price.length() > 0 ? price + ", " : "");


            if (d != null) {
                String b = d.getBeds();
                String ba = d.getFullbaths();
                String hba = d.getHalfbaths();
                String sq = d.getSqft();
                if (b != null) {
                    sb.append(b + " beds,");
                }
                if (ba != null) {
                    // The "+" after the full-bath count only marks that a half-bath value exists;
                    // its number is not shown.
                    sb.append(ba + (hba != null ? "+" : "") + " baths,");
                }
                if (sq != null) {
                    sb.append(sq + " sq.ft.");
                }
                int sbLength = sb.length();
                // Only a final comma is trimmed; text ending in the ", " after the price keeps it,
                // because its last character is a space.
                if (sbLength > 0 && sb.charAt(sbLength - 1) == ',')
                    sb.deleteCharAt(sb.length() - 1);

                // sbLength was taken before the trim, so the description fallback runs only when
                // there was no price and none of the beds, baths or sqft values.
                if (sbLength == 0) {
                    String multiUnits = curentProperty.getDescription();
                    if (multiUnits != null) {
                        // The description is cut before the first "Listing" and then before the
                        // first "MLS #", keeping only the text ahead of them.
                        index = multiUnits.indexOf("Listing");
                        if (index > -1) {
                            multiUnits = multiUnits.substring(0, index);
                        }
                        index = multiUnits.indexOf("MLS #");
                        if (index > -1) {
                            multiUnits = multiUnits.substring(0, index);
                        }
                    }
                    sb.append(multiUnits != null ? multiUnits : "");
                }
            }
            // When the display attributes are null, the card shows just the price prefix, or
            // nothing.
            priceBedsBaths.setText(sb.toString());

            // The lister row is hidden entirely unless the property asks for it; a missing
            // disclaimer clears the text and a missing logo collapses the image.
            if (curentProperty.isShowListerInBigPhoto()) {
                findViewById(R.id.listerLayout).setVisibility(View.VISIBLE);
                Bitmap bmp = curentProperty.getDisclaimerLogo();
                String text = curentProperty.getDisclaimer();
                ImageView brLogo = (ImageView) findViewById(R.id.brLogo);
                if (text != null)
                    lister.setText(text);
                else
                    lister.setText("");
                if (bmp != null) {
                    brLogo.setImageBitmap(bmp);
                    brLogo.setVisibility(View.VISIBLE);
                } else {
                    brLogo.setVisibility(View.GONE);
                }
            } else
                findViewById(R.id.listerLayout).setVisibility(View.GONE);
        }

    }

    private void setupPhotos(final int position) {

        // Both views exist in the layout; only the one matching the current orientation gets an
        // adapter, and the restored position is applied to it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ListPicGalleryAdapter listAdapter = new ListPicGalleryAdapter(this, curentProperty);
            listViewPager.setAdapter(listAdapter);
            listViewPager.setSelection(position);
        } else {
            adapter = new PicGalleryAdapter(this, curentProperty);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();


        // FLURRY_MILLIS is a 30-minute window for continuing the analytics session; the session
        // ends in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.setContinueSessionMillis(ProjectUtil.FLURRY_MILLIS);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under PHOTO_POSITION for onCreate to read back; the pager is used whenever it
        // was found, and nothing is written when no property was shown.
        if (viewPager != null)
            outState.putInt(PHOTO_POSITION, viewPager.getCurrentItem());
        else if (listViewPager != null)
            outState.putInt(PHOTO_POSITION, listViewPager.getFirstVisiblePosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Portrait adapter with one list row per image of the place, reusing rows through a ViewHolder
     * kept in the view tag.
     */
    private class ListPicGalleryAdapter extends BaseAdapter {
        private Activity _activity;
        private AbstractPlace ap;

        private ListPicGalleryAdapter(Activity activity, AbstractPlace ap) {
            this._activity = activity;
            this.ap = ap;
        }

        @Override
        public int getCount() {
            // Gives zero rows when no place was given.
            return ap != null ? ap.getImageCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AQuery aq = listAQ.recycle(convertView);
            ViewHolder holder;
            // check if the view already exists if so, no need to inflate and findViewById again!
            if (convertView == null) {
                // Inflate the item layout
                convertView = _activity.getLayoutInflater().inflate(R.layout.big_photo_gallery_item, null);
                holder = new ViewHolder();
                holder.listingPhoto = (ImageView) convertView.findViewById(R.id.listingPhoto);
                holder.progressBarView = (ProgressBar) convertView.findViewById(R.id.progressBarView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Load the photo through the AQuery object bound to the recycled view.

            final String baseURL = ap.getImageUrl(position);
            // Asks for DEVICE_WIDTH at quality 0.5. The AQuery flags skip the memory cache, keep
            // the file cache and downsample to DEVICE_WIDTH.
            StringBuilder url = new StringBuilder(baseURL);
            url.append("&width=").append(ProjectUtil.DEVICE_WIDTH);
            url.append("&quality=").append("0.5");
            aq.id(holder.listingPhoto).progress(holder.progressBarView).image(url.toString(), false, true, ProjectUtil.DEVICE_WIDTH, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView thumb, Bitmap bmp, AjaxStatus status) {
                    // Only an HTTP 200 replaces the image; any other status leaves the view as it
                    // was.
                    if (status.getCode() == 200) {
                        // Wrap-content height lets each row take the height of its scaled photo
                        // while it fills the width.
                        thumb.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        thumb.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        thumb.setImageBitmap(bmp);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView listingPhoto;
            ProgressBar progressBarView;
        }
    }

    /**
     * Landscape adapter in which each page is a freshly inflated view that also serves as its own
     * key object.
     */
    class PicGalleryAdapter extends PagerAdapter {

        private Activity _activity;
        private AbstractPlace ap;
        private LayoutInflater inflater;

        public PicGalleryAdapter(Activity activity, AbstractPlace ap) {
            this._activity = activity;
            this.ap = ap;
        }


        @Override
        public int getCount() {
            return ap != null ? ap.getImageCount() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.big_photo_gallery_item, container,
                    false);
            final String baseURL = ap.getImageUrl(position);
            StringBuilder url = new StringBuilder(baseURL);
            // Pages ask for a height of half the device width at quality 0.5, with both AQuery
            // caches off, and are still downsampled to DEVICE_WIDTH.
            url.append("&height=").append(ProjectUtil.DEVICE_WIDTH / 2);
            url.append("&quality=").append("0.5");

            // recycle binds the shared AQuery to this page, so the id lookups below resolve inside
            // it.
            final AQuery aq = listAQ.recycle(viewLayout);
            Log.i("Image Download", url.toString());
            aq.id(R.id.listingPhoto).progress(R.id.progressBarView).image(url.toString(), false, false, ProjectUtil.DEVICE_WIDTH, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView thumb, Bitmap bmp, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        // Unlike list rows, a page image fills the whole page in both directions.
                        thumb.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        thumb.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        thumb.setImageBitmap(bmp);
                    }
                }
            });
            // The view was inflated without attaching, so it is added here; destroyItem removes
            // the same object when the pager drops the page.
            container.addView(viewLayout);
            return viewLayout;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }
    }

}

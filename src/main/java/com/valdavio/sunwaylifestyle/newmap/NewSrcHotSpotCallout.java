/*
 * Builds a map callout in code: a white, grey-bordered bubble holding a red title strip, a
 * thumbnail loaded from the app's assets and two tappable button rows, with a layered triangular
 * pointer drawn beneath it. All views are created in the constructor, which also keeps the image
 * name, title and host activity in fields so the click handlers can use them later. Tapping the
 * thumbnail opens a dialog with a larger copy of the same asset. "Route" and "More Info" each swap
 * a new fragment into the host activity's container, pass the title under SELECTED_LOCATION_NAME
 * and switch the action bar to an up arrow. The tablet or phone branch is picked from the isTablet
 * boolean resource, both here and again in each click handler.
 */
package com.valdavio.sunwaylifestyle.newmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valdavio.sunwaylifestyle.Constants;
import com.valdavio.sunwaylifestyle.MainActivity;
import com.valdavio.sunwaylifestyle.MainTabletActivity;
import com.valdavio.sunwaylifestyle.MapInfoViewPagerFragment;
import com.valdavio.sunwaylifestyle.MapSearchViewPagerFragment;
import com.valdavio.sunwaylifestyle.MapSearchViewPagerTabletFragment;
import com.valdavio.sunwaylifestyle.R;

/**
 * A View that show the "Title" and the "Image". This view will be use to create an overlay view that shows
 * when a hotspot is clicked. It will populate the title and image based on the clicked Hotspot ID
 */
public class NewSrcHotSpotCallout extends RelativeLayout  {

    /**
     * mImage is the file name under the assets images folder, and is reused by the enlargement
     * dialog; titleName holds the same title that the button handlers read from the constructor
     * parameter.
     */
    String mImage, titleName;
    final ImageView image;
    Context mContext;
    Drawable d;
    /**
     * Held as a plain Activity and cast again to the tablet or phone activity class on every
     * button click.
     */
    Activity mainActivity;

//Shows the image enlarged in a popup dialog
    private View.OnClickListener imageOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds a fresh dialog on every tap, so each tap loads and scales the image again.
            final Dialog dialog = new Dialog(mContext);
            //Hide the dialog title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //set the contentView
            dialog.setContentView(R.layout.image_box);
            ImageView image = (ImageView) dialog.findViewById(R.id.img_dialog);
            //Sets the padding in pixels for all four edges.
            image.setPadding(50, 0, 50, 50);

            // The same asset path as the thumbnail, but with no size override here, so the bitmap
            // is scaled by hand once it loads.
            Glide.with(mContext).load(Uri.parse("file:///android_asset/images/" + mImage)).asBitmap().placeholder(R.drawable.placeholder)
                    .into(new BitmapImageViewTarget(image) {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    // Scale to a fixed width, keeping the aspect ratio
                    float aspectRatio = resource.getHeight() / (float) resource.getWidth();
                    int width = 1000;
                    int height = Math.round(width * aspectRatio);

                    // Passing false turns off filtering, so scaling uses the nearest pixels and is
                    // not smoothed.
                    Bitmap bitmap = Bitmap.createScaledBitmap(resource, width, height, false);

                    // Hands the scaled bitmap, not the original, to the target so that it is the
                    // one shown in the ImageView.
                    super.onResourceReady(bitmap, glideAnimation);

                }
            });

            Button dialogButton = (Button) dialog.findViewById(R.id.btn_close);
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    };



    /**
     * The activity must be a MainTabletActivity when isTablet is true and a MainActivity
     * otherwise, or these casts throw ClassCastException; title must be non-null, because the
     * Route handler calls equals on it.
     */
    public NewSrcHotSpotCallout(Context context, String imageId, String title, Activity activity, String buId) {
        super(context);
        if (getResources().getBoolean(R.bool.isTablet)) {
            mainActivity = (MainTabletActivity) activity;
        } else {
            mainActivity = (MainActivity) activity;
        }
        mContext = context;
        titleName = title;
        mImage = imageId;

//Main layout for bubble view-----------------------------------------------------------------------------------------------------
        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.HORIZONTAL);
        // Both gradient stops are the same opaque white, so the fill is plain white; the 2-pixel
        // stroke uses the same translucent grey as the outer nub.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
        drawable.setStroke(2, 0xE6888888);
        bubble.setBackgroundDrawable(drawable);
        // The nubs' BELOW rules point at this view by its id, so the id has to be set before those
        // rules are added.
        bubble.setId(1);
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        bubble.setPadding(10, 10, 10, 10);
        RelativeLayout.LayoutParams bubbleLayout =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(bubble, bubbleLayout);

        LinearLayout labels = new LinearLayout(context);
        labels.setGravity(Gravity.CENTER_VERTICAL);
        labels.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams labelLayout =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        bubble.addView(labels, labelLayout);

//Nub creates a small triangle below the view(indicates the direction where we click on the map)
        Nub nub = new Nub(context);
        RelativeLayout.LayoutParams nubLayout =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        nubLayout.addRule(RelativeLayout.BELOW, bubble.getId());
        nubLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(nub, nubLayout);

        Nub1 nub1 = new Nub1(context);
        RelativeLayout.LayoutParams nubLayout1 =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        nubLayout1.addRule(RelativeLayout.BELOW, bubble.getId());
        nubLayout1.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(nub1, nubLayout1);

//Show the title of the location/facility
        TextView titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        // holo_red_dark is a framework color, so it does not depend on the app's own color
        // resources.
        titleView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(12);
        titleView.setPadding(0, 5, 0, 5);
        titleView.setTypeface(Typeface.SANS_SERIF);
        titleView.setText(title);

        // The title has a fixed width of 350 pixels. The labels column wraps its content, so this
        // width sets how wide the image and the button rows below it come out, since those rows
        // match their parent.
        labels.addView(titleView, new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.WRAP_CONTENT));

//Show the image of the location/facility
        image = new ImageView(context);
        image.setPadding(0, 5, 0, 5);
        // override(500,250) makes Glide decode the thumbnail at that size instead of the asset's
        // full size; the placeholder drawable shows until loading finishes.
        Glide.with(context).load(Uri.parse("file:///android_asset/" + "images/" + imageId)).asBitmap()
                .override(500,250).placeholder(R.drawable.placeholder)
                .into(image);
        labels.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        image.setOnClickListener(imageOnClick);

//BTN
        LinearLayout btnLinearLayout = new LinearLayout(labels.getContext());
        // With a weight sum of 7, the icon's weight of 1 and the text's weight of 6 give the label
        // most of the row.
        btnLinearLayout.setWeightSum(7);
        btnLinearLayout.setPadding(0,5,0,5);

        ImageView icon = new ImageView(context);
        icon.setMinimumHeight(60);
        icon.setImageResource(R.drawable.ic_nav_drawer_map);
        icon.setBackgroundColor(getResources().getColor(R.color.icon_black));

        TextView textBtn = new TextView(context);
        textBtn.setBackgroundColor(getResources().getColor(R.color.btn_text_background));
        textBtn.setGravity(Gravity.CENTER);
        textBtn.setMinimumHeight(60);
        textBtn.setText("Route");
        textBtn.setTextSize(10);
        textBtn.setTextColor(getResources().getColor(R.color.btn_text_color));

        btnLinearLayout.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        btnLinearLayout.addView(textBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 6));

//Function of the "Route" button
        btnLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Fragment fragment;
                // The two tower titles are sent to the search screen under one shared name,
                // "Pyramid Tower Hotel"; every other title is passed through unchanged.
                if (title.equals("Pyramid Tower West") || title.equals("Pyramid Tower East")) {
                    bundle.putString("SELECTED_LOCATION_NAME", "Pyramid Tower Hotel");
                } else {
                    bundle.putString("SELECTED_LOCATION_NAME", title);
                }

                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                if (isTablet) {
                    fragment = new MapSearchViewPagerTabletFragment();
                    fragment.setArguments(bundle);
                    // The tag is the MAP_SEARCH_FRAGMENT constant written as a string, so the
                    // fragment can be found later by that tag.
                    String tag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
                    ((MainTabletActivity) mainActivity).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment,  tag).addToBackStack(null).commit();
                    ((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                    ((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
                } else {
                    fragment = new MapSearchViewPagerFragment();
                    fragment.setArguments(bundle);
                    String tag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
                    ((MainActivity) mainActivity).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment, tag).addToBackStack(null).commit();
                    ((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                    ((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
                }
            }
        });

        labels.addView(btnLinearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
//---------------------------------------------------------------------------------------------------------------------------------------------
//BTN2
        LinearLayout btnLinearLayout1 = new LinearLayout(labels.getContext());
        btnLinearLayout1.setWeightSum(7);
        btnLinearLayout1.setPadding(0, 5, 0, 5);

        ImageView icon1 = new ImageView(context);
        icon1.setMinimumHeight(60);
        icon1.setImageResource(R.drawable.ic_nav_drawer_info);
        icon1.setBackgroundColor(getResources().getColor(R.color.icon_black));

        TextView textBtn1 = new TextView(context);
        textBtn1.setMinimumHeight(60);
        textBtn1.setBackgroundColor(getResources().getColor(R.color.btn_text_background));
        textBtn1.setGravity(Gravity.CENTER);
        textBtn1.setText("More Info");
        textBtn1.setTextSize(10);
        textBtn1.setTextColor(getResources().getColor(R.color.btn_text_color));

        btnLinearLayout1.addView(icon1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        btnLinearLayout1.addView(textBtn1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 6));

//Function of the 'More Info' button
        btnLinearLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // This handler creates the same fragment type on tablets and phones; only the
                // activity cast is different.
                Fragment fragment = new MapInfoViewPagerFragment();
                bundle.putString("SELECTED_LOCATION_NAME", title);
                // FROM_MAIN_FRAGMENT tells the info fragment that it was opened from the map, as a
                // second argument next to the location name.
                bundle.putString("FROM_MAIN_FRAGMENT", "mapfragment");
                fragment.setArguments(bundle);
                String tag = Integer.toString(Constants.MAP_INFO_VIEWPAGER);

                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                // The transaction is the same as in the Route handler, except that it also sets
                // the fragment-close transition animation.
                if (isTablet) {
                    ((MainTabletActivity) mainActivity).getSupportFragmentManager()
                            .beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .replace(R.id.container, fragment, tag).addToBackStack(null).commit();
                    ((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                    ((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
                } else {
                    ((MainActivity) mainActivity).getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .replace(R.id.container, fragment, tag).addToBackStack(null).commit();
                    ((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                    ((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    ((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);

                }
            }
        });
        // Rows are added in this order: title, image, Route, More Info. That order sets their
        // top-to-bottom position in the vertical labels column.
        labels.addView(btnLinearLayout1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }


//Creates an upside-down triangle below the bubble
    private static class Nub extends View {
        /**
         * The fill color matches the bubble's stroke color, so this triangle reads as part of the
         * border.
         */
        private Paint paint = new Paint();
        private Path path = new Path();

        public Nub(Context context) {
            super(context);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xE6888888);
            paint.setAntiAlias(true);

            // A Path starts at the origin, so the three points (0,0), (80,0) and (40,30) form a
            // triangle pointing down, with its tip at the bottom center.
            path.lineTo(80, 0);
            path.lineTo(40, 30);
            path.close();
        }

        /**
         * Reports a fixed 80x30 size whatever the measure specs are, so the view is always exactly
         * the size of its path.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(80, 30);
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
            // The path is drawn first and View's own onDraw runs afterwards.
            super.onDraw(canvas);
        }
    }

//Creates a white triangle below the bubble
    private static class Nub1 extends View {
        /**
         * Opaque white, the same as the bubble's fill, so that together with the grey triangle
         * behind it the pointer looks like a continuation of the bubble.
         */
        private Paint paint = new Paint();
        private Path path = new Path();

        public Nub1(Context context) {
            super(context);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            paint.setAntiAlias(true);

            // The points (0,0), (72,0) and (36,27) scale the grey triangle by 0.9: 80 and 30 times
            // 0.9 give 72 and 27.
            path.lineTo(72, 0);
            path.lineTo(36, 27);
            path.close();
        }

        /**
         * A fixed 72x27 size, matching its path, in the same way as the larger triangle.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(72, 27);
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
            super.onDraw(canvas);
        }
    }


}

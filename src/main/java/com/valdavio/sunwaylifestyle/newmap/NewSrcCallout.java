/*
 * Builds a map callout: a white box with a grey border holding a red title strip and an asset
 * image loaded through Glide, with two stacked triangles below it that form the tail. Tapping the
 * image opens a dialog showing the same asset scaled to a width of 1000 pixels. The constructor
 * does all the layout, and the click listener reads the image name stored in mImage.
 */
package com.valdavio.sunwaylifestyle.newmap;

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
import com.valdavio.sunwaylifestyle.R;

public class NewSrcCallout extends RelativeLayout {

	/**
	 * mImage holds the asset file name under images/ that both the thumbnail and the dialog load.
	 */
	final ImageView image;
	Context mContext;
	String titleName, mImage;
	Drawable d;
	
    //私有类Nub - 指向点绘制对话气泡的尾巴。
	private static class Nub extends View {
		private Paint paint = new Paint();
		private Path path = new Path();
		public Nub(Context context) {
			super(context);
			paint.setStyle(Paint.Style.FILL);
			// A tail bg colour
			paint.setColor(0xE6888888);
			paint.setAntiAlias(true); 
			// The path starts at the origin: (0,0) to (80,0) to (40,30), a downward-pointing
			// triangle that fills the 80x30 measured size.
			path.lineTo(80, 0);
			path.lineTo(40, 30);
			path.close();
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A fixed size in pixels, ignoring the parent's measure specs.
			setMeasuredDimension(80, 30);
		}
		@Override
		public void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
			super.onDraw(canvas);
		}
	}

	// 私有类Nub-line1
	private static class Nub1 extends View {
		private Paint paint = new Paint();
		private Path path = new Path();

		public Nub1(Context context) {
			super(context);
			paint.setStyle(Paint.Style.FILL);
			// A tail bg colour
			paint.setColor(0xFFFFFFFF);
			paint.setAntiAlias(true); // set anti alias so it smooths

			path.lineTo(72, 0);
			path.lineTo(36, 27);
			path.close();

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(72, 27);
		}

		@Override
		public void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
			super.onDraw(canvas);
		}
	}

	public NewSrcCallout(Context context, String imageId, String title) {
		super(context);
		
		mContext = context;
		titleName = title;
		mImage = imageId;

		LinearLayout background = new LinearLayout(context);
		background.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0xFFFFFFFF, 0xFFFFFFFF });
		// A 2-pixel stroke in the tail's grey, so the box edge and the outer tail match.
		gd.setStroke(2, 0xE6888888);
		background.setBackgroundDrawable(gd);
		// The id lets both nubs use the BELOW rule against this box.
		background.setId(1);
		background.setGravity(Gravity.CENTER_VERTICAL);
		background.setPadding(10, 10, 10, 10);
		RelativeLayout.LayoutParams backgroundLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(background, backgroundLayout);

		LinearLayout labels = new LinearLayout(context);
		labels.setGravity(Gravity.CENTER_VERTICAL);
		labels.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams labelsLayout = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		background.addView(labels, labelsLayout);

		// Add a nub
		Nub nub = new Nub(context);
		RelativeLayout.LayoutParams nubLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nubLayout.addRule(RelativeLayout.BELOW, background.getId());
		nubLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(nub, nubLayout);

		// Add a bg nub
		Nub1 nub1 = new Nub1(context);
		RelativeLayout.LayoutParams nubLayout1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nubLayout1.addRule(RelativeLayout.BELOW, background.getId());
		nubLayout1.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(nub1, nubLayout1);

		TextView textView = new TextView(getContext());
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(getResources().getColor(
				android.R.color.holo_red_dark));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(12.0f);
		textView.setPadding(0, 5, 0, 5);
		textView.setTypeface(Typeface.SANS_SERIF);
		textView.setText(title);
		// The title strip is 350 pixels wide.
		LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(
				350, LinearLayout.LayoutParams.WRAP_CONTENT);
		labels.addView(textView, titleLayout);

		image = new ImageView(context);
		image.setPadding(0, 5, 0, 5); 
		// Glide decodes the asset at 500x250 and shows the placeholder drawable until it loads.
		Glide.with(context).load(Uri.parse("file:///android_asset/images/" + imageId)).asBitmap().override(500, 250)
        .placeholder(R.drawable.placeholder).into(image);
		LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labels.addView(image, imageLayout);
		image.setOnClickListener(imageOnClick);

	}

	/**
	 * The dialog is built anew on each tap and uses the constructor's context and image name.
	 */
	private OnClickListener imageOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.image_box);
			//image dialog
			ImageView image = (ImageView) dialog.findViewById(R.id.img_dialog);
			Glide.with(mContext).load(Uri.parse("file:///android_asset/images/" + mImage)).asBitmap()
	        .placeholder(R.drawable.placeholder).into(new BitmapImageViewTarget(image) {
	            @Override
	            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
	                    glideAnimation) {
	                // The width is fixed at 1000 and the height keeps the ratio: an 800x600 bitmap
	                // gives ratio 0.75 and a new height of 750.
	                int maxWidth = 1000; // fixed width of the resized image, height keeps the aspect ratio
	                float aspectRatio = (float) resource.getHeight() / (float) resource.getWidth();
	                int newHeight = Math.round(maxWidth * aspectRatio);

	                // The last argument false scales without bilinear filtering.
	                Bitmap resizedBitmap = Bitmap.createScaledBitmap(resource, maxWidth, newHeight, false);
	                super.onResourceReady(resizedBitmap, glideAnimation);
	            }
	        });
			
			//close button
			Button dialogButton = (Button) dialog.findViewById(R.id.btn_close);
	        dialogButton.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	            }
	        });
	        dialog.show();
		}

	};
}

/*
 * Static helpers for an Android UI that is built in code. setup reads the display metrics once
 * from an Activity and stores the screen size, density and derived font and margin sizes in public
 * static fields. The size getters, d2p, gh, getBaseFontSp and createSimpleButton read those fields
 * later, so setup must run first for them to return device-based values. Other methods build
 * layout parameters, spacer and centring layouts, image buttons with state drawables, text views
 * and alert dialogs, plus small conversions for colours, angles, dates, calendars and map values.
 * A static flag shared with dialog listeners lets createErrorAlertatFirst build only one dialog
 * until its OK button is pressed.
 */
package jp.lanrania.gnssview.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class Utils {
	/**
	 * These are the defaults used until setup runs. The density multiplier for dp-to-pixel
	 * conversion stays 1 unless setup reads a positive density.
	 */
	public static float g_DpScale = 1f;
	public static float g_ScaledDensity = 1f;
	public static int g_Dpi = DisplayMetrics.DENSITY_DEFAULT;
	/**
	 * These are in pixels. After setup the width holds the shorter screen side and the height the
	 * longer one, whatever the orientation.
	 */
	public static int g_ScreenWidth = 100;
	public static int g_ScreenHeight = 100;
	/**
	 * setup derives these font and margin sizes in pixels from the short screen side.
	 */
	public static float g_BaseFontSizePx = 20;
	public static float g_BaseFontWidthPx = 20;
	public static float g_BaseFontHeightPx = 40;
	public static float g_BaseMarginPx = 10;
	public static float g_DeviceDlgMarginPx = 10;

	public static void setup(Activity app) {
		DisplayMetrics mMetrics = new DisplayMetrics();
		app.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		// Each metric is copied only when it is positive, so a zero or negative reading keeps the
		// earlier value.
		if (mMetrics.density > 0f)
			g_DpScale = mMetrics.density;
		if (mMetrics.scaledDensity > 0f)
			g_ScaledDensity = mMetrics.scaledDensity;
		if (mMetrics.densityDpi > 0)
			g_Dpi = mMetrics.densityDpi;

		// Width and height are read crosswise, but the min and max below make that irrelevant: the
		// shorter side always becomes g_ScreenWidth. For example, a 1080x1920 display gives width
		// 1080 and height 1920 in either orientation.
		int scWidth = mMetrics.heightPixels;
		int scHeight = mMetrics.widthPixels;
		g_ScreenWidth = Math.min(scWidth, scHeight);
		g_ScreenHeight = Math.max(scWidth, scHeight);

		// Integer division truncates before the cast. A 1080 px short side gives a 27 px font, an
		// 18 px base margin and a 10 px dialog margin (1080/100 truncated).
		g_BaseFontSizePx = (float) (g_ScreenWidth / 40);
		// Width takes the font size here, then the next line sets height to twice that size, so 27
		// gives a height of 54.
		g_BaseFontHeightPx = g_BaseFontWidthPx = g_BaseFontSizePx;
		g_BaseFontHeightPx = g_BaseFontSizePx * 2f;
		g_BaseMarginPx = (float) (g_ScreenWidth / 60);
		g_DeviceDlgMarginPx = (float) (g_ScreenWidth / 100);
	}

	public static int d2p(float v) {
		// Rounds down after scaling, so 10 dp at density 2.75 gives 27 px. Negative inputs round
		// toward the more negative value.
		return (int) Math.floor(v * g_DpScale);
	}

	/**
	 * スクリーンの幅にパーセントを乗じた値を返します。
	 */
	public static int gh(float p) {
		// p is a fraction, not hundredths: p = 0.5 on a 1080 px short side gives 540.
		return (int) Math.floor(g_ScreenWidth * p);
	}

	public static int getScreenWidth() {
		return g_ScreenWidth;
	}

	public static int getScreenHeight() {
		return g_ScreenHeight;
	}

	public static float getBaseFontPx() {
		return g_BaseFontSizePx;
	}

	public static float getBaseFontWidthPx() {
		return g_BaseFontWidthPx;
	}

	public static float getBaseFontHeightPx() {
		return g_BaseFontHeightPx;
	}

	public static float getBaseFontSp() {
		// Divides by scaled density to turn the pixel font size into sp; for example, 27 px at 3.0
		// gives 9 sp.
		return g_BaseFontSizePx / g_ScaledDensity;
	}

	public static float getBaseMarginPx() {
		return g_BaseMarginPx;
	}

	public static float getDeviceDlgMarginPx() {
		return g_DeviceDlgMarginPx;
	}

	/*
	 * ピクセルをポイント（1/72インチ）に変換する。
	 */
	public static float convertPixelToPoint(float pxSize) {
		// Pixels divided by dots per inch give inches, and times 72 give points. For example, 27
		// px at 480 dpi is 4.05 pt.
		float d = pxSize / g_Dpi * 72f;
		return d;
	}

	/**
	 * RGB（1アイテム 8bit）でカラーを設定する。
	 */
	public static int colorFromRGB(int rgb) {
		// Reads the low 24 bits as 0xRRGGBB and ignores higher bits, so the result is always fully
		// opaque. For example, 0x336699 gives red 0x33, green 0x66 and blue 0x99.
		int blue = rgb & 255;
		int green = ((rgb & (255 << 8)) >> 8) & 255;
		int red = ((rgb & (255 << 16)) >> 16) & 255;
		return Color.rgb(red, green, blue);
	}

	public static void setVisible(View v, boolean b) {

		// false uses INVISIBLE, so the hidden view still takes its layout space, unlike GONE.
		if (b)
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.INVISIBLE);
	}

	/**
	 * Set when createErrorAlertatFirst builds a dialog, and cleared only by that dialog's OK
	 * listeners. It is one static value shared across all contexts.
	 */
	public static boolean bDialogOpen = false;

	/**
	 * Returns null while an earlier dialog from this method is pending, so callers must check
	 * before calling show. The flag is set at build time and stays set until an OK press.
	 */
	public static AlertDialog createErrorAlertatFirst(String msg, Context c,
			boolean boolExitOnOK) {
		if (!bDialogOpen) {
			bDialogOpen = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setMessage(msg);
			DialogInterface.OnClickListener dialoglistener;
			// With boolExitOnOK set, pressing OK clears the flag and then ends the whole process
			// through System.exit.
			if (boolExitOnOK) {
				dialoglistener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bDialogOpen = false;
						System.exit(0);
					}
				};
			} else {
				dialoglistener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bDialogOpen = false;
					}
				};
			}
			builder.setPositiveButton("OK", dialoglistener);
			// Back key and outside touches cannot dismiss the dialog, so the OK listener, which
			// resets the flag, is the only way out.
			builder.setCancelable(false);
			return builder.create();
		}
		return null;
	}

	/**
	 * Same dialog without the once-only flag; every call returns a new dialog.
	 */
	public static AlertDialog createErrorAlert(String msg, Context c,
			boolean boolExitOnOK) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(msg);
		DialogInterface.OnClickListener dialoglistener;
		if (boolExitOnOK) {
			dialoglistener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			};
		} else {
			// With a null listener the OK button is still shown, and pressing it just dismisses
			// the dialog.
			dialoglistener = null;
		}
		builder.setPositiveButton("OK", dialoglistener);
		builder.setCancelable(false);
		return builder.create();
	}

	public static View createSpacerView(Context c) {
		View v = new View(c);
		v.setBackgroundColor(Color.TRANSPARENT);
		return v;
	}

	public static LinearLayout.LayoutParams createSpacerLayputParam(
			boolean boolHorizontal) {
		return createSpacerLayputParamW(boolHorizontal, 1);
	}

	public static LinearLayout.LayoutParams createSpacerLayputParamW(
			boolean boolHorizontal, float weight) {
		// The dimension along the orientation is 0 so that the weight alone decides its share, and
		// the cross dimension fills the parent. For example, horizontal with weight 1 gives width
		// 0, height MATCH_PARENT.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				boolHorizontal ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
				boolHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : 0);
		lp.weight = weight;
		return lp;
	}

	/**
	 * Returns defaultVal for null, blank or non-numeric text and for values outside int range.
	 * Whitespace is trimmed first, so " 42 " gives 42.
	 */
	public static int convertStringToInt(String text, int defaultVal) {
		int val = defaultVal;
		if (text != null) {
			try {
				text = text.trim();
				val = Integer.parseInt(text);

			} catch (NumberFormatException ex) {

			}
		}
		return val;
	}

	//
	// ImageButton
	//
	public static ImageButton createImageButton(int normalImage, int disabledImage,
			int pressedImage, Context c) {
		return createImageButton(normalImage, disabledImage, pressedImage, c, 1);
	}

	/**
	 * A scale of 1 keeps the drawables as loaded; any other value resizes them through
	 * getResizeDrawable.
	 */
	public static ImageButton createImageButton(int normalImage, int disabledImage,
			int pressedImage, Context c, float scale) {
		ImageButton imgButton = new ImageButton(c);
		setImageButtonImage(normalImage, disabledImage, pressedImage, c,
				imgButton, scale);
		imgButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		imgButton.setPadding(0, 0, 0, 0);
		return imgButton;
	}

	public static void setImageButtonImage(int normalImage, int disabledImage,
			int pressedImage, Context c, ImageButton imgButton) {
		setImageButtonImage(normalImage, disabledImage, pressedImage, c,
				imgButton, 1f);
	}

	public static void setImageButtonImage(int normalImage, int disabledImage,
			int pressedImage, Context c, ImageButton imgButton, float scale) {
		Resources res = c.getResources();
		StateListDrawable states = new StateListDrawable();
		Drawable img;
		// A state list uses the first entry that matches. Pressed goes in before disabled, and the
		// empty catch-all set goes last; placed first it would match every state.
		img = getResizeDrawable(pressedImage, res, scale);
		states.addState(new int[] { android.R.attr.state_pressed }, img);
		img = getResizeDrawable(disabledImage, res, scale);
		// A negated attribute matches when that state is absent, here when the button is not
		// enabled.
		states.addState(new int[] { -android.R.attr.state_enabled }, img);
		img = getResizeDrawable(normalImage, res, scale);
		states.addState(new int[] {}, img);
		imgButton.setImageDrawable(states);
	}

	public static Drawable getResizeDrawable(int iImgId, Resources res,
			float scale) {
		Drawable img;
		img = res.getDrawable(iImgId);
		// Only scales other than 1 rescale. This path casts to BitmapDrawable, so the resource
		// must be a bitmap image. A 100x40 image at 1.5 becomes 150x60, with sizes truncated
		// toward zero and no filtering.
		if (scale != 1f) {
			Bitmap bmp = ((BitmapDrawable) img).getBitmap();
			bmp = Bitmap.createScaledBitmap(bmp, (int) ((float) bmp.getWidth() * scale),
					(int) ((float) bmp.getHeight() * scale), false);
			img = new BitmapDrawable(res, bmp);
		}
		return img;
	}

	public static void setSimpleImageButtonImage(int pressedImage, Context c,
			ImageButton imgButton) {
		Resources res = c.getResources();
		StateListDrawable states = new StateListDrawable();
		Drawable img;
		img = res.getDrawable(pressedImage);
		// The single drawable is the only, catch-all state, so the image looks the same when
		// pressed or disabled.
		states.addState(new int[0], img);
		imgButton.setImageDrawable(states);
	}

	public static LinearLayout crateCenterLayout(Context c, View v,
			boolean boolHorizontal, int width, int height) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		return crateCenterLayout(c, v, boolHorizontal, layoutParams);
	}

	public static LinearLayout crateCenterLayout(Context c, View v,
			boolean boolHorizontal, LinearLayout.LayoutParams layoutParams) {
		LinearLayout llView1 = new LinearLayout(c);
		llView1.setOrientation(boolHorizontal ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		llView1.setBackgroundColor(Color.TRANSPARENT);

		// The two spacers share the leftover space equally at weight 1, which centres v between
		// them. They always get width 0, height MATCH_PARENT params, whatever boolHorizontal is.
		llView1.addView(Utils.createSpacerView(c),
				Utils.createSpacerLayputParam(true));

		llView1.addView(v, layoutParams);

		llView1.addView(Utils.createSpacerView(c),
				Utils.createSpacerLayputParam(true));

		return llView1;
	}

	public static LinearLayout createLinearLayout(Context c, boolean boolHorizontal) {
		LinearLayout ll0 = new LinearLayout(c);
		ll0.setOrientation(boolHorizontal ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		ll0.setBackgroundColor(Color.TRANSPARENT);
		return ll0;
	}

	public static LinearLayout addLinearLayout(Context c, LinearLayout ll,
			boolean boolHorizontal, LinearLayout.LayoutParams lp) {
		// Creates a transparent child layout, attaches it to ll with lp, and returns the child so
		// callers can fill it.
		LinearLayout ll0b = createLinearLayout(c, boolHorizontal);
		ll.addView(ll0b, lp);
		return ll0b;
	}

	//
	// LayoutParams
	//

	public static LinearLayout.LayoutParams LLLP_FW() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_ZW(float w,
			int g) {
		// Zero width with a weight lets a horizontal LinearLayout split space by weight. g sets
		// the child's gravity within its cell.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.weight = w;
		p.gravity = g;
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_ZW(float w) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.weight = w;
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_ZZ(float w) {
		// Both sides are 0, so only the side along the parent's orientation gets a size from the
		// weight; the other side stays 0.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 0);
		p.weight = w;
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_WZ(float w) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		p.weight = w;
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_FZ(float w) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		p.weight = w;
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_NN(int width, int height) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_NW(int w) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return p;
	}

	public static RelativeLayout.LayoutParams RLLP_WW() {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_FF() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_WW() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_FN(int height) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		return p;
	}

	public static RelativeLayout.LayoutParams RLLP_FW() {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return p;
	}

	public static RelativeLayout.LayoutParams RLLP_FF() {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return p;
	}

	public static RelativeLayout.LayoutParams RLLP_NN(int width, int height) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
		return p;
	}

	public static RelativeLayout.LayoutParams RLLP_FN(int height) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_NF(int width) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_ZF(float weight) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT);
		p.weight = weight;
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_WF() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return p;
	}

	public static LinearLayout.LayoutParams LLLP_ZN(float weight,
			int h) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, h);
		p.weight = weight;
		return p;
	}

	public static ViewGroup.LayoutParams LLLP_NZ(int w,
			float weight) {
		// The declared return type is ViewGroup.LayoutParams, so callers need a cast to reach
		// weight or gravity.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, 0);
		p.weight = weight;
		return p;
	}

	public static FrameLayout.LayoutParams FLLP_WW() {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return p;
	}

	public static FrameLayout.LayoutParams FLLP_NN(int width, int height) {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
		return p;
	}

	public static FrameLayout.LayoutParams FLLP_FF() {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return p;
	}

	public static LinearLayout.LayoutParams setGravity(
			LinearLayout.LayoutParams p, int g) {
		// Changes and returns the same object, so the call can be chained inside addView.
		p.gravity = g;
		return p;
	}

	public static View createSizeWrapLayout(View v, Context c, int width,
			int height) {
		// The transparent RelativeLayout holds v at a fixed width and height, whatever params the
		// wrapper itself gets.
		RelativeLayout ll = new RelativeLayout(c);
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.addView(v, RLLP_NN(width, height));
		return ll;
	}

	/**
	 * @param type
	 *            SimpleDateFormatのパラメーター
	 */
	public static String convertDateToString(Date date, String type) {
		// Builds a new formatter on each call, using the default time zone and locale. A pattern
		// that SimpleDateFormat rejects throws IllegalArgumentException.
		SimpleDateFormat df = new SimpleDateFormat(type);
		return df.format(date);
	}

	/**
	 * アセットイメージを取得します。
	 */
	public static Bitmap loadImageFromAssets(Context context, String fileName) {
		// Returns null when the asset is missing or unreadable, or when decodeStream cannot decode
		// it. The stream is closed whenever it was opened.
		InputStream istr = null;
		Bitmap bitmap = null;
		try {
			AssetManager am = context.getResources().getAssets();
			istr = am.open(fileName);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
		} finally {
			if (istr != null) {
				try {
					istr.close();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}

	//
	// TextView
	//
	public static TextView createTextView(Context c, float textSize, int color,
			CharSequence text) {
		TextView textView = new TextView(c);
		// The size is in raw pixels, matching values from getBaseFontPx rather than sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(color);
		textView.setText(text);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setTypeface(Typeface.DEFAULT);
		return textView;
	}

	//
	// ソフトキーボード
	//

	/**
	 * ソフトキーボードを表示します。
	 * 
	 * @param v
	 *            フォーカスを持つview
	 */
	public static void showSoftKeyboard(Context c, View v) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService can return null; the call is then skipped silently.
		if (imm != null)
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * ソフトキーボードを隠します。
	 * 
	 * @param v
	 *            フォーカスを持つview
	 */
	public static void hideSoftKeyboard(Context c, View v) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static View backgroundView(Context c) {
		return new BackgroundView(c);
	}

	public static class BackgroundView extends View {
		public BackgroundView(Context context) {
			super(context);
		}

		/**
		 * Consumes every touch, so views beneath this one receive none.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// やる事なし(下へのイベント伝達を犠牲にする)
			return true;
		}
	}

	//
	// Margin
	//
	public static RelativeLayout.LayoutParams SM(
			RelativeLayout.LayoutParams lp, int l, int t, int r, int b) {
		lp.setMargins(l, t, r, b);
		return lp;
	}

	public static LinearLayout.LayoutParams SM(
			LinearLayout.LayoutParams lp, int l, int t, int r, int b) {
		lp.setMargins(l, t, r, b);
		return lp;
	}

	public static SpannableString createBoldSpannableText(String text) {
		SpannableString spannableString = new SpannableString(text);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		spannableString.setSpan(boldSpan, 0, spannableString.length(), 0);
		return spannableString;
	}

	public static View getListViewCell(ListView lv, int position) {
		int first = lv.getFirstVisiblePosition();
		View view = null;
		// Turns an adapter position into a child index: with first visible 10, position 12 gives
		// child 2. Positions scrolled off screen fall outside the child range and give null.
		int ix = position - first;
		if (ix >= 0 && ix < lv.getChildCount()) {
			view = lv.getChildAt(ix);
		}
		return view;
	}

	public static Button createSimpleButton(Context c, String label, float sizePx,
			int fc) {
		Button b = new Button(c);
		// sizePx is a multiplier of the base font size, not a pixel count: 1.5 with a 27 px base
		// gives 40.5 px.
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getBaseFontPx() * sizePx);
		b.setTextColor(fc);
		b.setText(label);
		b.setPadding(0, 0, 0, 0);
		return b;
	}

	/**
	 * ボタンのピクセルでのサイズを設定する。
	 */
	public static void setViewSize(Button button, float width, float height) {
		// Fractions are truncated to whole pixels.
		button.setWidth((int) width);
		button.setHeight((int) height);
	}

	public static void setViewSize(View v, int x, int y, int w, int h) {
		if (v != null) {
			// Places the view directly through layout(), so a later layout pass of the parent can
			// overwrite this position.
			v.layout(x, y, x + w, y + h);
		}
	}

	public static void moveViewToCenter(View v, int x, int y) {
		int w = v.getWidth();
		int h = v.getHeight();
		// Uses the current laid-out size, so before the first layout width and height are 0. For
		// example, a 100x40 view centred at (200,300) spans x 150 to 250 and y 280 to 320.
		setViewSize(v, x - w / 2, y - h / 2, w, h);
	}

	public static int getIntValueFromMap(Map<String, Object> map, String key,
			int defaultValue) {
		int value = defaultValue;
		Object o = map.get(key);
		// Any Number type is accepted and truncated by intValue, so 3.9 gives 3. Other types and
		// absent keys give defaultValue.
		if (o != null && o instanceof Number)
			value = ((Number) o).intValue();
		return value;
	}

	public static InputFilter[] createLengthInputFilter(int max) {
		return new InputFilter[] { new InputFilter.LengthFilter(max) };
	}

	public static Calendar createCalendarAt(int y, int m, int d) {
		Calendar cd = createCalendar();
		// m is one-based while Calendar months are zero-based, so m = 1 maps to January. The time
		// becomes midnight UTC, and milliseconds keep the value from creation because set does not
		// clear them.
		cd.set(y, m - 1, d, 0, 0, 0);
		return cd;
	}

	public static int getCurrentLocalYear() {
		// Uses the default time zone, unlike createCalendar, so near New Year the two can report
		// different years.
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR);
	}

	/**
	 * UTCのカレンダーを作成します。
	 */
	public static Calendar createCalendar() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return c;
	}

	/**
	 * 状態ごとに異なる画像ファイルをセットしたstateListDrawableを作成します。
	 */
	public static Drawable createStateDrawable(Context c, int normalImage, int pressedImage) {
		// The disabled state reuses the normal image.
		return createStateDrawable(c, normalImage, pressedImage, normalImage);
	}

	/**
	 * 状態ごとに異なる画像ファイルをセットしたstateListDrawableを作成します。
	 */
	public static Drawable createStateDrawable(Context c, int normalImage, int pressedImage,
			int disabledImage) {
		Resources res = c.getResources();
		StateListDrawable states = new StateListDrawable();
		Drawable img;
		img = res.getDrawable(pressedImage);
		states.addState(new int[] { android.R.attr.state_pressed }, img);
		img = res.getDrawable(disabledImage);
		states.addState(new int[] { -android.R.attr.state_enabled }, img);
		img = res.getDrawable(normalImage);
		states.addState(new int[] {}, img);
		return states;
	}

	/**
	 * 状態ごとに異なる色をセットしたColorStateListを作成します。
	 */
	public static ColorStateList createColorStateList(int nColor, int pColor,
			int dColor) {
		// States and colours pair by index: pressed gets pColor, disabled gets dColor, and the
		// empty set takes nColor for everything else. Each colour goes through colorFromRGB, so
		// all three are opaque.
		return new ColorStateList(
				new int[][] { { android.R.attr.state_pressed },
						{ -android.R.attr.state_enabled }, {} },
				new int[] { Utils.colorFromRGB(pColor), Utils.colorFromRGB(dColor),
						Utils.colorFromRGB(nColor), });
	}

	public static float toAngle(float rad) {
		// π radians is 180 degrees, so 1.5708 gives about 90.
		float ang = (float) (rad / Math.PI * 180.f);
		return ang;
	}

	public static float toRad(float angle) {
		float rad = (float) (angle / 180.f * Math.PI);
		return rad;
	}

	/**
	 * viewを親のviewグループから除去します。
	 */
	public static View removeFromParent(View view) {
		boolean removed = false;
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent != null) {
				if (parent instanceof ViewGroup) {
					ViewGroup parentGroup = (ViewGroup) parent;
					parentGroup.removeView(view);
					removed = true;
				}
			}
		}
		// Logs whether a removal happened, then returns the same view so it can be added elsewhere
		// at once. A null view logs "no parent" and returns null.
		Log.d("debug", removed ? "remove from parent" : "no parent");
		return view;
	}

	/**********************************************************************
	 * 
	 * 値の変化を監視するためのイベントリスナーです。
	 * 
	 * 
	 **********************************************************************/
	public interface InputValueChangeListener {
		public void onChangeValue(int selid, int value, boolean okCancel);
	}
}

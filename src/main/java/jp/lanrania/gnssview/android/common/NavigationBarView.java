/*
 * Draws a top bar with three children side by side: a left button, a title area and a right
 * button. The title area shows either a single-line text title or one custom view, never both,
 * because setting either one removes the other. Clicks on either button go to the hosting
 * MainActivity, which means the bar must be built with that activity as its context.
 */
package jp.lanrania.gnssview.android.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanrania.gnssview.android.MainActivity;

public class NavigationBarView extends LinearLayout {
	/**
	 * Holds the custom view currently in the title area, or null while the text title is showing.
	 */
	View m_objCustomTitleView;
	TextView m_objTitleTextView;
	Button m_objLeftButton;
	Button m_objRightButton;
	LinearLayout m_objTitleArea;
	
	public NavigationBarView(Context ctx) {
		super(ctx);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_SUB));
		
			m_objLeftButton = new Button(ctx);
			m_objLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickLeftButton();
				}
			});
			m_objLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getBaseFontPx() * 1.6f);
			m_objLeftButton.setTextColor(Utils.createColorStateList(Const.COLOR_FONT_HI, Const.COLOR_FONT_HI_PRESSED, Const.COLOR_FONT_HI_DISABLED));
			m_objLeftButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			m_objLeftButton.setText("");
			m_objLeftButton.setPadding(Utils.d2p(6.0f), 0, 0, 0);
			m_objLeftButton.setCompoundDrawablePadding(Utils.d2p(4.0f));
			m_objLeftButton.setBackgroundColor(Color.TRANSPARENT);
		addView(m_objLeftButton, Utils.LLLP_ZF(0.25f));
		
			m_objTitleArea = Utils.createLinearLayout(ctx, true);
			m_objTitleTextView = Utils.createTextView(ctx, Utils.getBaseFontPx() * 2, Utils.colorFromRGB(Const.COLOR_FONT_MAIN), "");
			m_objTitleTextView.setGravity(Gravity.CENTER);
			m_objTitleTextView.setPadding(0, 0, 0, 0);
			// One line, with an ellipsis at the end, so a long title can't grow the bar.
			m_objTitleTextView.setLines(1);
			m_objTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
			m_objTitleArea.addView(m_objTitleTextView, Utils.LLLP_FF());
		addView(m_objTitleArea, Utils.LLLP_ZF(0.7f));
		
			m_objRightButton = new Button(ctx);
			m_objRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickRightButton();
				}
			});
			m_objRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getBaseFontPx() * 1.6f);
			m_objRightButton.setTextColor(Utils.createColorStateList(Const.COLOR_FONT_HI, Const.COLOR_FONT_HI_PRESSED, Const.COLOR_FONT_HI_DISABLED));
			m_objRightButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			m_objRightButton.setText("");
			m_objRightButton.setPadding(0, 0, Utils.d2p(6.0f), 0);
			m_objRightButton.setCompoundDrawablePadding(Utils.d2p(4.0f));
			m_objRightButton.setBackgroundColor(Color.TRANSPARENT);
		addView(m_objRightButton, Utils.LLLP_ZF(0.25f));
	}
	
	/**
	 * Replaces any earlier custom view and hides the text title. The view must be non-null, since
	 * ViewGroup.addView rejects a null child.
	 */
	public void setCustomTitleView(View view) {
		if (m_objCustomTitleView != null) {
			m_objTitleArea.removeView(m_objCustomTitleView);
			m_objCustomTitleView = null;
		}
		m_objCustomTitleView = view;
		m_objTitleArea.addView(view, Utils.LLLP_FF());
		
		m_objTitleTextView.setVisibility(GONE);
	}
	
	public View getCustomTitleView() {
		return m_objCustomTitleView;
	}

	/**
	 * Drops any custom title view so that the text title shows again; a null title becomes an
	 * empty string.
	 */
	public void setTitleText(String title) {
		// カスタムビューが設定されている場合は削除する
		if (m_objCustomTitleView != null) {
			m_objTitleArea.removeView(m_objCustomTitleView);
			m_objCustomTitleView = null;
		}
		
		m_objTitleTextView.setText(title != null ? title : "");
		m_objTitleTextView.setVisibility(VISIBLE);
	}

	public void setLeftButtonTitle(String title, Drawable icon) {
		m_objLeftButton.setText(title != null ? title : "");
		// The icon is drawn left of the text; a null icon removes any earlier one.
		m_objLeftButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
	
	public void showLeftButton(boolean visible) {
		// INVISIBLE keeps the button's space, so the title area does not move when the button is
		// hidden.
		m_objLeftButton.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void enableLeftButton(boolean enable) {
		m_objLeftButton.setEnabled(enable);
	}

	public void setRightButtonTitle(String title, Drawable icon) {
		m_objRightButton.setText(title != null ? title : "");
		// The icon is drawn right of the text, mirroring the left button.
		m_objRightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
	}

	public void showRightButton(boolean visible) {
		m_objRightButton.setVisibility(visible ? VISIBLE : INVISIBLE);
	}
	public void enableRightButton(boolean enable) {
		m_objRightButton.setEnabled(enable);
	}

	/**
	 * Casts the view's context; a bar created with any other context throws ClassCastException on
	 * the first button click.
	 */
	protected MainActivity getMainActivity() {
		return (MainActivity) getContext();
	}
	private void onClickLeftButton() {
		getMainActivity().onTapNavigationBarLeftButton();
	}

	private void onClickRightButton() {
		getMainActivity().onTapNavigationBarRightButton();
	}
}

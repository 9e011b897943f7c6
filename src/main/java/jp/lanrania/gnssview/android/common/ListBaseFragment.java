/*
 * Builds list-style settings screens: a fragment that hosts one ListView, fed by an adapter from a
 * subclass, together with reusable row and group-header views. A ListItemView row shows a title,
 * two optional descriptions, an optional icon and accessory, and a bottom divider, all filled from
 * a bound StaticListItemData. The checkbox and radio variants mirror that data's selection state.
 * Row taps go to onSelectItemAt, and saving follows isCancelable: non-cancelable screens save in
 * onPause, while cancelable ones save only when the navigation bar's right button is tapped, just
 * before popping back.
 */
package jp.lanrania.gnssview.android.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nec.android.qzss.gnssview.R;

import jp.lanrania.gnssview.android.main.Container;

/**
 * Subclasses shape a screen by overriding getListAdapter, onSelectItemAt, isCancelable and onSave;
 * the base versions supply no adapter, ignore taps, are not cancelable and save nothing.
 */
public class ListBaseFragment extends BaseFragment {
	public static class ListItemView extends LinearLayout {
		
		TextView m_objTitleTextView;
		TextView m_objDescTextView;
		TextView m_objDesc2TextView;
		View m_objAccessaryView;
		View m_objIconView;
		/**
		 * Data bound by updateData. It is null until the first bind, and the description setters
		 * do nothing while it is null.
		 */
		Container.StaticListItemData m_refData;
		View m_objDivideView;
		
		public ListItemView(Context ctx) {
			this(ctx, null);
		}
		/**
		 * An accessaryView passed in takes the place of the createAccessaryView hook. Both hooks
		 * run inside this constructor, before any subclass constructor body or subclass field
		 * initializer has run.
		 */
		public ListItemView(Context ctx, View accessaryView) {
			super(ctx);
			
			float lMargin = Utils.getBaseMarginPx();
			float lFontHeight = Utils.getBaseFontHeightPx();
			
			setOrientation(HORIZONTAL);
			setBackgroundColor(Color.TRANSPARENT);
			
			LinearLayout objContentView = Utils.createLinearLayout(ctx, true);
			
			View objSpacer = Utils.createSpacerView(ctx);
			// The cast binds before the multiplication, so the margin is truncated first: a base
			// margin of 4.7px gives 4*3 = 12px, not 14px.
			objContentView.addView(objSpacer, Utils.LLLP_NF((int) lMargin * 3));
			
			LinearLayout objMainAreaHolder = Utils.createLinearLayout(ctx, false);
			LinearLayout objInnerView = Utils.createLinearLayout(ctx, true);
			
			m_objIconView = createIconView(ctx);
			if (m_objIconView != null) {
				LinearLayout.LayoutParams lp = Utils.LLLP_WW();
				lp.setMargins((int)(lMargin*1), 0, (int)(lMargin*1), 0);
				lp.gravity = Gravity.CENTER;
				objInnerView.addView(m_objIconView, lp);
			}
			
			LinearLayout objTextArea = Utils.createLinearLayout(ctx, false);
			objTextArea.addView(
				m_objTitleTextView = Utils.createTextView(ctx, Utils.getBaseFontPx() * 2, Utils.colorFromRGB(Const.COLOR_FONT_MAIN), ""),
				Utils.LLLP_FW());
			
			m_objDescTextView = Utils.createTextView(ctx, Utils.getBaseFontPx() * 1.6f, Utils.colorFromRGB(Const.COLOR_FONT_HI), "");
			// Up to 99 lines, so a long description wraps instead of being cut after one line.
			m_objDescTextView.setMaxLines(99);
			objTextArea.addView(
				m_objDescTextView,
				Utils.LLLP_FW());
			
			LinearLayout.LayoutParams textAreaLp = Utils.LLLP_ZW(1.0f);
			textAreaLp.setMargins((int)(lMargin * 1), (int)(lFontHeight * 1), (int)(lMargin * 0), (int)(lFontHeight * 1));
			objInnerView.addView(objTextArea, textAreaLp);

				// The hook is asked only when no view was passed in; a null from both leaves the
				// row without an accessory.
				if (accessaryView != null) {
					m_objAccessaryView = accessaryView;
				} else {
					m_objAccessaryView = createAccessaryView(ctx);
				}
				if (m_objAccessaryView != null) {
				LinearLayout.LayoutParams lp = Utils.LLLP_WW();
				lp.setMargins(0, 0, (int)(lMargin*1), 0);
				lp.gravity = Gravity.CENTER;
				objInnerView.addView(m_objAccessaryView, lp);
			}

				objMainAreaHolder.addView(objInnerView, Utils.LLLP_FW());

				m_objDesc2TextView = Utils.createTextView(ctx, Utils.getBaseFontPx() * 1.6f, Utils.colorFromRGB(Const.COLOR_FONT_HI), "");
				m_objDesc2TextView.setMaxLines(99);
				// The second description sits under the icon, text and accessory row, padded three
				// margins above and below.
				m_objDesc2TextView.setPadding((int) (lMargin * 1), (int) (lMargin * 3), (int) (lMargin * 1), (int) (lMargin * 3));
				objMainAreaHolder.addView(m_objDesc2TextView, Utils.RLLP_FW());

				// A 1px line at the bottom of every row. updateData toggles it, because the
				// ListView's own dividers are switched off.
				m_objDivideView = new View(ctx);
				m_objDivideView.setBackgroundColor(Utils.colorFromRGB(0xdbdbdb));
				objMainAreaHolder.addView(m_objDivideView, Utils.LLLP_FN(1));

			objContentView.addView(objMainAreaHolder, Utils.LLLP_ZW(1.0f));
				objContentView.addView(Utils.createSpacerView(ctx), Utils.LLLP_NF((int) lMargin * 3));

			addView(objContentView, Utils.LLLP_FF());
		}
		
		public void setTitleTextColor(int color) {
			m_objTitleTextView.setTextColor(color);
		}

		public void setDescTextColor(int color) {
			m_objDescTextView.setTextColor(color);
		}

		/**
		 * Stores the text in the bound data object, not just the view, and then redraws both
		 * descriptions from that object. The call is ignored when nothing is bound.
		 */
		public void setDescText(String s) {
			if (m_refData != null) {
				m_refData.setDescription(s);
				updateDescText();
			}
		}
		public void setDesc2TextColor(int color) {
			m_objDesc2TextView.setTextColor(color);
		}

		public void setDesc2Text(String s) {
			if (m_refData != null) {
				m_refData.setDescription2(s);
				updateDescText();
			}
		}

		/**
		 * Binds the row to data, so recycled rows show whatever was bound last. INVISIBLE, not
		 * GONE, keeps the divider's 1px, so a last row with a hidden divider keeps the same height
		 * as the others.
		 */
		public void updateData(Container.StaticListItemData data, boolean hideLastItemDivider) {
			m_refData = data;
			m_objTitleTextView.setText(data.title());
			updateDescText();
			m_objDivideView.setVisibility(hideLastItemDivider ? INVISIBLE : VISIBLE);
		}
		
		/**
		 * Requires m_refData to be non-null, so it may run only after updateData. A null text sets
		 * the view to GONE so that no empty line takes space; otherwise the view is shown.
		 */
		public void updateDescText() {
			String descText = m_refData.descriptionText();
			if (descText != null) {
				m_objDescTextView.setText(descText);
				m_objDescTextView.setVisibility(VISIBLE);
			} else {
				m_objDescTextView.setText("");
				m_objDescTextView.setVisibility(GONE);
			}

			String desc2Text = m_refData.description2Text();
			if (desc2Text != null) {
				m_objDesc2TextView.setText(desc2Text);
				m_objDesc2TextView.setVisibility(VISIBLE);
			} else {
				m_objDesc2TextView.setText("");
				m_objDesc2TextView.setVisibility(GONE);
			}
		}
		
		/**
		 * The base row has no accessory and no icon. Subclasses override these hooks, keeping in
		 * mind that they run during super construction.
		 */
		protected View createAccessaryView(Context ctx) {
			return null;
		}
		protected View createIconView(Context ctx) {
			return null;
		}
		
		public View getAccessaryView() {
			return m_objAccessaryView;
		}

		public View getIconView() {
			return m_objIconView;
		}

		/**
		 * An empty hook; the selection variants override it to refresh their checked state without
		 * rebinding.
		 */
		public void updateDisplay() {
		}
	}
	
	public static class CheckBoxListItemView extends ListItemView {
		/**
		 * This field has no initializer on purpose. It is assigned from createAccessaryView during
		 * the super constructor, and an initializer would run afterwards and reset it to null.
		 */
		protected CheckBox m_objCheckBox;
		public CheckBoxListItemView(Context ctx) {
			super(ctx);
		}
		@Override
		protected View createAccessaryView(Context ctx) {
			// The null guard returns the same CheckBox if the hook is called again.
			if (m_objCheckBox == null) {
				m_objCheckBox = new CheckBox(ctx);
				// The CheckBox is neither focusable nor clickable, so taps reach the ListView's
				// item click listener. The check mark only reflects isSelected of the bound data.
				m_objCheckBox.setFocusable(false);
				m_objCheckBox.setClickable(false);
			}
			return m_objCheckBox;
		}
		@Override
		public void updateData(Container.StaticListItemData data, boolean hideLastItemDivider) {
			super.updateData(data, hideLastItemDivider);
			m_objCheckBox.setChecked(m_refData.isSelected());
		}
		@Override
		public void updateDisplay() {
			super.updateDisplay();
			// Refreshes the check mark from the data, for use after selection changes while the
			// row stays bound to the same item.
			m_objCheckBox.setChecked(m_refData.isSelected());
		}
	}

	public static class RadioButtonListItemView extends ListItemView {
		/**
		 * Assigned during the super constructor, like the checkbox field above, so it must also
		 * stay without an initializer.
		 */
		protected RadioButton m_objRadioButton;
		public RadioButtonListItemView(Context ctx) {
			super(ctx);
		}
		@Override
		protected View createAccessaryView(Context ctx) {
			if (m_objRadioButton == null) {
				m_objRadioButton = new RadioButton(ctx);
				m_objRadioButton.setFocusable(false);
				m_objRadioButton.setClickable(false);
			}
			return m_objRadioButton;
		}
		@Override
		public void updateData(Container.StaticListItemData data, boolean hideLastItemDivider) {
			super.updateData(data, hideLastItemDivider);
			m_objRadioButton.setChecked(m_refData.isSelected());
		}
		@Override
		public void updateDisplay() {
			super.updateDisplay();
			m_objRadioButton.setChecked(m_refData.isSelected());
		}
	}

	/**
	 * A bold section title with a holder on the right for accessories, and a white rule under the
	 * title.
	 */
	public static class GroupHeaderListItemView extends LinearLayout {
		protected static final float FONT_SCALE = 1.6f;
		LinearLayout m_objAccessaryViewHolder;
		TextView m_objTitleTextView;
		String m_strTitle;
		public GroupHeaderListItemView(Context ctx) {
			super(ctx);
			
			float lMargin = Utils.getBaseMarginPx();
			
			setOrientation(HORIZONTAL);
			setBackgroundColor(Color.TRANSPARENT);
			
			LinearLayout objContentView = Utils.createLinearLayout(ctx, true);
			
			View objSpacer = Utils.createSpacerView(ctx);
			objContentView.addView(objSpacer, Utils.LLLP_NF((int) lMargin * 3));
			
			LinearLayout objMainAreaHolder = Utils.createLinearLayout(ctx, false);
			LinearLayout objInnerView = Utils.createLinearLayout(ctx, true);
			
			TextView textView = Utils.createTextView(ctx, Utils.getBaseFontPx() * FONT_SCALE, Utils.colorFromRGB(Const.COLOR_FONT_MAIN), "");
			m_objTitleTextView = textView;
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			LinearLayout.LayoutParams textAreaLp = Utils.LLLP_ZW(1.0f);
			textAreaLp.setMargins((int)( lMargin * 1), (int)( lMargin * 4), (int)(lMargin * 0), (int)( lMargin * 1));
			objInnerView.addView(textView, textAreaLp);
			
			m_objAccessaryViewHolder = Utils.createLinearLayout(ctx, false);
			LinearLayout.LayoutParams lp = Utils.LLLP_WW();
			lp.setMargins(0, 0, (int)(lMargin*0), 0);
			lp.gravity = Gravity.CENTER;
			objInnerView.addView(m_objAccessaryViewHolder, lp);
			
			objMainAreaHolder.addView(objInnerView, Utils.LLLP_FW());
			
			View objDivide = new View(ctx);
			objDivide.setBackgroundColor(Utils.colorFromRGB(0xffffff));
			// The rule is one twelfth of the base font height, truncated: a 36px font height gives
			// 3px, and any height under 12px gives 0px.
			objMainAreaHolder.addView(objDivide, Utils.LLLP_FN( (int)(Utils.getBaseFontHeightPx()/12.f)) );
			
			objContentView.addView(objMainAreaHolder, Utils.LLLP_ZW(1.0f));
			objContentView.addView(Utils.createSpacerView(ctx), Utils.LLLP_NF((int) lMargin * 3));

			addView(objContentView, Utils.LLLP_FF());
		}
		
		/**
		 * A null title sets the text size to 0px, so the title text takes no height, though its
		 * margins still apply.
		 */
		public void update(String title) {
			m_objTitleTextView.setText(title);
			m_objTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, title != null ? Utils.getBaseFontPx() * FONT_SCALE : 0.f);
		}
	}
	
	public static class GroupHeaderWithButtonListItemView extends GroupHeaderListItemView {
		Button m_objButton;

		public GroupHeaderWithButtonListItemView(Context ctx) {
			super(ctx);
			
			float lMargin = Utils.getBaseMarginPx();
			
			// The button goes into the header's accessory holder; update fills in its text and
			// listener later.
			m_objButton = Utils.createSimpleButton(ctx, "", 1.2f, Utils.colorFromRGB(Const.COLOR_FONT_HI));
			
			// スタイル適用
			m_objButton.setTextColor(Utils.createColorStateList(Const.COLOR_FONT_HI, Const.COLOR_FONT_HI_PRESSED, Const.COLOR_FONT_HI_DISABLED));
			m_objButton.setBackgroundDrawable(Utils.createStateDrawable(ctx, R.drawable .small_button_background_off, R.drawable .small_button_background_on));

			m_objButton.setPadding((int)(lMargin * 3), 0, (int)(lMargin * 3), 0);
			
			m_objAccessaryViewHolder.addView(m_objButton, Utils.LLLP_WW());
		}
		
		/**
		 * A null buttonText hides the button with GONE, so the header looks like a plain group
		 * header. The listener is replaced on every call.
		 */
		public void update(String title, String buttonText, View.OnClickListener listener) {
			super.update(title);
			m_objButton.setText(buttonText);
			m_objButton.setOnClickListener(listener);
			m_objButton.setVisibility(buttonText != null ? VISIBLE : GONE);
		}
	}

	/**
	 * Keeps the context so that subclasses can build row views in getView.
	 */
	public static abstract class ListBaseAdapter extends BaseAdapter {
		protected Context m_objCtx;
		public ListBaseAdapter(Context ctx) {
			m_objCtx = ctx;
		}
	}
	
	protected ListView m_objListView;
	protected View m_objRootView;
	
	@Override
	public String getNavigationBarRightButtonTitle() {
		// Gives an empty title when cancelable and null otherwise; the two cases differ only by
		// the null check of whoever reads this value.
		return isCancelable() ? "" : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		FragmentActivity activity = getActivity();
		LinearLayout objLayout =  Utils.createLinearLayout(activity, false);
		objLayout.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_MAIN));
		

			ListView listView = new ListView(activity);
			m_objListView = listView;
			listView.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_MAIN));
			// The rows draw their own dividers, so the ListView's dividers are removed.
			listView.setDividerHeight(0);
			listView.setScrollingCacheEnabled(false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Forwards the tap along with m_objListView, so subclasses can reach the list
					// without keeping it themselves.
					onSelectItemAt(m_objListView, v, position);
				}
			});
		ListBaseAdapter objListAdapter = getListAdapter(activity);
		// The adapter is set only when the subclass supplies one; otherwise the list stays empty.
		if (objListAdapter != null) listView.setAdapter(objListAdapter);
			
		objLayout.addView(listView, Utils.LLLP_FF());
		
		m_objRootView = objLayout;
		
		return objLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the root layout from its parent once the fragment's view is torn down.
		Utils.removeFromParent(m_objRootView);
	}
	
	protected ListBaseAdapter getListAdapter(Context ctx) {
		return null;
	}

	protected boolean isCancelable() {
		return false;
	}
	protected void onSave() {
	}
	protected void onSelectItemAt(ListView listView, View v, int position) {
	}

	/**
	 * Changes the description of the cell at index through its bound data. Nothing happens when
	 * the lookup gives null or a view that is not a ListItemView.
	 */
	protected void updateCellDescText(int index, String descText) {
		View listItemView = Utils.getListViewCell(m_objListView, index);
		if (listItemView != null && listItemView instanceof ListItemView) {
			((ListItemView) listItemView).setDescText(descText);
		}
	}
	protected void updateCellDesc2Text(int index, String descText) {
		View listItemView = Utils.getListViewCell(m_objListView, index);
		if (listItemView != null && listItemView instanceof ListItemView) {
			((ListItemView) listItemView).setDesc2Text(descText);
		}
	}
	protected void updateCellDesc2Color(int index, int descTextColor) {
		View listItemView = Utils.getListViewCell(m_objListView, index);
		if (listItemView != null && listItemView instanceof ListItemView) {
			((ListItemView) listItemView).setDesc2TextColor(descTextColor);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Non-cancelable screens save whenever they pause, so edits are kept however the user
		// leaves.
		if (isCancelable() == false) {
			// pauseした時点で固定のデータを保存する
			onSave();
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public void onTapNavigationBarRightButton() {
		// Cancelable screens save only here, so leaving by any other way never calls onSave. The
		// screen pops back whether or not it saved.
		if (isCancelable()) {
			// cancelableの場合、タップ時点で値を保存する
			onSave();
		}
		getMainActivity().popBackView();
	}
}

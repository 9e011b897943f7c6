/*
 * Shows a single-choice list screen for one of the MODE_BC_* lists, picked by a mode argument.
 * onCreateView reads the mode, the preselected IDs and an option number from the fragment
 * arguments. It builds a StaticListDataContainer through DataSupport and hands it to a lazily
 * created adapter. The adapter maps list rows to container items, adding a header row when the
 * container has a description, and each tap updates the container's selection and redraws rows.
 * onSave passes the container to the target fragment if that fragment implements the save
 * callback.
 */
package jp.lanrania.gnssview.android.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nec.android.qzss.gnssview.R;

import java.util.ArrayList;

import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.DataSupport;
import jp.lanrania.gnssview.android.common.ListBaseFragment;
import jp.lanrania.gnssview.android.common.Utils;

public class SelectItemListFragment extends ListBaseFragment
{
    /**
     * Argument keys read in onCreateView; the selected-ID list must be present, because
     * createListDataContainer calls size() on it.
     */
    public static final String MODE_KEY = "list_mode";
    public static final String SELECTED_ID_SET_KEY = "selected_id_set";
    public static final String OPTION_INT_KEY = "option_int";

    /**
     * Mode values, also stored as the container's tag; any other mode yields an empty, untitled
     * container.
     */
    public static final int MODE_BC_REGION = 5;
    public static final int MODE_BC_CITY = 6;
    public static final int MODE_BC_TIME_ZONE = 7;
    public static final int MODE_BC_MASK_ANGLE = 8;

    protected int m_iMode = 0;
    protected Container.ListDataContainer m_objContainer;
    protected SelectItemListAdapter m_objListAdapter;

    @Override
    public String getTitle()
    {
        return m_objContainer != null ? m_objContainer.getTitle() : "";
    }

    @Override
    public Drawable getNavigationBarLeftButtonIcon() {
        return Utils.createStateDrawable(getMainActivity(),
                R.drawable.navibar_back_icon_off, R.drawable.navibar_back_icon_on);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is cached, so the arguments are read and the container built only on the
        // first call; getArguments must not be null here.
        if(m_objRootView != null) return m_objRootView;
        m_iMode = getArguments().getInt(MODE_KEY);
        ArrayList<Integer> selectedIDSet = getArguments().getIntegerArrayList(SELECTED_ID_SET_KEY);
        int iOption = getArguments().getInt(OPTION_INT_KEY);
        // The container is built before super.onCreateView, so it already exists if the base class
        // asks for the list adapter during that call.
        m_objContainer = createListDataContainer(m_iMode, selectedIDSet, iOption);
        m_objRootView = super.onCreateView(inflater, container, savedInstanceState);
        return m_objRootView;
    }

    protected Container.ListDataContainer createListDataContainer(int iMode, ArrayList<Integer> selectedIDSetList, int iOption)
    {
        Container.StaticListDataContainer container = new Container.StaticListDataContainer();
        container.setTag(iMode);

        DataSupport.convertSelectedIdArrayToSet(selectedIDSetList);
        // Only the first ID in the list is used; an empty list falls back to
        // Const.NONE_SELECTED_ID.
        int iSelectedID = selectedIDSetList.size() > 0 ? selectedIDSetList.get(0) : Const.NONE_SELECTED_ID;

        DataSupport support = DataSupport.get();
        // Every mode is single choice. Only region and city get a default value, so hasDefaultID
        // is false for time zone and mask angle. Only city passes iOption to its fill call.
        switch (iMode)
        {
        case MODE_BC_REGION:
            container.setMultiple(false);
            container.setTitle("Region");
            support.fillBcRegionToContainer(container, iSelectedID);
            container.setDefaultValue(Integer.valueOf(Const.BC_REGION_NONE));
            break;
        case MODE_BC_CITY:
            container.setMultiple(false);
            container.setTitle("City");
            support.fillBcCityToContainer(container, iOption, iSelectedID);
            container.setDefaultValue(Integer.valueOf(Const.BC_CITY_NONE));
            break;
        case MODE_BC_TIME_ZONE:
            container.setMultiple(false);
            container.setTitle("Time Zone");
            support.fillBcTimeZoneToContainer(container, iSelectedID);
            break;
        case MODE_BC_MASK_ANGLE:
            container.setMultiple(false);
            container.setTitle("Mask Angle");
            support.fillBcMaskAngleToContainer(container, iSelectedID);
            break;
        }

        return container;
    }

    @Override
    protected void onSelectItemAt(ListView lvw, View view, int iItemIndex)
    {
        // m_objListAdapter is null until getListAdapter has run, so taps before that would throw.
        m_objListAdapter.onSelectItemAt(lvw, view, iItemIndex);
    }

    @Override
    protected ListBaseAdapter getListAdapter(Context context)
    {
        // Created once and reused, so the adapter always shows the container built in
        // onCreateView.
        if(m_objListAdapter == null)
        {
            m_objListAdapter = new SelectItemListAdapter(context, m_objContainer);
        }
        return m_objListAdapter;
    }

    @Override
    public void onSave()
    {
        // The base save logic runs first; a missing or non-delegate target fragment receives
        // nothing.
        super.onSave();

        Fragment   frg = getTargetFragment();
        if(frg != null && frg instanceof Container.DataContainerDelegate)
        {
            Container.DataContainerDelegate delegate = (Container.DataContainerDelegate)frg;
            delegate.onSaveContainer(m_objContainer);
        }
    }

    @Override
    public String getNavigationBarLeftButtonTitle()
    {
        return "Back";
    }

    /**
     * Maps ListView positions to container items. With a description, position 0 is the header and
     * position n is item n-1; without one, positions map directly.
     */
    protected static class SelectItemListAdapter extends ListBaseAdapter
    {
        protected Container.ListDataContainer m_objContainer = null;

        public SelectItemListAdapter(Context context, Container.ListDataContainer container)
        {
            super(context);

            m_objContainer = container;
        }

        public int getCount()
        {
            // Example: 5 items plus a description give 6 rows.
            return m_objContainer.itemCount() + (m_objContainer.hasDescription() ? 1 : 0);
        }

        public Object getItem(int position) {
            if(m_objContainer.hasDescription())
            {
                if(position == 0)
                {
                    return null;
                }
                return m_objContainer.itemAt(position-1);
            }
            return m_objContainer.itemAt(position);
        }

        public long 	getItemId(int position) {
            Object item = getItem(position);
            // The header (a null item) gets -1, as does any item whose own ID is negative.
            if(item != null && item instanceof Container.ListItemData)
            {
                return ((Container.ListItemData)item).ID();
            }
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows with a negative ID, the header included, are disabled and cannot be tapped.
            return getItemId(position) >= 0;
        }

        @Override
        public int getViewTypeCount() { return m_objContainer.hasDescription() ? 2 : 1; }

        @Override
        public int getItemViewType(int position) {
            if(m_objContainer.hasDescription() && position == 0)
            {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(m_objContainer.hasDescription() && position == 0)
            {
                DescriptionListItemView descView;
                // A recycled view is reused only when it has the right class; otherwise a new one
                // is made.
                if (convertView == null || !(convertView instanceof DescriptionListItemView))
                {
                    descView =new DescriptionListItemView(m_objCtx);
                }
                else
                {
                    descView = (DescriptionListItemView)convertView;
                }
                descView.update(m_objContainer.getDescription());
                return descView;
            }

            ListItemView lastView;
            // Checkbox rows are used for multiple choice and radio rows for single choice,
            // following the container's flag.
            if(m_objContainer.isMultiple())
            {
                if (convertView == null || !(convertView instanceof CheckBoxListItemView))
                {
                    lastView =new CheckBoxListItemView(m_objCtx);
                }
                else
                {
                    lastView = (CheckBoxListItemView)convertView;
                }
            }
            else
            {
                if (convertView == null || !(convertView instanceof RadioButtonListItemView))
                {
                    lastView =new RadioButtonListItemView(m_objCtx);
                }
                else
                {
                    lastView = (RadioButtonListItemView)convertView;
                }
            }
            // Items must be StaticListItemData or this cast throws. The second argument marks the
            // last row; with 6 rows, position 5 gets true.
            Container.StaticListItemData itemData = (Container.StaticListItemData)getItem(position);
            lastView.updateData(itemData, position+1 == getCount());
            lastView.setDescTextColor(Utils.colorFromRGB(Const.COLOR_FONT_SUB));
            return lastView;
        }

        protected void onSelectItemAt(ListView lvw, View view, int iItemIndex)
        {
            // Header taps are ignored. index is shifted to the container position, while getItem
            // still takes the raw row because getItem does its own shift.
            if(m_objContainer.hasDescription() && iItemIndex == 0) return;
            int index = iItemIndex;
            if(m_objContainer.hasDescription())
            {
                index--;
            }
            Container.StaticListItemData itemData = (Container.StaticListItemData)getItem(iItemIndex);
            // Multiple choice toggles the tapped item and redraws only that item's view.
            if(m_objContainer.isMultiple())
            {
                m_objContainer.selectItem(index, !itemData.isSelected());
                if(view != null && view instanceof ListItemView)
                {
                    ListItemView lastView = (ListItemView)view;
                    lastView.updateDisplay();
                }
            }
            else
            {
                // Single choice clears every other item, so each visible row is redrawn to drop
                // the old mark; off-screen rows pick up the new state when getView draws them.
                m_objContainer.selectItem(index, true);

                int first = lvw.getFirstVisiblePosition();
                int last = lvw.getLastVisiblePosition();

                int pos;
                for (pos = first; pos <= last; ++pos) {
                    View v = Utils.getListViewCell(lvw, pos);
                    if(v != null && v instanceof ListItemView)
                    {
                        ListItemView lastView = (ListItemView)v;
                        lastView.updateDisplay();
                    }
                }
            }
        }
    }

    /**
     * Header row that shows the container's description in bold, with a spacer on each side and a
     * divider view below the text.
     */
    public static class DescriptionListItemView extends LinearLayout
    {
        TextView m_objTitleTextView;
        String  m_strTitle;
        protected static final float FONT_SCALE = 1.6f;

        public DescriptionListItemView(Context context)
        {
            super(context);

            this.setOrientation(HORIZONTAL);
            setBackgroundColor(Color.TRANSPARENT);
            float fBaseMargin = Utils.getBaseMarginPx();

            {
                LinearLayout rowLayout = Utils.createLinearLayout(context, true);
                // The base margin is truncated to an int before tripling, so 2.5 px gives 6 px per
                // side.
                int iSideMargin = (int)fBaseMargin*3;
                rowLayout.addView(Utils.createSpacerView(context),
                        Utils.LLLP_NF(iSideMargin));

                {
                    LinearLayout innerLayout = Utils.createLinearLayout(context, false);

                    m_objTitleTextView = Utils.createTextView(context, Utils.getBaseFontPx()*FONT_SCALE, Utils.colorFromRGB(Const.COLOR_FONT_SUB), "");
                    m_objTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    m_objTitleTextView.setGravity(Gravity.LEFT);
                    LinearLayout.LayoutParams params = Utils.LLLP_FW();
                    // No left or right margin; four base margins above and below the text.
                    int iMargin = (int)(fBaseMargin * 0);
                    int iMargin2 = (int)(fBaseMargin * 4);
                    params.setMargins(iMargin, iMargin2, iMargin, iMargin2);
                    innerLayout.addView(m_objTitleTextView, params);

                    View vwLine = new View(context);
                    vwLine.setBackgroundColor(Utils.colorFromRGB(0x00dbdbdb));
                    innerLayout.addView(vwLine, Utils.LLLP_FN(1));

                    rowLayout.addView(innerLayout, Utils.LLLP_ZW(1f));
                }
                rowLayout.addView(Utils.createSpacerView(context),
                        Utils.LLLP_NF(iSideMargin));
                this.addView(rowLayout, Utils.LLLP_FF());
            }
        }

        public void update(String strTitle)
        {
            m_objTitleTextView.setText(strTitle);
            // A null title sets the text size to 0 rather than removing the view, so the row and
            // its divider stay in place; sizes are in pixels.
            m_objTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, strTitle != null ? Utils.getBaseFontPx() * FONT_SCALE : 0);
        }
    }
}

/*
 * Lets the user choose which satellite systems and which GPS and GLONASS signals to use, shown as
 * one list built from the satellite and signal values stored in SettingInfo. The fragment records
 * those stored values when its view is first built. It then creates a SatelliteListItemAdapter
 * from them once and passes row taps to it. The adapter keeps one item list per group and lays the
 * lists end to end with two header rows, so every position is mapped by subtracting group sizes in
 * a fixed order. Taps toggle satellite rows but make signal rows exclusive, and onSave ORs each
 * group's selected id into two values and saves them only when they differ from the recorded ones.
 */
package jp.lanrania.gnssview.android.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nec.android.qzss.gnssview.R;

import java.util.ArrayList;
import java.util.List;

import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.DataSupport;
import jp.lanrania.gnssview.android.common.ListBaseFragment;
import jp.lanrania.gnssview.android.common.SettingInfo;
import jp.lanrania.gnssview.android.common.Utils;

public class SelectSatelliteFragment extends ListBaseFragment {

    /**
     * This and m_iOrgSignal hold the satellite and signal values read from SettingInfo on first
     * view creation; onSave compares the new values with them, so an unchanged selection is not
     * written back.
     */
    protected int m_iOrgQzssGps = 0;
    protected int m_iOrgSignal = 0;
    /**
     * Created once in getListAdapter and reused. Its group lists hold the live selection that
     * onSave reads, so onSave needs the adapter to have been built first.
     */
    protected SatelliteListItemAdapter m_objListAdapter;

    @Override
    public String getTitle() {
        return "Select Satellite";
    }

    @Override
    public String getNavigationBarLeftButtonTitle() {
        return "Back";
    }

    @Override
    public Drawable getNavigationBarLeftButtonIcon() {
        return Utils.createStateDrawable(getMainActivity(), R.drawable.navibar_back_icon_off, R.drawable.navibar_back_icon_on);
    }

    @Override
    protected ListBaseAdapter getListAdapter(Context ctx) {
        // Built only on the first call, so later calls keep the user's in-progress selections
        // instead of re-reading SettingInfo.
        if (m_objListAdapter==null) {
            SettingInfo oInfo = SettingInfo.get();
            m_objListAdapter = new SatelliteListItemAdapter(ctx, oInfo.getSsSatellite(), oInfo.getSsSignal());
        }
        return m_objListAdapter;
    }

    @Override
    protected void onSelectItemAt(ListView lstv, View v, int i)
    {
        // The adapter updates its item state and then refreshes the visible rows.
        m_objListAdapter.onSelectItemAt(lstv, v, i);
    }

    /**
     * Presents the groups below as one flat list in a fixed order: QZSS, GPS, a Signal header, GPS
     * signals, GLONASS, a second Signal header, GLONASS signals, BeiDou, Galileo, IRNSS, SBAS.
     * getCount, getItem and onSelectItemAt all walk the groups in this same order and must be
     * changed together.
     */
    protected static class SatelliteListItemAdapter  extends ListBaseFragment.ListBaseAdapter {

        /**
         * Only this group is allocated at its declaration; the others are created in the
         * constructor just before they are filled.
         */
        public List<Container.StaticListItemData>	m_aryQzssType = new ArrayList<Container.StaticListItemData>();
        public List<Container.StaticListItemData>	m_aryQzssSatType;
        public List<Container.StaticListItemData>	m_aryGpsType;
        public List<Container.StaticListItemData>	m_arySignalType;
        public List<Container.StaticListItemData>	m_aryGLONASSType;
        public List<Container.StaticListItemData>	m_aryGLONASSSignalType;
        public List<Container.StaticListItemData>	m_aryBeiDou;
        public List<Container.StaticListItemData>	m_aryGalileo;
        public List<Container.StaticListItemData>	m_aryIRNSS;
        public List<Container.StaticListItemData> m_arySBAS;

        public SatelliteListItemAdapter(Context ctx, int iSatellite, int iSignal) {
            super(ctx);

            // Each group is filled by DataSupport with the stored value, and then its last item
            // gets option number 1, which getView turns into the flag for radio rows. If a fill
            // adds no items, get(size-1) throws IndexOutOfBoundsException, so every group must get
            // at least one item.
            DataSupport.get().fillSatelliteType(m_aryQzssType, Const.SATELLITE_TYPE_QZSS_ALREADY, 1, iSatellite);
            m_aryQzssType.get(m_aryQzssType.size()-1).setOptionNumber(1);
            m_aryGpsType = new ArrayList<Container.StaticListItemData>();
            DataSupport.get().fillSatelliteType(m_aryGpsType, Const.SATELLITE_TYPE_GPS, 1, iSatellite);
            m_aryGpsType.get(m_aryGpsType.size()-1).setOptionNumber(1);
            m_arySignalType = new ArrayList<Container.StaticListItemData>();
            // Both signal groups are filled by fillSignalType from the same stored iSignal value,
            // one for GPS and one for GLONASS.
            DataSupport.get().fillSignalType(m_arySignalType, Const.SATELLITE_TYPE_GPS, iSignal);
            m_arySignalType.get(m_arySignalType.size()-1).setOptionNumber(1);
            m_aryGLONASSType = new ArrayList<Container.StaticListItemData>();
            DataSupport.get().fillSatelliteType(m_aryGLONASSType, Const.SATELLITE_TYPE_GLO, 1, iSatellite);
            m_aryGLONASSType.get(m_aryGLONASSType.size()-1).setOptionNumber(1);
            m_aryGLONASSSignalType = new ArrayList<Container.StaticListItemData>();
            DataSupport.get().fillSignalType(m_aryGLONASSSignalType, Const.SATELLITE_TYPE_GLO, iSignal);
            m_aryGLONASSSignalType.get(m_aryGLONASSSignalType.size()-1).setOptionNumber(1);
            m_aryBeiDou = new ArrayList<Container.StaticListItemData>();
            DataSupport.get().fillSatelliteType(m_aryBeiDou, Const.SATELLITE_TYPE_BDS, 1, iSatellite);
            m_aryBeiDou.get(m_aryBeiDou.size()-1).setOptionNumber(1);
            m_aryGalileo = new ArrayList<Container.StaticListItemData>();
            DataSupport.get().fillSatelliteType(m_aryGalileo, Const.SATELLITE_TYPE_GAL, 1, iSatellite);
            m_aryGalileo.get(m_aryGalileo.size()-1).setOptionNumber(1);
            m_aryIRNSS = new ArrayList<Container.StaticListItemData>();
            DataSupport.get().fillSatelliteType(m_aryIRNSS, Const.SATELLITE_TYPE_IRN, 1, iSatellite);
            m_aryIRNSS.get(m_aryIRNSS.size()-1).setOptionNumber(1);
            m_arySBAS = new ArrayList<Container.StaticListItemData>();
            DataSupport.get().fillSatelliteType(m_arySBAS, Const.SATELLITE_TYPE_SBS, 1, iSatellite);
            m_arySBAS.get(m_arySBAS.size()-1).setOptionNumber(1);
        }

        @Override
        public int getCount() {
            // Each group's size, plus one for each of the two Signal header rows that getItem
            // creates. Example: group sizes 2,1,3,1,2,1,1,1,1 sum to 13, plus 2 headers gives 15
            // rows.
            int iCount = 0;
            iCount += m_aryQzssType.size();
            iCount += m_aryGpsType.size();
            iCount += 1;
            iCount += m_arySignalType.size();
            iCount += m_aryGLONASSType.size();
            iCount += 1;
            iCount += m_aryGLONASSSignalType.size();
            iCount += m_aryBeiDou.size();
            iCount += m_aryGalileo.size();
            iCount += m_aryIRNSS.size();
            iCount += m_arySBAS.size();

            return iCount;
        }

        @Override
        public Object getItem(int position) {
            // iIndex is the position relative to the group being tested, found by subtracting the
            // sizes of earlier groups. Example with QZSS size 2 and GPS size 1: position 3 gives
            // iIndex 3, then 1, then 0, which is the first header. The header items get ids -2 and
            // -3 and are rebuilt on every call. A position past the end returns null, and a
            // negative position reaches List.get with a negative index and throws.
            int iIndex;
            int iCount;

            iCount = 0;
            iIndex = position - iCount;
            if (iIndex < m_aryQzssType.size()) return m_aryQzssType.get(iIndex);
            iCount += m_aryQzssType.size();
            iIndex = position - iCount;
            if (iIndex < m_aryGpsType.size()) return m_aryGpsType.get(iIndex);
            iCount += m_aryGpsType.size();
            iIndex = position - iCount;
            if (iIndex == 0) return new Container.StaticListItemData(-2, "    Signal", false);
            iCount += 1;
            iIndex = position - iCount;
            if (iIndex < m_arySignalType.size()) return m_arySignalType.get(iIndex);
            iCount += m_arySignalType.size();
            iIndex = position - iCount;
            if (iIndex < m_aryGLONASSType.size()) return m_aryGLONASSType.get(iIndex);
            iCount += m_aryGLONASSType.size();
            iIndex = position - iCount;
            if (iIndex == 0) return new Container.StaticListItemData(-3, "    Signal", false);
            iCount += 1;
            iIndex = position - iCount;
            if (iIndex < m_aryGLONASSSignalType.size()) return m_aryGLONASSSignalType.get(iIndex);
            iCount += m_aryGLONASSSignalType.size();
            iIndex = position - iCount;
            if (iIndex < m_aryBeiDou.size()) return m_aryBeiDou.get(iIndex);
            iCount += m_aryBeiDou.size();
            iIndex = position - iCount;
            if (iIndex < m_aryGalileo.size()) return m_aryGalileo.get(iIndex);
            iCount += m_aryGalileo.size();
            iIndex = position - iCount;
            if (iIndex < m_aryIRNSS.size()) return m_aryIRNSS.get(iIndex);
            iCount += m_aryIRNSS.size();
            iIndex = position - iCount;
            if (iIndex < m_arySBAS.size()) return m_arySBAS.get(iIndex);
            iCount += m_arySBAS.size();

            return null;
        }

        @Override
        public long getItemId(int position) {
            Object oObj = getItem(position);
            // -999 marks a position with no item. Like the header ids it is negative, so such rows
            // are not enabled and get view type 0.
            return oObj==null ? -999: ((Container.StaticListItemData)oObj).ID();
        }

        @Override
        public boolean isEnabled( int position ){
            long lItemId = getItemId(position);
            // Apart from this fixed position, rows are enabled only when their id is non-negative,
            // which excludes both headers and out-of-range positions.
            if (position==12) {	// this row is never selectable
                return false;
            } else if (lItemId >= 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns only 0 or 1 of these types.
            return 10;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 covers both check-box rows and radio rows, so a recycled view of one class
            // may be offered for the other; getView checks the class before reusing it.
            long lItemId = getItemId(position);

            if (lItemId >= 0) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row kind is chosen by fixed position first and only then by id, so the check-box
            // and gray positions depend on the group sizes that the fill calls produce.
            Container.StaticListItemData oItem = (Container.StaticListItemData)getItem(position);
            LinearLayout lrvw;

            // rows shown as check boxes
            if (position == 0 || position == 1 ||
                    position == 6 ||
                    position == 10 || position == 11 ||
                    position == 13)
            {
                CheckBoxListItemView cbivw;
                if (convertView != null && convertView instanceof CheckBoxListItemView) {
                    cbivw = (CheckBoxListItemView)convertView;
                    lrvw = cbivw;
                } else {
                    cbivw = new CheckBoxListItemView(m_objCtx);
                    lrvw = cbivw;
                }
                // Check-box rows always pass false as the second argument, unlike radio rows.
                cbivw.updateData(oItem, false);
            } else if (position == 12) {	// gray plain row
                // Always builds a new view and ignores convertView; 0xFF888888 is an opaque
                // mid-gray in ARGB.
                ListItemView liv = new ListItemView(m_objCtx);
                lrvw = liv;
                liv.setTitleTextColor(0xFF888888);
                liv.updateData(oItem, false);
            } else if (oItem.ID() >= 0) {
                RadioButtonListItemView rbivw;
                if (convertView != null && convertView instanceof RadioButtonListItemView) {
                    rbivw = (RadioButtonListItemView)convertView;
                    lrvw = rbivw;
                } else {
                    rbivw = new RadioButtonListItemView(m_objCtx);
                    lrvw = rbivw;
                }
                // True only for an item whose option number is 1, which the constructor set on the
                // last item of each group.
                rbivw.updateData(oItem, oItem.optionNumber()==1);
            } else {
                GroupHeaderListItemView ghlivw;
                if (convertView != null && convertView instanceof GroupHeaderListItemView) {
                    ghlivw = (GroupHeaderListItemView)convertView;
                    lrvw = ghlivw;
                } else {
                    ghlivw = new GroupHeaderListItemView(m_objCtx);
                    lrvw = ghlivw;
                }
                // Negative-id rows, the two Signal headers, show only their title.
                ghlivw.update(oItem.title());
            }

            return lrvw;
        }

        public void onSelectItemAt(ListView lstv, View v, int i)
        {
            // Uses the same offsets as getItem, adding one for each header row, so a tap on a
            // header leaves iPos at -1 for the following group and changes nothing.
            int j, jMax, iPos, iCount;

            iCount = 0;
            iPos = i - iCount;
            // Satellite-system groups flip only the tapped item, so several items in one group can
            // be selected at once.
            if (iPos >= 0 && iPos < m_aryQzssType.size()) {
                for (j = 0, jMax = m_aryQzssType.size(); j < jMax; j++) {
                    if (j == iPos) {
                        boolean bSelected = m_aryQzssType.get(j).isSelected();
                        m_aryQzssType.get(j).setSelected(!bSelected);
                    }
                }
            }
            iCount += m_aryQzssType.size();
            iPos = i - iCount;
            if (iPos >= 0 && iPos < m_aryGpsType.size()) {
                for (j = 0, jMax = m_aryGpsType.size(); j < jMax; j++) {
                    if (j == iPos) {
                        boolean bSelected = m_aryGpsType.get(j).isSelected();
                        m_aryGpsType.get(j).setSelected(!bSelected);
                    }
                }
            }
            iCount += m_aryGpsType.size();
            iCount += 1;
            iPos = (i - iCount);
            // Signal groups are exclusive: the tapped item is selected and every other item in the
            // group is cleared.
            if (iPos >= 0 && iPos < m_arySignalType.size()) {
                for (j = 0, jMax = m_arySignalType.size(); j < jMax; j++) {
                    boolean bSelected = (j == iPos);
                    m_arySignalType.get(j).setSelected(bSelected);
                }
            }
            iCount += m_arySignalType.size();
            iPos = (i - iCount);
            if (iPos >= 0 && iPos < m_aryGLONASSType.size()) {
                for (j = 0, jMax = m_aryGLONASSType.size(); j < jMax; j++) {
                    if (j == iPos) {
                        boolean bSelected = m_aryGLONASSType.get(j).isSelected();
                        m_aryGLONASSType.get(j).setSelected(!bSelected);
                    }
                }
            }
            iCount += m_aryGLONASSType.size();
            iCount += 1;
            iPos = (i - iCount);
            if (iPos >= 0 && iPos < m_aryGLONASSSignalType.size()) {
                for (j = 0, jMax = m_aryGLONASSSignalType.size(); j < jMax; j++) {
                    boolean bSelected = (j == iPos);
                    m_aryGLONASSSignalType.get(j).setSelected(bSelected);
                }
            }
            iCount += m_aryGLONASSSignalType.size();
            iPos = (i - iCount);
            if (iPos >= 0 && iPos < m_aryBeiDou.size()) {
                for (j = 0, jMax = m_aryBeiDou.size(); j < jMax; j++) {
                    if (j == iPos) {
                        boolean bSelected = m_aryBeiDou.get(j).isSelected();
                        m_aryBeiDou.get(j).setSelected(!bSelected);
                    }
                }
            }
            iCount += m_aryBeiDou.size();
            iPos = (i - iCount);
            if (iPos >= 0 && iPos < m_aryGalileo.size()) {
                for (j = 0, jMax = m_aryGalileo.size(); j < jMax; j++) {
                    if (j == iPos) {
                        boolean bSelected = m_aryGalileo.get(j).isSelected();
                        m_aryGalileo.get(j).setSelected(!bSelected);
                    }
                }
            }
            iCount += m_aryGalileo.size();
            iPos = (i - iCount);
            if (iPos >= 0 && iPos < m_aryIRNSS.size()) {
                for (j = 0, jMax = m_aryIRNSS.size(); j < jMax; j++) {
                    if (j == iPos) {
                        boolean bSelected = m_aryIRNSS.get(j).isSelected();
                        m_aryIRNSS.get(j).setSelected(!bSelected);
                    }
                }
            }
            iCount += m_aryIRNSS.size();
            iPos = (i - iCount);
            if (iPos >= 0 && iPos < m_arySBAS.size()) {
                for (j = 0, jMax = m_arySBAS.size(); j < jMax; j++) {
                    if (j == iPos) {
                        boolean bSelected = m_arySBAS.get(j).isSelected();
                        m_arySBAS.get(j).setSelected(!bSelected);
                    }
                }
            }
            iCount += m_arySBAS.size();

            // 再描画
            int iFirst = lstv.getFirstVisiblePosition();
            int iLast  = lstv.getLastVisiblePosition();
            // Refreshes each visible cell in place, skipping positions where no ListItemView is
            // returned. i is reused as the row counter, so the tapped position is lost after this
            // point.
            for (i=iFirst; i<=iLast; i++) {
                View vCell = Utils.getListViewCell(lstv, i);
                if (vCell != null && vCell instanceof ListBaseFragment.ListItemView) {
                    ((ListBaseFragment.ListItemView)vCell).updateDisplay();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater oInflator, ViewGroup oContainer, Bundle oSavedInstance)
    {
        View vw;

        // An existing root view is returned as is, so the original values below are captured only
        // on the first creation.
        if (m_objRootView!=null) {
            vw = m_objRootView;
            return vw;
        }

        SettingInfo oInfo = SettingInfo.get();
        // Read from the same SettingInfo values the adapter is built from, so onSave's comparison
        // starts from what the list first showed.
        m_iOrgQzssGps = oInfo.getSsSatellite();
        m_iOrgSignal = oInfo.getSsSignal();

        vw = super.onCreateView(oInflator, oContainer, oSavedInstance);
        return vw;
    }

    @Override
    public void onSave()
    {
        // Base handling runs first. The selection is then read from the adapter's group lists,
        // which needs the adapter to exist.
        super.onSave();

        int iSatellite, iSignal;
        iSatellite = 0;
        iSignal = 0;

        int iQzss, iGps, iGlonass, iBeidou, iGalileo, iIrnss, iSbas;
        // Each satellite group adds the id DataSupport reports as selected, OR-ed into one mask; a
        // group that reports Const.NONE_SELECTED_ID adds nothing. Example: ids 1 and 4 give 1 | 4
        // = 5.
        iQzss = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_aryQzssType);
        if (iQzss != Const.NONE_SELECTED_ID) iSatellite |= iQzss;
        iGps = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_aryGpsType);
        if (iGps != Const.NONE_SELECTED_ID) iSatellite |= iGps;
        iGlonass = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_aryGLONASSType);
        if (iGlonass != Const.NONE_SELECTED_ID) iSatellite |= iGlonass;
        iBeidou = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_aryBeiDou);
        if (iBeidou != Const.NONE_SELECTED_ID) iSatellite |= iBeidou;
        iGalileo = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_aryGalileo);
        if (iGalileo != Const.NONE_SELECTED_ID) iSatellite |= iGalileo;
        iIrnss = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_aryIRNSS);
        if (iIrnss != Const.NONE_SELECTED_ID) iSatellite |= iIrnss;
        iSbas = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_arySBAS);
        if (iSbas != Const.NONE_SELECTED_ID) iSatellite |= iSbas;

        int iGpsSignal, iGlonassSignal;
        // The two signal groups are combined the same way into iSignal.
        iGpsSignal = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_arySignalType);
        if (iGpsSignal != Const.NONE_SELECTED_ID) iSignal |= iGpsSignal;
        iGlonassSignal = DataSupport.getSelectedIdFromArray(m_objListAdapter.m_aryGLONASSSignalType);
        if (iGlonassSignal != Const.NONE_SELECTED_ID) iSignal |= iGlonassSignal;


        SettingInfo oInfo = SettingInfo.get();
        // 値が変わった場合のみ保存
        if (iSatellite != m_iOrgQzssGps || iSignal != m_iOrgSignal) {
            // Both values are set and then saved together, and neither is written when either one
            // equals Const.NONE_SELECTED_ID, so one value is never saved without the other.
            if (iSatellite != Const.NONE_SELECTED_ID && iSignal != Const.NONE_SELECTED_ID) {
                oInfo.setSsSatellite(iSatellite);
                oInfo.setSsSignal(iSignal);
                oInfo.saveSsSetting();
            }
        }
    }
}

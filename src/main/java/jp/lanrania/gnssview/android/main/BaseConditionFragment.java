/*
 * Edits a working copy of the base conditions (region, city, latitude, longitude, time zone, date,
 * time and mask angle) in a list, then writes them back to the shared SettingInfo. The mode
 * argument picks the rows: PR mode shows eleven rows, and AR mode shows five rows covering only
 * time and mask angle. Every edit lands in m_objLocalSetting. Picker results come back through
 * onSaveContainer, and typed coordinates and header buttons come through onChangeValue. The Done
 * button validates both coordinate rows, copies every field to SettingInfo.get(), saves, and pops
 * the screen; typing coordinates by hand clears the region and city choice.
 */
package jp.lanrania.gnssview.android.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.nec.android.qzss.gnssview.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import jp.lanrania.gnssview.android.MainActivity;
import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.DataSupport;
import jp.lanrania.gnssview.android.common.ListBaseFragment;
import jp.lanrania.gnssview.android.common.SettingInfo;
import jp.lanrania.gnssview.android.common.Utils;
import jp.lanrania.gnssview.android.gnsslm.GNSSLocationManager;

/**
 * The fragment is the listener for both the coordinate rows and header buttons
 * (InputValueChangeListener) and the select-item lists it opens (DataContainerDelegate), so every
 * edit flows back into this one object.
 */
public class BaseConditionFragment
        extends ListBaseFragment
        implements Container.DataContainerDelegate, Utils.InputValueChangeListener {

    //////////////////////////////////////////////////
    // class constant definitions
    //////////////////////////////////////////////////

    //
    // m_iMode
    //
    public static final int BC_MODE_PR = 1;
    /**
     * The mode is read from the argument bundle under BC_MODE_KEY and decides the row set, the
     * title and whether onSave broadcasts a change message.
     */
    public static final int BC_MODE_AR = 2;

    //
    // BundleArguments
    //
    public static final String BC_MODE_KEY = "bcMode";

    //
    // VALUE_TYPE
    //
    public static final int VALUE_TYPE_DEGREE = 1;
    /**
     * Codes passed as the type argument of onChangeValue. Degree, minute and direction carry a
     * value plus the latitude/longitude flag; the current-location and current-time codes ignore
     * both.
     */
    public static final int VALUE_TYPE_MINUTE = 2;
    public static final int VALUE_TYPE_DIRECTION = 3;
    public static final int VALUE_TYPE_CURRENT_LOCATION = 4;
    public static final int VALUE_TYPE_CURRENT_TIME = 5;

    //////////////////////////////////////////////////
    // class PositionInputView
    //////////////////////////////////////////////////
    protected static class PositionInputView extends LinearLayout {

        /**
         * Builds one horizontal row: degree field, degree sign, minute field, minute sign and a
         * direction button. Widths are 3, 2.5 and 2.5 times twice the base font width, and heights
         * are 1.2 times twice the base font height. The focus listeners call onChangeValue, which
         * uses m_objListener, so setup must run before the user can touch the fields.
         */
        public PositionInputView(Context refCtx) {
            super(refCtx);

            m_refCtx = refCtx;

            setOrientation(LinearLayout.HORIZONTAL);

            // Doubling the base font metrics gives a larger input row than ordinary list text.
            float ibw = Utils.getBaseFontWidthPx() * 2;
            float ibh = Utils.getBaseFontHeightPx() * 2;
            float fs = Utils.getBaseFontPx() * 2;

            m_objDegreeEdit = new EditText(m_refCtx);
            m_objDegreeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            m_objDegreeEdit.setMaxLines(1);
            m_objDegreeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            m_objDegreeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
            setTextFieldAppearance(m_objDegreeEdit, false);

            addView(m_objDegreeEdit, Utils.LLLP_NN((int)(ibw * 3), (int)(ibh * 1.2F)));
            // Returning true consumes the Next action, so focus goes to the minute field and not
            // to wherever the default focus search would send it.
            m_objDegreeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        m_objMinuteEdit.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            // Leaving the field reports the typed number without recolouring it; red error colours
            // appear only through updateDisplay or the Done check.
            m_objDegreeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        onChangeValue(false);
                    }
                }
            });

            addView(Utils.createTextView(refCtx, fs, Utils.colorFromRGB(Const.COLOR_FONT_SUB), " °  "),
                    Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER));

            m_objMinuteEdit = new EditText(m_refCtx);
            m_objMinuteEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
            m_objMinuteEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            m_objMinuteEdit.setMaxLines(1);
            m_objMinuteEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            setTextFieldAppearance(m_objMinuteEdit, false);
            addView(m_objMinuteEdit, Utils.LLLP_NN((int)(ibw * 2.5F), (int)(ibh * 1.2F)));

            m_objMinuteEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Next on the minute field finishes coordinate entry: the keyboard hides, then
                    // the direction dialog opens.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        Utils.hideSoftKeyboard(m_refCtx, v);
                        // Clearing focus first fires the focus listener, so the minute value is
                        // reported before the direction dialog appears.
                        v.clearFocus();
                        m_objDirectionButton.performClick();
                        return true;
                    }
                    return false;
                }
            });
            m_objMinuteEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        onChangeValue(false);
                    }
                }
            });

            addView(Utils.createTextView(refCtx, fs, Utils.colorFromRGB(Const.COLOR_FONT_SUB), " ′  "),
                    Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER));

            m_objDirectionButton = new Button(refCtx);
            m_objDirectionButton.setTextColor(Utils.colorFromRGB(Const.COLOR_FONT_HI));
            m_objDirectionButton.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_SUB));
            m_objDirectionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
            addView(m_objDirectionButton, Utils.LLLP_NN((int)(ibw * 2.5F), (int)(ibh * 1.2F)));
        }

        /**
         * An error state gets a fixed background and the main font colour; a normal state gets the
         * sub background and the highlight font colour.
         */
        protected void setTextFieldAppearance(EditText editText, boolean bErrorState) {
            editText.setBackgroundColor(Utils.colorFromRGB(bErrorState ? 0x920040 : Const.COLOR_BK_SUB));
            editText.setTextColor(Utils.colorFromRGB(bErrorState ? Const.COLOR_FONT_MAIN : Const.COLOR_FONT_HI));
        }
        /**
         * Binds the row to the listener and to latitude or longitude, limits degree input to 2
         * digits for latitude or 3 for longitude, and minutes to 2. It then loads direction,
         * degree and minute from the setting. Its last step, updateDisplay, reports the loaded
         * values back to the listener.
         */
        public void setup(Utils.InputValueChangeListener listener, boolean bLatMode, SettingInfo si) {
            m_objListener = listener;
            m_bLatMode = bLatMode;

            m_objDegreeEdit.setFilters(Utils.createLengthInputFilter(m_bLatMode ? 2 : 3));
            m_objMinuteEdit.setFilters(Utils.createLengthInputFilter(2));

            m_iCurrentDirection = m_bLatMode ? si.getBcLatDirection() : si.getBcLonDirection();

            // Before showing the dialog, the keyboard is hidden and both fields lose focus, so any
            // half-typed degree or minute is reported first.
            m_objDirectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftKeyboard(m_refCtx, PositionInputView.this);

                    m_objDegreeEdit.clearFocus();
                    m_objMinuteEdit.clearFocus();

                    String obj1 = m_bLatMode ? "North" : "East";
                    String obj2 = m_bLatMode ? "South" : "West";
                    final String strings[] = {obj1, obj2};

                    // The first entry is preselected when the stored direction equals either the
                    // north or the east constant; anything else selects the second entry.
                    int iSel = (m_iCurrentDirection == Const.LAT_DIRECTION_NORTH)
                            || (m_iCurrentDirection == Const.LON_DIRECTION_EAST) ? 0 : 1;

                    AlertDialog.Builder builder = new AlertDialog.Builder(m_refCtx);
                    builder.setSingleChoiceItems(strings, iSel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The first entry stores 1 and the second stores 2, and the same
                            // number is passed on as the direction value.
                            if (which == 0) {
                                m_iCurrentDirection = 1;
                            } else {
                                m_iCurrentDirection = 2;
                            }
                            // The dialog closes first, then the button title and the listener are
                            // updated with the new direction.
                            dialog.dismiss();
                            updateDirectionButtonTitle(m_iCurrentDirection);
                            m_objListener.onChangeValue(m_iCurrentDirection, VALUE_TYPE_DIRECTION, m_bLatMode);
                        }
                    });
                    builder.create().show();
                }
            });

            // A negative stored degree or minute leaves the matching field blank in updateDisplay.
            int iDeg = m_bLatMode ? si.getBcLatDegree() : si.getBcLonDegree();
            int iMin = m_bLatMode ? si.getBcLatMinute() : si.getBcLonMinute();
            updateDisplay(iDeg, iMin, m_iCurrentDirection);
        }

        /**
         * Shows the given values and re-runs validation with recolouring, which also reports
         * degree and minute to the listener. For example, updateDisplay(35, -1, dir) shows "35"
         * and a blank minute; the blank parses to -1, so flag 2 is set and only the minute field
         * turns red.
         */
        public void updateDisplay(int iDegree, int iMinute, int iDirection) {
            m_objDegreeEdit.setText(iDegree >= 0 ? String.format("%d", iDegree) : "");
            m_objMinuteEdit.setText(iMinute >= 0 ? String.format("%d", iMinute) : "");
            m_iCurrentDirection = iDirection;
            updateDirectionButtonTitle(iDirection);
            onChangeValue(true);
        }

        /**
         * A direction matching neither constant for this mode leaves the button with an empty
         * title.
         */
        protected void updateDirectionButtonTitle(int iDirection) {
            String title = "";

            if (m_bLatMode) {
                if (iDirection == Const.LAT_DIRECTION_NORTH) {
                    title = "N";
                } else if (iDirection == Const.LAT_DIRECTION_SOUTH) {
                    title = "S";
                }
            } else {
                if (iDirection == Const.LON_DIRECTION_EAST) {
                    title = "E";
                } else if (iDirection == Const.LON_DIRECTION_WEST) {
                    title = "W";
                }
            }
            m_objDirectionButton.setText(title);
        }

        /**
         * 入力値を検査して親へ伝え、必要ならEditTextの表示に反映します。
         *
         * @param bUpdateUI Trueなら入力欄のエラー表示を更新します
         * @return エラーフラグ(1:度フィールド、2:分フィールド)
         */
        public int onChangeValue(boolean bUpdateUI) {
            // Blank or non-numeric text becomes the fallback -1, so it always fails the range
            // checks. For example, a blank degree with a blank minute returns 1 | 2 = 3.
            int iErrorFlag = 0;

            int iMaxDegree = m_bLatMode ? Const.MAX_LAT_D : Const.MAX_LON_D;
            int iDegree = Utils.convertStringToInt(m_objDegreeEdit.getText().toString(), -1);
            int iMinute = Utils.convertStringToInt(m_objMinuteEdit.getText().toString(), -1);

            if ((iDegree < 0) || (iDegree > iMaxDegree)) {
                iErrorFlag |= 1;
            }
            if ((iMinute < 0) || (iMinute > Const.MAX_LAT_LON_M)) {
                iErrorFlag |= 2;
            }
            // At the maximum degree only a minute of 0 passes; degree equal to the maximum with
            // minute 1 returns 2.
            if ((iDegree == iMaxDegree) && (iMinute > 0)) {
                iErrorFlag |= 2;
            }

            // 値を親へ伝えます。
            m_objListener.onChangeValue(iDegree, BaseConditionFragment.VALUE_TYPE_DEGREE, m_bLatMode);
            // Values are reported even when flagged, so the setting can hold -1 or out-of-range
            // numbers until the Done check refuses to save.
            m_objListener.onChangeValue(iMinute, BaseConditionFragment.VALUE_TYPE_MINUTE, m_bLatMode);

            // The focus-loss path passes false, so colours change only on display updates and on
            // Done.
            if (bUpdateUI) {
                setTextFieldAppearance(m_objDegreeEdit, (iErrorFlag & 1) != 0);
                setTextFieldAppearance(m_objMinuteEdit, (iErrorFlag & 2) != 0);
            }
            return iErrorFlag;
        }

        protected EditText m_objDegreeEdit;
        protected EditText m_objMinuteEdit;
        protected Button m_objDirectionButton;
        /**
         * Stays null until setup assigns it.
         */
        protected Utils.InputValueChangeListener m_objListener;
        protected Context m_refCtx;
        protected boolean m_bLatMode;
        /**
         * Holds the direction shown on the button; it is changed by the dialog and by
         * updateDisplay.
         */
        protected int m_iCurrentDirection;
    }

    /**
     * Maps list positions to logical row indexes and builds each row. In PR mode position equals
     * index for all eleven rows; in AR mode five positions map to the time and mask-angle indexes.
     */
    protected static class BaseConditionListItemAdapter
            extends ListBaseAdapter {

        //
        // rowindex
        //
        protected static final int ROWINDEX_SELECT_LOCATION_TITLE = 0;
        /**
         * Indexes are fixed row identities; in PR mode they are also list positions.
         */
        protected static final int ROWINDEX_REGION = 1;
        protected static final int ROWINDEX_CITY = 2;
        protected static final int ROWINDEX_LAT = 3;
        protected static final int ROWINDEX_LON = 4;
        protected static final int ROWINDEX_LOCAL_TIME_TITLE = 5;
        protected static final int ROWINDEX_TIME_ZONE = 6;
        protected static final int ROWINDEX_YEAR_MONTH_DATE = 7;
        protected static final int ROWINDEX_HOUR_MINUTE = 8;
        protected static final int ROWINDEX_MASK_ANGLE_TITLE = 9;
        protected static final int ROWINDEX_MASK_ANGLE = 10;

        /**
         * refCtx is cast to MainActivity, so passing any other context throws ClassCastException.
         * The parent fragment is kept for permission requests, and the setting is the fragment's
         * local copy, shared with it.
         */
        public BaseConditionListItemAdapter(Context refCtx, SettingInfo si, int iMode, Utils.InputValueChangeListener listener, BaseConditionFragment refParent) {
            super(refCtx);
            m_iMode = iMode;
            m_objSetting = si;

            m_objPivListener = listener;

            // キャストを確定します。
            m_objCtx = (MainActivity) refCtx;

            // 自分の所有者をセットアップします。
            WeakReference<BaseConditionFragment> wr = new WeakReference<>(refParent);
            m_objParent = wr.get();

        }

        @Override
        public int getCount() {
            // 11 covers indexes 0 to 10; 5 covers the AR rows.
            return (m_iMode == BC_MODE_PR) ? 11 : 5;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows have no item objects; getView reads everything from m_objSetting, so a fresh
         * placeholder is returned.
         */
        @Override
        public Object getItem(int position) {
            return new Object();
        }

        /**
         * A ListView hands getView only convertViews of the same view type, so latitude and
         * longitude get separate types and a recycled latitude row is never reused as longitude.
         */
        @Override
        public int getViewTypeCount() {
            /*
                type=0 普通のセル
                type=1 グループヘッダーアイテム
                type=2 緯度入力系セル
                type=3 経度入力系セル
             */
            return 4;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers and the two coordinate rows are disabled, so tapping them never reaches
            // onSelectItemAt; coordinates are edited inline.
            int iIndex = convertPositionToIndex(position);

            return (iIndex != ROWINDEX_SELECT_LOCATION_TITLE)   // グループヘッダー
                    && (iIndex != ROWINDEX_MASK_ANGLE_TITLE)        // グループヘッダー
                    && (iIndex != ROWINDEX_LAT)
                    && (iIndex != ROWINDEX_LON)
                    && (iIndex != ROWINDEX_LOCAL_TIME_TITLE);       // グループヘッダー
        }

        @Override
        public int getItemViewType(int position) {
            int iViewType = 0;

            switch (convertPositionToIndex(position)) {
                case ROWINDEX_SELECT_LOCATION_TITLE:
                case ROWINDEX_LOCAL_TIME_TITLE:
                case ROWINDEX_MASK_ANGLE_TITLE:
                    // グループヘッダービュー
                    iViewType = 1;
                    break;
                case ROWINDEX_LAT:
                    // 緯度入力用ビュー
                    iViewType = 2;
                    break;
                case ROWINDEX_LON:
                    // 経度入力用ビュー
                    iViewType = 3;
                    break;
                default:
                    // 通常のビュー
                    iViewType = 0;
                    break;
            }
            return iViewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Headers return early from their cases; the other cases fall to the final return of
            // ret.
            LinearLayout ret = null;
            String stTitle = null;
            String stButtonTitle = null;
            View.OnClickListener listener = null;
            boolean bIsEastLon = false;

            switch (convertPositionToIndex(position)) {
                case ROWINDEX_SELECT_LOCATION_TITLE:
                    stTitle = "Select Location";
                    stButtonTitle = "Current Location";
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickSelectLocationButton();
                        }
                    };

                    // A recycled view is reused only if it is already a header view, then
                    // refreshed with this row's title, button and listener.
                    if ((convertView != null) && (convertView instanceof GroupHeaderWithButtonListItemView)) {
                        ret = (GroupHeaderWithButtonListItemView) convertView;
                    } else {
                        ret = new GroupHeaderWithButtonListItemView(m_objCtx);
                    }
                    ((GroupHeaderWithButtonListItemView) ret).update(stTitle, stButtonTitle, listener);

                    // グループヘッダーなので、ここでreturnします。
                    return ret;
                case ROWINDEX_LOCAL_TIME_TITLE:
                    // The same header reads "Time" in PR mode and "Local Time" in AR mode.
                    stTitle = (m_iMode == BC_MODE_PR) ? "Time" : "Local Time";
                    stButtonTitle = "Current Time";
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickCurrentTimeButton();
                        }
                    };

                    if ((convertView != null) && (convertView instanceof GroupHeaderWithButtonListItemView)) {
                        ret = (GroupHeaderWithButtonListItemView) convertView;
                    } else {
                        ret = new GroupHeaderWithButtonListItemView(m_objCtx);
                    }
                    ((GroupHeaderWithButtonListItemView) ret).update(stTitle, stButtonTitle, listener);

                    // グループヘッダーなので、ここでreturnします。
                    return ret;
                // stTitle, stButtonTitle and listener are still null here, so the header is
                // updated with no title, button or listener.
                case ROWINDEX_MASK_ANGLE_TITLE:
                    // タイトル・ボタン・リスナーなしのグループヘッダー
                    if ((convertView != null) && (convertView instanceof GroupHeaderWithButtonListItemView)) {
                        ret = (GroupHeaderWithButtonListItemView) convertView;
                    } else {
                        ret = new GroupHeaderWithButtonListItemView(m_objCtx);
                    }
                    ((GroupHeaderWithButtonListItemView) ret).update(stTitle, stButtonTitle, listener);

                    // グループヘッダーなので、ここでreturnします。
                    return ret;

                // No break: the longitude case sets the flag and falls into the latitude code,
                // where bIsEastLon true means setup runs with bLatMode false.
                case ROWINDEX_LON:
                    bIsEastLon = true;

                case ROWINDEX_LAT:
                    // A coordinate row is built once and afterwards returned as recycled, so its
                    // fields keep what the user typed; the setting is read only when the row is
                    // first built.
                    if ((convertView == null) || !(convertView instanceof ListItemView)) {
                        PositionInputView piv = new PositionInputView(m_objCtx);
                        piv.setup(m_objPivListener, !bIsEastLon, m_objSetting);

                        // The row label is "LONG" for longitude and "LAT" for latitude.
                        Container.StaticListItemData data = new Container.StaticListItemData(0, bIsEastLon ? "LONG" : "LAT", false);

                        ListItemView liv = new ListItemView(m_objCtx, piv);
                        // For the longitude row checkLastItemIndex gives true, which is passed on
                        // to updateData.
                        liv.updateData(data, checkLastItemIndex(convertPositionToIndex(position)));

                        ret = liv;
                    } else {
                        ret = (ListItemView) convertView;
                    }

                    break;

                default:
                    // Each plain row shows a title and a description text computed from the
                    // current local setting.
                    String stDescription = null;

                    switch (convertPositionToIndex(position)) {
                        case ROWINDEX_REGION:
                            stDescription = DataSupport.get().getBcRegionText(m_objSetting);
                            stTitle = "Region";
                            break;
                        case ROWINDEX_CITY:
                            stDescription = DataSupport.get().getBcCityText(m_objSetting);
                            stTitle = "City";
                            break;
                        case ROWINDEX_TIME_ZONE:
                            stDescription = DataSupport.get().getBcTimeZoneText(m_objSetting);
                            stTitle = "Time Zone";
                            break;
                        case ROWINDEX_YEAR_MONTH_DATE:
                            stDescription = DataSupport.getBcYmdText(m_objSetting);
                            stTitle = "Year/Month/Day";
                            break;
                        case ROWINDEX_HOUR_MINUTE:
                            stDescription = DataSupport.getBcHmText(m_objSetting);
                            stTitle = "Hour/Minute";
                            break;
                        case ROWINDEX_MASK_ANGLE:
                            stDescription = DataSupport.get().getBcMaskAngleText(m_objSetting);
                            stTitle = "Mask Angle";
                            break;
                        // Only an index outside the listed rows gets here, for example -1 from an
                        // AR position beyond 4.
                        default:
                            stTitle = "";
                            break;
                    }

                    Container.StaticListItemData data = new Container.StaticListItemData(0, stTitle, false);
                    data.setDescription(stDescription);

                    ListItemView itemView;
                    // Type 0 rows reuse only a recycled ListItemView; the description is rebuilt
                    // on every call.
                    if ((convertView == null) || !(convertView instanceof ListItemView)) {
                        itemView = new ListItemView(m_objCtx);
                    } else {
                        itemView = (ListItemView) convertView;
                    }
                    itemView.updateData(data, checkLastItemIndex(convertPositionToIndex(position)));
                    ret = itemView;
                    break;
            }
            return ret;
        }

        /**
         * When the stored access setting for fine location is 1, the check runs at once.
         * Otherwise, on API 23 and later the parent requests the permission with request code 0,
         * and the answer arrives in onRequestPermissionsResult. On older versions the activity's
         * access dialog is shown, and its handler stores 1 and runs the check.
         */
        protected void onClickSelectLocationButton() {

            if (m_objCtx.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION) == 1) {
                permissionCheckCurrentLocation();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    m_objParent.callRequestPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Const.MSG_NOT_PERMITTED_LOCATION,
                            0 // request code
                    );
                } else {
                    m_objCtx.showAccessDialog(Const.MSG_ACCESS_TITLE,
                            Const.MSG_ACCESS_LOCATION,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_objCtx.setAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION, 1);

                                    permissionCheckCurrentLocation();
                                }
                            });

                }
            }
        }

        /**
         * On API 23 and later it stops with an alert only when the stored setting is neither 2 nor
         * 3 and neither fine nor coarse location is granted. Below API 23 it stops only when the
         * coarse check returns PERMISSION_DENIED_APP_OP. Otherwise it asks the listener to apply
         * the current location.
         */
        private void permissionCheckCurrentLocation() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int accessStatus = m_objCtx.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION);

                if (accessStatus != 2 && accessStatus != 3
                        && ActivityCompat.checkSelfPermission(m_objCtx, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(m_objCtx, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {

                    m_objCtx.showAlertDialog(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_LOCATION, false);

                    return;
                }

            } else {
                if (PermissionChecker.checkSelfPermission(m_objCtx, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                    m_objCtx.showAlertDialog(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_LOCATION, false);

                    return;
                }
            }

            // The value 0 and the false flag are ignored by the current-location branch of
            // onChangeValue.
            m_objPivListener.onChangeValue(0, VALUE_TYPE_CURRENT_LOCATION, false);
        }

        /**
         * The listener fills date and time from the device clock and refreshes both rows.
         */
        protected void onClickCurrentTimeButton() {
            m_objPivListener.onChangeValue(0, VALUE_TYPE_CURRENT_TIME, false);
        }

        /**
         * In AR mode, position 2 gives ROWINDEX_HOUR_MINUTE (8) and position 3 gives
         * ROWINDEX_MASK_ANGLE_TITLE (9); positions above 4 give -1.
         */
        public int convertPositionToIndex(int position) {
            int iIndex = -1;
            if (m_iMode == BC_MODE_PR) {
                iIndex = position;
            } else {
                switch (position) {
                    case 0:
                        iIndex = ROWINDEX_LOCAL_TIME_TITLE;
                        break;
                    case 1:
                        iIndex = ROWINDEX_YEAR_MONTH_DATE;
                        break;
                    case 2:
                        iIndex = ROWINDEX_HOUR_MINUTE;
                        break;
                    case 3:
                        iIndex = ROWINDEX_MASK_ANGLE_TITLE;
                        break;
                    case 4:
                        iIndex = ROWINDEX_MASK_ANGLE;
                        break;
                }
            }
            return iIndex;
        }

        /**
         * This is the inverse mapping. In AR mode an index that is not shown, such as ROWINDEX_LAT
         * or ROWINDEX_REGION, gives -1, so callers pass -1 on for rows that are not in the list.
         */
        public int convertIndexToPosition(int iIndex) {
            int iPosition = 0;
            if (m_iMode == BC_MODE_PR) {
                iPosition = iIndex;
            } else {
                switch (iIndex) {
                    case ROWINDEX_LOCAL_TIME_TITLE:
                        iPosition = 0;
                        break;
                    case ROWINDEX_YEAR_MONTH_DATE:
                        iPosition = 1;
                        break;
                    case ROWINDEX_HOUR_MINUTE:
                        iPosition = 2;
                        break;
                    case ROWINDEX_MASK_ANGLE_TITLE:
                        iPosition = 3;
                        break;
                    case ROWINDEX_MASK_ANGLE:
                        iPosition = 4;
                        break;
                    default:
                        iPosition = -1;
                        break;
                }
            }
            return iPosition;
        }

        /**
         * These indexes close the location, time and mask-angle groups; the flag is passed to
         * ListItemView.updateData.
         */
        protected boolean checkLastItemIndex(int iIndex) {
            return (iIndex == ROWINDEX_LON) || (iIndex == ROWINDEX_HOUR_MINUTE) || (iIndex == ROWINDEX_MASK_ANGLE);
        }

        // member variables
        protected SettingInfo m_objSetting;

        /**
         * A copy of the fragment's mode, fixed at construction.
         */
        protected int m_iMode;

        /**
         * The fragment itself; it receives current-location and current-time requests and is also
         * the listener given to every PositionInputView.
         */
        protected Utils.InputValueChangeListener m_objPivListener;

        // MainActivity reference

        MainActivity m_objCtx = null;
        /**
         * Used only for the runtime permission request on API 23 and later.
         */
        BaseConditionFragment m_objParent = null;
    }

    //////////////////////////////////////////////////
    // member variables
    //////////////////////////////////////////////////

    protected int m_iMode;  // 基準地設定画面or AR画面

    /**
     * Created in onCreateView as a copy of the shared setting. All edits go here, and only onSave
     * copies it back to SettingInfo.get().
     */
    protected SettingInfo m_objLocalSetting;

    /**
     * Built once and shares m_objLocalSetting, so rows rebuilt later show the edited values.
     */
    protected BaseConditionListItemAdapter m_objListAdapter;

    //////////////////////////////////////////////////
    // base class overrides
    //////////////////////////////////////////////////

    @Override
    public String getTitle() {
        // Any mode other than PR, including an unset one, gets the AR title.
        return (m_iMode == BC_MODE_PR) ? "Base Condition" : "AR Settings";
    }

    @Override
    public Drawable getNavigationBarRightButtonIcon() {
        return Utils.createStateDrawable(getMainActivity(), R.drawable.navibar_done_button_off, R.drawable.navibar_done_button_on);
    }

    /**
     * The active display is set on every call. A cached root view is returned as is, so the local
     * copy, adapter and typed values survive re-creating the view. The mode and the local copy are
     * set before the base view is built, because getListAdapter captures both when it creates the
     * adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getMainActivity().setActiveDispNo(Const.DISP_NO_BASE);

        // 初回のみ追加設定処理
        if (this.m_objRootView != null) {
            return this.m_objRootView;
        }

        // ローカル設定情報を作成します。
        m_objLocalSetting = SettingInfo.get().copyInstance();

        // getInt returns 0 when the key is missing, which matches neither mode, so every PR-only
        // check treats it as AR.
        m_iMode = this.getArguments().getInt(BC_MODE_KEY);

        m_objRootView = super.onCreateView(inflater, container, savedInstanceState);

        // With FOCUS_BEFORE_DESCENDANTS the list takes focus before the EditTexts inside its rows.
        m_objListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        return m_objRootView;
    }

    @Override
    protected ListBaseAdapter getListAdapter(Context refCtx) {

        // Created only once, so later calls return the same adapter and the same local setting.
        if (m_objListAdapter == null) {
            m_objListAdapter = new BaseConditionListItemAdapter(refCtx, m_objLocalSetting, m_iMode, this, this);
        }
        return m_objListAdapter;
    }

    /**
     * Selecting a row first stores the typed coordinates without recolouring, so the local setting
     * holds them before a picker or another screen opens.
     */
    @Override
    protected void onSelectItemAt(ListView parent, View v, int iItem) {
        // 入力中の値をセーブしておきます。
        checkLatLonValue(false);

        int iIndex = m_objListAdapter.convertPositionToIndex(iItem);
        int iIdFindType = Const.NONE_SELECTED_ID;
        int iIdValue = Const.NONE_SELECTED_ID;
        int iSubIdValue = 0;
        SettingInfo si = m_objLocalSetting;

        // These rows open a select list preselected with the current id. The city list also gets
        // the region as its sub id, and the result returns to onSaveContainer.
        if ((iIndex == BaseConditionListItemAdapter.ROWINDEX_REGION) ||
                (iIndex == BaseConditionListItemAdapter.ROWINDEX_CITY) ||
                (iIndex == BaseConditionListItemAdapter.ROWINDEX_TIME_ZONE) ||
                (iIndex == BaseConditionListItemAdapter.ROWINDEX_MASK_ANGLE)) {
            switch (iIndex) {
                case BaseConditionListItemAdapter.ROWINDEX_REGION:
                    // These find types come back as the container tag in onSaveContainer, so the
                    // two switches must use the same list modes.
                    iIdFindType = SelectItemListFragment.MODE_BC_REGION;
                    iIdValue = si.getBcRegion();
                    break;
                case BaseConditionListItemAdapter.ROWINDEX_CITY:
                    iIdFindType = SelectItemListFragment.MODE_BC_CITY;
                    iIdValue = si.getBcCity();
                    iSubIdValue = si.getBcRegion();
                    break;
                case BaseConditionListItemAdapter.ROWINDEX_TIME_ZONE:
                    iIdFindType = SelectItemListFragment.MODE_BC_TIME_ZONE;
                    iIdValue = si.getBcTimeZone();
                    break;
                case BaseConditionListItemAdapter.ROWINDEX_MASK_ANGLE:
                    iIdFindType = SelectItemListFragment.MODE_BC_MASK_ANGLE;
                    iIdValue = si.getBcMaskAngle();
                    break;
            }
            if (iIdFindType != Const.NONE_SELECTED_ID) {
                Set<Integer> set = new HashSet<Integer>();
                set.add(iIdValue);
                // Passing this as the delegate routes the chosen item back to onSaveContainer.
                getMainActivity().showSelectItemListFragment(iIdFindType, set, iSubIdValue, this);
            }
        } else if (iIndex == BaseConditionListItemAdapter.ROWINDEX_YEAR_MONTH_DATE) {
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    SettingInfo si = m_objLocalSetting;
                    si.setBcYear(year);
                    // DatePicker months are zero-based while the setting stores 1 to 12; picking
                    // March gives monthOfYear 2, stored as 3.
                    si.setBcMonth(monthOfYear + 1);
                    si.setBcDay(dayOfMonth);

                    updateCellDescText(m_objListAdapter.convertIndexToPosition(BaseConditionListItemAdapter.ROWINDEX_YEAR_MONTH_DATE),
                            DataSupport.getBcYmdText(si));
                }
            };
            // Dates run from 1 January of BC_LOCAL_TIME_YEAR_MIN to 31 December of the current
            // year plus the offset; createCalendarAt takes a 1-based month here.
            Calendar minCal = Utils.createCalendarAt(Const.BC_LOCAL_TIME_YEAR_MIN, 1, 1);
            Calendar maxCal = Utils.createCalendarAt(Utils.getCurrentLocalYear()+Const.BC_LOCA_TIME_YEAR_MAX_OFFSET, 12, 31);

            // The stored month is shifted back to zero-based for the dialog.
            DatePickerDialog dlg = new DatePickerDialog(getActivity(), listener, //
                    si.getBcYear(), si.getBcMonth() - 1, si.getBcDay());

            DatePicker picker = dlg.getDatePicker();
            picker.setMinDate(minCal.getTimeInMillis());
            picker.setMaxDate(maxCal.getTimeInMillis());
            dlg.show();
        } else if (iIndex == BaseConditionListItemAdapter.ROWINDEX_HOUR_MINUTE) {
            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    SettingInfo si = m_objLocalSetting;
                    si.setBcHour(hourOfDay);
                    si.setBcMinute(minute);

                    updateCellDescText(m_objListAdapter.convertIndexToPosition(BaseConditionListItemAdapter.ROWINDEX_HOUR_MINUTE),
                            DataSupport.getBcHmText(si));
                }
            };
            // The last argument selects a 24-hour clock, matching the 0 to 23 hour stored by
            // onTimeSet.
            TimePickerDialog dlg = new TimePickerDialog(getActivity(),
                    listener,
                    si.getBcHour(),
                    si.getBcMinute(),
                    true);
            dlg.show();
        }
    }

    /**
     * Containers of other types are ignored. The tag is the list mode set in onSelectItemAt, and
     * it decides which field receives the selection id.
     */
    @Override
    public void onSaveContainer(Container.DataContainer ref) {
        if (!(ref instanceof Container.StaticListDataContainer)) {
            return;
        }

        int iIndex = 0;
        int iFindType = ref.getTag();
        Container.StaticListDataContainer container = (Container.StaticListDataContainer) ref;
        DataSupport ds = DataSupport.get();
        SettingInfo si = m_objLocalSetting;

        switch (iFindType) {
            case SelectItemListFragment.MODE_BC_REGION:
                iIndex = BaseConditionListItemAdapter.ROWINDEX_REGION;
                si.setBcRegion(DataSupport.getSelectionIdFrom(container));
                updateCellDescText(m_objListAdapter.convertIndexToPosition(iIndex), ds.getBcRegionText(si));
                // When the current city does not belong to the new region, the region's default
                // city replaces it and the city row is refreshed.
                if (ds.checkCity(si.getBcCity(), si.getBcRegion()) == false) {
                    // 最初のシティをセットしなおします。
                    si.setBcCity(ds.getDefaultCityInRegion(si.getBcRegion()));
                    updateCellDescText(m_objListAdapter.convertIndexToPosition(BaseConditionListItemAdapter.ROWINDEX_CITY), ds.getBcCityText(si));
                }
                // Region or city text of "-" skips the coordinate and time-zone update, so only a
                // named choice overwrites latitude, longitude and time zone.
                if(ds.getBcRegionText(si).compareTo("-") != 0){
                    updateLatLonTimeZoneByRegionCity();
                }
                break;
            case SelectItemListFragment.MODE_BC_CITY:
                iIndex = BaseConditionListItemAdapter.ROWINDEX_CITY;
                si.setBcCity(DataSupport.getSelectionIdFrom(container));
                updateCellDescText(m_objListAdapter.convertIndexToPosition(iIndex), ds.getBcCityText(si));
                if(ds.getBcCityText(si).compareTo("-") != 0){
                    updateLatLonTimeZoneByRegionCity();
                }
                break;
            case SelectItemListFragment.MODE_BC_TIME_ZONE:
                iIndex = BaseConditionListItemAdapter.ROWINDEX_TIME_ZONE;
                si.setBcTimeZone(DataSupport.getSelectionIdFrom(container));
                updateCellDescText(m_objListAdapter.convertIndexToPosition(iIndex),
                        ds.getBcTimeZoneText(si));
                break;
            case SelectItemListFragment.MODE_BC_MASK_ANGLE:
                iIndex = BaseConditionListItemAdapter.ROWINDEX_MASK_ANGLE;
                si.setBcMaskAngle(DataSupport.getSelectionIdFrom(container));
                updateCellDescText(m_objListAdapter.convertIndexToPosition(iIndex),
                        ds.getBcMaskAngleText(si));
                break;
        }
    }

    /**
     * Applies the chosen region or city's coordinates and time zone to the local setting, then
     * refreshes the position rows. A row off screen is reached through a cell built from the same
     * setting object, so it already shows the new values.
     */
    protected void updateLatLonTimeZoneByRegionCity(){
        // DataSupport writes latitude, longitude and time zone into the local copy before the rows
        // are redrawn from it.
        DataSupport ds = DataSupport.get();
        ds.updateLatLonTimeZoneByRegionCity(m_objLocalSetting);

        // LAT/LON再表示
        PositionInputView pivLat = getPositionInputViewAt(BaseConditionListItemAdapter.ROWINDEX_LAT);
        if (pivLat != null) {
            // updateDisplay reports degree and minute back through onChangeValue. Because the
            // setting already holds those same numbers, nothing counts as changed, and the region
            // and city just chosen are not cleared.
            pivLat.updateDisplay(
                    m_objLocalSetting.getBcLatDegree(),
                    m_objLocalSetting.getBcLatMinute(),
                    m_objLocalSetting.getBcLatDirection());
        }

        PositionInputView pivLon = getPositionInputViewAt(BaseConditionListItemAdapter.ROWINDEX_LON);
        if (pivLon != null) {
            pivLon.updateDisplay(
                    m_objLocalSetting.getBcLonDegree(),
                    m_objLocalSetting.getBcLonMinute(),
                    m_objLocalSetting.getBcLonDirection());
        }

        // The time zone changes with the region or city, so its description row is refreshed too.
        updateCellDescText(m_objListAdapter.convertIndexToPosition(
                BaseConditionListItemAdapter.ROWINDEX_TIME_ZONE), ds.getBcTimeZoneText(m_objLocalSetting));

    }

    /**
     * isCancelable always returns true here, so the early return never fires. Validation runs with
     * recolouring; only a zero result saves and closes, otherwise the screen stays with the bad
     * fields shown in red.
     */
    @Override
    public void onTapNavigationBarRightButton() {

        Log.d("Permission", "BaseConditionFragment onTapNavigationBarRightButton1" );

        if (isCancelable() == false) {
            return;
        }
        Log.d("Permission", "BaseConditionFragment onTapNavigationBarRightButton2" );

        // チェックして問題があればセーブしません。
        int iError = checkLatLonValue(true);
        Log.d("Permission", "BaseConditionFragment onTapNavigationBarRightButton3" );

        // A nonzero result leaves SettingInfo unchanged.
        if (iError == 0) {
            Log.d("Permission", "BaseConditionFragment onTapNavigationBarRightButton4" );

            onSave();
            Log.d("Permission", "BaseConditionFragment onTapNavigationBarRightButton5" );

            getMainActivity().popBackView();
        }
        Log.d("Permission", "BaseConditionFragment onTapNavigationBarRightButton6" );

    }

    /**
     * Each field is copied from the local copy to the shared instance one by one, then
     * saveBaseSetting is called; any field added to the setting must also be copied here to be
     * kept.
     */
    @Override
    public void onSave() {
        super.onSave();

        Log.d("Permission", "BaseConditionFragment onSave1" );

        // 保存します。
        SettingInfo si = SettingInfo.get();
        SettingInfo siLocal = m_objLocalSetting;

        Log.d("Permission", "BaseConditionFragment onSave2" );

        si.setBcRegion(siLocal.getBcRegion());
        si.setBcCity(siLocal.getBcCity());
        si.setBcLatDegree(siLocal.getBcLatDegree());
        si.setBcLatMinute(siLocal.getBcLatMinute());
        si.setBcLatDirection(siLocal.getBcLatDirection());
        si.setBcLonDegree(siLocal.getBcLonDegree());
        si.setBcLonMinute(siLocal.getBcLonMinute());
        si.setBcLonDirection(siLocal.getBcLonDirection());
        si.setBcTimeZone(siLocal.getBcTimeZone());
        si.setBcYear(siLocal.getBcYear());
        si.setBcMonth(siLocal.getBcMonth());
        si.setBcDay(siLocal.getBcDay());
        si.setBcHour(siLocal.getBcHour());
        si.setBcMinute(siLocal.getBcMinute());
        si.setBcMaskAngle(siLocal.getBcMaskAngle());

        Log.d("Permission", "BaseConditionFragment onSave3" );

        si.saveBaseSetting();
        // Only PR mode broadcasts this message; AR mode saves without it.
        if (m_iMode == BC_MODE_PR) {
            // the radar returns its slider to the new base time
            getMainActivity().broadcastMessage(Const.MSG_TYPE__CHANGE_SETTING__POSITION_RADAR);
        }

        Log.d("Permission", "BaseConditionFragment onSave4" );

        Log.d("Permission", "BaseConditionFragment onSave5" );

    }

    //////////////////////////////////////////////////
    // Utils.InputValueChangeListener implementation
    //////////////////////////////////////////////////

    /**
     * PositionInputViewもしくはザ・リストからの値変更情報を受け取ります。
     *
     * @param value 値
     * @param type  値の種別
     */
    @Override
    public void onChangeValue(int value, int type, boolean bLatMode) {
        // Dispatches on type: the current location fills both coordinates, the current time fills
        // date and time, and the coordinate types update one field and clear region and city on a
        // real change.
        boolean bChangeInt = false;
        if (type == VALUE_TYPE_CURRENT_LOCATION) {
            GNSSLocationManager lm = getMainActivity().getLocationManager();
            // Without valid location data the location manager shows its own alert and nothing
            // changes.
            if (lm.getDataValid() == true) {
                // 緯度を更新します。

                double dData = lm.getLatitude();

                int iDir = Const.LAT_DIRECTION_NORTH;
                // The sign gives the direction and the magnitude gives degrees and minutes,
                // truncated. For example, -33.8688 gives south, 33 degrees and (0.8688 × 60 =
                // 52.128) 52 minutes.
                if (dData >= 0) {
                    iDir = Const.LAT_DIRECTION_NORTH;
                } else {
                    iDir = Const.LAT_DIRECTION_SOUTH;
                    dData *= -1.0;
                }

                int iDeg = (int) dData;
                int iMin = (int) ((dData - iDeg) * 60.0);

                // The setting is written before updateDisplay, so the values that the display
                // echoes back already match and do not count as edits.
                m_objLocalSetting.setBcLatDirection(iDir);
                m_objLocalSetting.setBcLatDegree(iDeg);
                m_objLocalSetting.setBcLatMinute(iMin);

                PositionInputView pivLat = getPositionInputViewAt(BaseConditionListItemAdapter.ROWINDEX_LAT);
                if (pivLat != null) {
                    pivLat.updateDisplay(iDeg, iMin, iDir);
                }

                dData = lm.getLongitude();

                iDir = Const.LON_DIRECTION_EAST;
                if (dData >= 0) {
                    iDir = Const.LON_DIRECTION_EAST;
                } else {
                    iDir = Const.LON_DIRECTION_WEST;
                    dData *= -1.0;
                }

                iDeg = (int) dData;
                iMin = (int) ((dData - iDeg) * 60.0);

                m_objLocalSetting.setBcLonDirection(iDir);
                m_objLocalSetting.setBcLonDegree(iDeg);
                m_objLocalSetting.setBcLonMinute(iMin);

                PositionInputView pivLon = getPositionInputViewAt(BaseConditionListItemAdapter.ROWINDEX_LON);
                if (pivLon != null) {
                    pivLon.updateDisplay(iDeg, iMin, iDir);
                }

                DataSupport ds = DataSupport.get();
                // Region値更新
                m_objLocalSetting.setBcRegion(Const.BC_REGION_NONE);
                updateCellDescText(m_objListAdapter.convertIndexToPosition(
                        BaseConditionListItemAdapter.ROWINDEX_REGION), ds.getBcRegionText(m_objLocalSetting));
                m_objLocalSetting.setBcCity(Const.BC_CITY_NONE);
                updateCellDescText(m_objListAdapter.convertIndexToPosition(
                        BaseConditionListItemAdapter.ROWINDEX_CITY), ds.getBcCityText(m_objLocalSetting));
            } else {
                lm.DispAlertDlg(getMainActivity());
            }
        } else if (type == VALUE_TYPE_CURRENT_TIME) {
            // Calendar.getInstance uses the device's default time zone; its zero-based month gets
            // 1 added before storing.
            Calendar now = Calendar.getInstance();
            m_objLocalSetting.setBcYear(now.get(Calendar.YEAR));
            m_objLocalSetting.setBcMonth(now.get(Calendar.MONTH) + 1);
            m_objLocalSetting.setBcDay(now.get(Calendar.DAY_OF_MONTH));
            m_objLocalSetting.setBcHour(now.get(Calendar.HOUR_OF_DAY));
            m_objLocalSetting.setBcMinute(now.get(Calendar.MINUTE));

            updateCellDescText(m_objListAdapter.convertIndexToPosition(
                    BaseConditionListItemAdapter.ROWINDEX_YEAR_MONTH_DATE), DataSupport.getBcYmdText(m_objLocalSetting));
            updateCellDescText(m_objListAdapter.convertIndexToPosition(
                    BaseConditionListItemAdapter.ROWINDEX_HOUR_MINUTE), DataSupport.getBcHmText(m_objLocalSetting));

        }
        // Latitude / Longitude
        else if ((type == VALUE_TYPE_DEGREE) ||
                (type == VALUE_TYPE_MINUTE) ||
                (type == VALUE_TYPE_DIRECTION)) {

            // A value is stored only when it differs, so echoes of unchanged values from
            // updateDisplay do not clear the region and city.
            if (bLatMode) {
                if (type == VALUE_TYPE_DEGREE) {
                    if (m_objLocalSetting.getBcLatDegree() != value) {
                        m_objLocalSetting.setBcLatDegree(value);
                        bChangeInt = true;
                    }
                } else if (type == VALUE_TYPE_MINUTE) {
                    if (m_objLocalSetting.getBcLatMinute() != value) {
                        m_objLocalSetting.setBcLatMinute(value);
                        bChangeInt = true;
                    }
                } else if (type == VALUE_TYPE_DIRECTION) {
                    if (m_objLocalSetting.getBcLatDirection() != value) {
                        m_objLocalSetting.setBcLatDirection(value);
                        bChangeInt = true;
                    }
                }
            } else if (!bLatMode) {
                if (type == VALUE_TYPE_DEGREE) {
                    if (m_objLocalSetting.getBcLonDegree() != value) {
                        m_objLocalSetting.setBcLonDegree(value);
                        bChangeInt = true;
                    }
                } else if (type == VALUE_TYPE_MINUTE) {
                    if (m_objLocalSetting.getBcLonMinute() != value) {
                        m_objLocalSetting.setBcLonMinute(value);
                        bChangeInt = true;
                    }
                } else if (type == VALUE_TYPE_DIRECTION) {
                    if (m_objLocalSetting.getBcLonDirection() != value) {
                        m_objLocalSetting.setBcLonDirection(value);
                        bChangeInt = true;
                    }
                }
            }
            // Any real coordinate edit means the position no longer matches the chosen region and
            // city, so both become none.
            if (bChangeInt == true) {

                DataSupport ds = DataSupport.get();
                // Region値更新
                m_objLocalSetting.setBcRegion(Const.BC_REGION_NONE);
                m_objLocalSetting.setBcCity(Const.BC_CITY_NONE);
                updateCellDescText(m_objListAdapter.convertIndexToPosition(
                        BaseConditionListItemAdapter.ROWINDEX_REGION), ds.getBcRegionText(m_objLocalSetting));
                updateCellDescText(m_objListAdapter.convertIndexToPosition(
                        BaseConditionListItemAdapter.ROWINDEX_CITY), ds.getBcCityText(m_objLocalSetting));
            }

        }
    }

    //////////////////////////////////////////////////
    // own event handling
    //////////////////////////////////////////////////

    /**
     * 緯度・経度の入力値を確認して、保存可能かチェックします。
     *
     * @return エラーがあれば0以外
     */
    protected int checkLatLonValue(boolean bUpdateInput) {
        // The flags from both rows are ORed together, so the result shows which field kind failed
        // but not which row. For example, latitude 0 with a bad longitude minute (2) gives 2. When
        // neither row view is found the result is 0.
        int iError = 0;
        PositionInputView pivLat = getPositionInputViewAt(BaseConditionListItemAdapter.ROWINDEX_LAT);
        if (pivLat != null) {
            iError = pivLat.onChangeValue(bUpdateInput);
        }
        PositionInputView pivLon = getPositionInputViewAt(BaseConditionListItemAdapter.ROWINDEX_LON);
        if (pivLon != null) {
            iError |= pivLon.onChangeValue(bUpdateInput);
        }
        return iError;
    }

    protected PositionInputView getPositionInputViewAt(int iIndex) {
        // Returns null unless the cell at that position is a ListItemView whose accessory is a
        // PositionInputView. A row that is off screen has no cell, so one is built from the local
        // setting; its stored value is then still checked.
        int iPosition = m_objListAdapter.convertIndexToPosition(iIndex);
        View listCell = Utils.getListViewCell(m_objListView, iPosition);
        if ((listCell == null) && (iPosition >= 0)) {
            // A cell built here is read from the local setting and used only for the check; it is
            // not added to the list by this code.
            listCell = m_objListAdapter.getView(iPosition, null, m_objListView);
        }
        PositionInputView ret = null;

        if ((listCell != null) && (listCell instanceof ListBaseFragment.ListItemView)) {
            View accessary = ((ListBaseFragment.ListItemView) listCell).getAccessaryView();
            if ((accessary != null) && (accessary instanceof PositionInputView)) {
                ret = (PositionInputView) accessary;
            }
        }
        return ret;
    }

    ////////////////////////////////////////
    //  パーミッション確認
    ////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Request code 0 is the one sent from onClickSelectLocationButton. On a grant, setting 1
        // is stored, the location manager is resumed and the check runs again, this time applying
        // the current location; any other outcome stores 3.
        if (requestCode == 0) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                getMainActivity().setAccessSetting(permissions[0], 1);

                Log.d("PermissionsResult", permissions[0] + " : 1  Base");

                getMainActivity().getLocationManager().resume(getMainActivity(), false);

                m_objListAdapter.permissionCheckCurrentLocation();
            } else {
                // The arrays are empty when the request was cancelled, so the permission is named.
                getMainActivity().setAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION, 3);

                Log.d("PermissionsResult", Manifest.permission.ACCESS_FINE_LOCATION + " : 3  Base");

            }
        }
    }

    //////////////////////////////////////////////////
    // public methods
    //////////////////////////////////////////////////

    @Override
    public String getNavigationBarLeftButtonTitle() {
        // Label for the left navigation button.
        return "Cancel";
    }

    @Override
    protected boolean isCancelable() {
        // Always true, so the Done button never returns early in onTapNavigationBarRightButton.
        return true;
    }
}

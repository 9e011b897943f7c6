/*
 * Tests the base condition screen in radar (BC_MODE_PR) and AR (BC_MODE_AR) mode, and the list
 * screen it opens for each choice. Setup starts the app and opens the radar screen. Tests open the
 * base condition screen, pick rows with tap, type into its PositionInputView fields and leave with
 * the navigation bar buttons: right for Done, left for Cancel or back. Edits stay in the
 * fragment's m_objLocalSetting until Done, and saved reads the stored column to show what reached
 * the database. In the lists used here, a row's stored code is its position plus one.
 */
package jp.lanrania.gnssview.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import jp.lanrania.gnssview.android.AppRun;
import jp.lanrania.gnssview.android.MainActivity;
import jp.lanrania.gnssview.android.common.Utils;

/** The base condition in radar and AR mode, and the list screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseConditionTest {
    private MainActivity activity;
    private PositionRadarFragment radar;

    @Before
    public void openRadar() throws Exception {
        AppRun.serve(true);
        activity = AppRun.start().get();
        // The first ImageButton on the top menu opens the radar screen.
        AppRun.views(AppRun.screen(activity).getView(), ImageButton.class).get(0).performClick();
        radar = (PositionRadarFragment) AppRun.screen(activity);
    }

    private BaseConditionFragment openBaseCondition(int mode) {
        activity.showBaseConditionView(mode);
        return (BaseConditionFragment) AppRun.screen(activity);
    }

    private static ListView list(androidx.fragment.app.Fragment fragment) {
        return AppRun.views(fragment.getView(), ListView.class).get(0);
    }

    private static void tap(ListView list, int position) {
        // performItemClick with a null view runs the list's item click listener with the row's
        // position and id, without a row view.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    private String saved(String column) {
        return AppRun.savedSetting(activity, column);
    }

    /**
     * Picking Asia sets region 2 and city 15 with that city's place, but only in the local
     * setting. LAT_d stays 35 until Done saves every field and returns to the same radar fragment.
     */
    @Test
    public void regionAndCityFromTheListSetThePlaceAndDoneSavesIt() {
        // The seek bar is moved off its place so the test can see Done reset it, to 144 after the
        // save.
        radar.m_objSeekBar.setProgress(200);
        activity.onTapNavigationBarRightButton();
        BaseConditionFragment bc = (BaseConditionFragment) AppRun.screen(activity);
        assertEquals("Base Condition", bc.getTitle());

        tap(list(bc), BaseConditionFragment.BaseConditionListItemAdapter.ROWINDEX_REGION);
        SelectItemListFragment regions = (SelectItemListFragment) AppRun.screen(activity);
        assertEquals("Region", regions.getTitle());
        tap(list(regions), 1);                                  // Asia
        activity.onTapNavigationBarLeftButton();
        bc = (BaseConditionFragment) AppRun.screen(activity);
        assertEquals(2, bc.m_objLocalSetting.getBcRegion());
        assertEquals(15, bc.m_objLocalSetting.getBcCity());     // Seoul, the region's first city
        assertEquals(37, bc.m_objLocalSetting.getBcLatDegree());
        assertEquals(126, bc.m_objLocalSetting.getBcLonDegree());
        assertEquals("35", saved("LAT_d"));

        activity.onTapNavigationBarRightButton();              // Done
        assertSame(radar, AppRun.screen(activity));
        assertEquals("2", saved("Region"));
        assertEquals("15", saved("City"));
        assertEquals("37", saved("LAT_d"));
        assertEquals("34", saved("LAT_m"));
        assertEquals("126", saved("LONG_d"));
        assertEquals(144, radar.m_objSeekBar.getProgress());    // back to the new base time
    }

    @Test
    public void doneRefusesAWrongLatitudeAndBackDiscardsTheEdit() {
        BaseConditionFragment bc = openBaseCondition(BaseConditionFragment.BC_MODE_PR);
        BaseConditionFragment.PositionInputView lat = bc.getPositionInputViewAt(BaseConditionFragment.BaseConditionListItemAdapter.ROWINDEX_LAT);
        assertNotNull(lat);
        // 95 is outside the ±90 latitude range, so Done keeps the screen and saves nothing.
        lat.m_objDegreeEdit.setText("95");
        activity.onTapNavigationBarRightButton();
        assertSame(bc, AppRun.screen(activity));
        assertEquals("35", saved("LAT_d"));

        lat.m_objDegreeEdit.setText("40");
        // checkLatLonValue returns 0 for 40, and a typed value clears the region to 0. Cancel then
        // drops the whole edit, so the database still holds 35 and region 1.
        assertEquals(0, bc.checkLatLonValue(false));
        assertEquals(0, bc.m_objLocalSetting.getBcRegion());    // typed by hand: no region or city
        activity.onTapNavigationBarLeftButton();                // Cancel
        assertSame(radar, AppRun.screen(activity));
        assertEquals("35", saved("LAT_d"));
        assertEquals("1", saved("Region"));
    }

    @Test
    public void doneChecksALatitudeScrolledOffScreen() {
        BaseConditionFragment bc = openBaseCondition(BaseConditionFragment.BC_MODE_PR);
        BaseConditionFragment.PositionInputView lat = bc.getPositionInputViewAt(BaseConditionFragment.BaseConditionListItemAdapter.ROWINDEX_LAT);
        // The empty degree field loses focus, and the list then scrolls to the mask angle row, so
        // the latitude row has no cell. Done must still refuse the blank value, so its check does
        // not depend on the cell being on screen.
        lat.m_objDegreeEdit.setText("");
        lat.m_objDegreeEdit.getOnFocusChangeListener().onFocusChange(lat.m_objDegreeEdit, false);    // focus moves on
        list(bc).setSelection(BaseConditionFragment.BaseConditionListItemAdapter.ROWINDEX_MASK_ANGLE);
        AppRun.settle();
        assertNull(Utils.getListViewCell(list(bc), BaseConditionFragment.BaseConditionListItemAdapter.ROWINDEX_LAT));
        activity.onTapNavigationBarRightButton();
        assertSame(bc, AppRun.screen(activity));
        assertEquals("35", saved("LAT_d"));
    }

    @Test
    public void listScreenHandsBackTheOneChoice() {
        BaseConditionFragment bc = openBaseCondition(BaseConditionFragment.BC_MODE_PR);
        tap(list(bc), BaseConditionFragment.BaseConditionListItemAdapter.ROWINDEX_TIME_ZONE);
        SelectItemListFragment zones = (SelectItemListFragment) AppRun.screen(activity);
        assertTrue(zones.m_objContainer.itemAt(14).isSelected());    // code 15, UTC+9:00
        tap(list(zones), 0);
        // Two taps in a row leave one selection, the last, so back hands time zone code 2 to the
        // base condition.
        tap(list(zones), 1);
        int selected = 0;
        for (int i = 0; i < zones.m_objContainer.itemCount(); i++) {
            selected += zones.m_objContainer.itemAt(i).isSelected() ? 1 : 0;
        }
        assertEquals(1, selected);
        activity.onTapNavigationBarLeftButton();
        bc = (BaseConditionFragment) AppRun.screen(activity);
        assertEquals(2, bc.m_objLocalSetting.getBcTimeZone());
    }

    @Test
    public void arSettingsTakeDateTimeAndMaskAngle() {
        // AR mode shows five rows for time and mask angle, and Done must leave the place alone, so
        // LAT_d stays 35.
        BaseConditionFragment bc = openBaseCondition(BaseConditionFragment.BC_MODE_AR);
        assertEquals("AR Settings", bc.getTitle());
        assertEquals(5, list(bc).getCount());

        AppRun.text(bc.getView(), "Current Time").performClick();
        // The hour is read just after Current Time sets the clock fields, so it matches the saved
        // hour.
        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        tap(list(bc), 1);                                        // Year/Month/Day
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MARCH is 2, so the saved 3 shows months are stored counting from one.
        date.updateDate(2025, Calendar.MARCH, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        tap(list(bc), 4);                                        // Mask Angle
        SelectItemListFragment masks = (SelectItemListFragment) AppRun.screen(activity);
        tap(list(masks), 3);                                     // 15 degrees
        // Back from the mask list returns to the same base condition fragment rather than a new
        // one.
        activity.onTapNavigationBarLeftButton();
        assertSame(bc, AppRun.screen(activity));
        activity.onTapNavigationBarRightButton();               // Done

        assertEquals("2025", saved("LocalTime_Year"));
        assertEquals("3", saved("LocalTime_Month"));
        assertEquals("4", saved("LocalTime_Date"));
        assertEquals(hour, saved("LocalTime_Hour"));
        assertEquals("4", saved("MaskAngle"));
        assertEquals("35", saved("LAT_d"));
    }
}

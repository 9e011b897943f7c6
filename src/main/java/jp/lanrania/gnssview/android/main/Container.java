/*
 * Holds the data behind the app's editing screens. A base container carries a tag, a title and an
 * optional description, and can hand itself to a fragment that implements the save callback. A
 * date-time container converts its separate fields to and from a Date. List containers expose
 * items that report an ID, texts and a selection state. StaticListDataContainer keeps its items in
 * an ArrayList and enforces single or multiple selection, while the base list types return empty
 * defaults for subclasses to override.
 */
package jp.lanrania.gnssview.android.main;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.lanrania.gnssview.android.common.Utils;

public class Container {

// Base Data Container
    public static class DataContainer {
        /**
         * Caller-defined identifier, -1 until set; the list screen stores its mode here.
         */
        protected int m_iTag = -1;
        protected String m_strTitle = null;
        /**
         * Null means no description; hasDescription tests exactly this, and the list adapter adds
         * a header row when it is set.
         */
        protected String m_strDescription = null;

        public void setTag(int tag) { m_iTag = tag; }
        public int getTag() { return m_iTag; }
        public void setTitle(String title) { m_strTitle = title; }
        public String getTitle() { return m_strTitle; }
        public void setDescription(String desc) { m_strDescription = desc; }
        public String getDescription() { return m_strDescription; }
        public boolean hasDescription() { return m_strDescription != null; }

        /**
         * Passes this container to the fragment only when the fragment implements
         * DataContainerDelegate; a null or other fragment is ignored and nothing is saved.
         */
        public void save(Fragment frg)
        {
            if(frg != null && frg instanceof DataContainerDelegate)
            {
                DataContainerDelegate delegate = (DataContainerDelegate)frg;
                delegate.onSaveContainer(this);
            }
        }
    }

    /**
     * Callback for fragments that receive an edited container; being package-private, it can only
     * be implemented by classes in this package.
     */
    interface DataContainerDelegate
    {
        void onSaveContainer(DataContainer DataContainer);
    }

// Date Time Data Container
    public static class DateTimeDataContainer extends DataContainer
    {
        /**
         * Flags for whether the date part and the time part are in use; nothing in this class
         * reads them, and getDateObject always uses all six fields.
         */
        protected boolean m_bDateFlag = false;
        protected boolean m_bTimeFlag = false;
        /**
         * Month is kept 1-based (1 to 12) by setDateObject, and hour holds 0 to 23 from
         * HOUR_OF_DAY.
         */
        protected int m_iYear = 0;
        protected int m_iMonth = 0;
        protected int m_iDay = 0;
        protected int m_iHour = 0;
        protected int m_iMinute = 0;
        protected int m_iSecond = 0;

        public boolean getDateFlag() { return m_bDateFlag; }
        public void setDateFlag(boolean flag) { m_bDateFlag = flag; }
        public boolean getTimeFlag() { return m_bTimeFlag; }
        public void setTimeFlag(boolean flag) { m_bTimeFlag = flag; }
        public int getYear() { return m_iYear; }
        public void setYear(int year) { m_iYear = year; }
        public int getMonth() { return m_iMonth; }
        public void setMonth(int month) { m_iMonth = month; }
        public int getDay() { return m_iDay; }
        public void setDay(int day) { m_iDay = day; }
        public int getHour() { return m_iHour; }
        public void setHour(int hour) { m_iHour = hour; }
        public int getMinute() { return m_iMinute; }
        public void setMinute(int minute) { m_iMinute = minute; }
        public int getSecond() { return m_iSecond; }
        public void setSecond(int second) { m_iSecond = second; }

        // Month is stored 1-based; Calendar months are 0-based
        public Date getDateObject()
        {
            // Both conversions use Utils.createCalendar, so the fields are read and written in
            // that calendar's time zone; for example, year 2024, month 3, day 1 is set as Calendar
            // month 2.
            Calendar calendar = Utils.createCalendar();
            calendar.set(getYear(), getMonth() - 1, getDay(), getHour(), getMinute(), getSecond());
            return calendar.getTime();
        }

        public void setDateObject(Date date)
        {
            Calendar calendar = Utils.createCalendar();
            // Copies each field back out; Calendar.MONTH is 0-based, so March (2) is stored as 3.
            // A null date throws here.
            calendar.setTime(date);
            setYear(calendar.get(Calendar.YEAR));
            setMonth(calendar.get(Calendar.MONTH) + 1);
            setDay(calendar.get(Calendar.DAY_OF_MONTH));
            setHour(calendar.get(Calendar.HOUR_OF_DAY));
            setMinute(calendar.get(Calendar.MINUTE));
            setSecond(calendar.get(Calendar.SECOND));
        }
    }

// List Item Data
    public static class ListItemData
    {
        /**
         * The base item returns placeholder values (ID -1, no texts, option 0, unselected) and
         * ignores setSelected; StaticListItemData replaces them with stored fields.
         */
        public int ID() { return -1; }
        public String title() { return null; }
        public String descriptionText() { return null; }
        public String description2Text() { return null; }
        public int optionNumber() { return 0; }
        public boolean isSelected() { return false; }

        public void setSelected(boolean flag) {}
    }

// List Data Container
    public static class ListDataContainer extends DataContainer
    {
        protected boolean m_bMultipleFlag = false;
        /**
         * Default choice typed as Object; StaticListDataContainer reads it as an Integer ID
         * through hasDefaultID and getDefaultID.
         */
        protected Object m_objDefaultValue = null;

        public boolean isMultiple() { return m_bMultipleFlag; }
        public void setMultiple(boolean flag) { m_bMultipleFlag = flag; }
        public Object getDefaultValue() { return m_objDefaultValue; }
        public void setDefaultValue(Object defaultVal) { m_objDefaultValue = defaultVal; }

        /**
         * Empty list by default: no items, itemAt gives null, and the selection calls do nothing.
         */
        public int itemCount() { return 0; }
        public ListItemData itemAt(int idx) { return null; }
        public void selectItem(int idx, boolean flag) {}
        public void clearAllSelected() {}
    }

    public static class StaticListDataContainer extends ListDataContainer
    {
        /**
         * Items kept in insertion order; an index here is the position used by itemAt and
         * selectItem.
         */
        protected List<ListItemData> m_aryListItemData = new ArrayList<ListItemData>();

        public int itemCount() { return m_aryListItemData.size(); }
        public ListItemData itemAt(int idx) { return m_aryListItemData.get(idx); }
        /**
         * In multiple mode only the given item changes. In single mode, selecting an item first
         * clears all others, so at most one stays selected; passing false just deselects that
         * item. An index outside 0 to itemCount-1 throws from ArrayList.get.
         */
        public void selectItem(int idx, boolean flag)
        {
            if (m_bMultipleFlag)
            {
                ListItemData itemData = itemAt(idx);
                itemData.setSelected(flag);
            }
            else
            {
                if(flag)
                {
                    clearAllSelected();
                }
                ListItemData itemData = itemAt(idx);
                itemData.setSelected(flag);
            }
        }

        public void clearAllSelected()
        {
            for (ListItemData data : m_aryListItemData)
            {
                data.setSelected(false);
            }
        }

        public void addListItemData(ListItemData itemData) {
            m_aryListItemData.add(itemData);
        }

        /**
         * The instanceof test alone already rejects null; a default of any other type counts as no
         * default.
         */
        public boolean hasDefaultID() { return m_objDefaultValue != null && m_objDefaultValue instanceof Integer; }
        /**
         * Call only after hasDefaultID returns true: a null default throws NullPointerException
         * and a non-Integer one throws ClassCastException.
         */
        public int getDefaultID() { return ((Integer)m_objDefaultValue).intValue(); }
    }

    public static class StaticListItemData extends ListItemData
    {
        protected int m_iID = -1;
        protected String m_strTitle = null;
        protected String m_strDescription = null;
        protected String m_strDescription2 = null;
        protected int   m_iOptionNumber = 0;
        protected boolean m_bSelected = false;

        /**
         * Descriptions start null and the option number starts at 0; the setters below fill them
         * in afterwards.
         */
        public StaticListItemData(int iID, String strTitle, boolean bSelected)
        {
            m_iID = iID;
            m_strTitle = strTitle;
            m_bSelected = bSelected;
            m_strDescription = null;
            m_strDescription2 = null;
            m_iOptionNumber = 0;
        }

        public int ID() { return m_iID; }
        public String title() { return m_strTitle; }
        public String descriptionText() { return m_strDescription; }
        public String description2Text() { return m_strDescription2; }
        public int optionNumber() { return m_iOptionNumber; }
        public boolean isSelected() { return m_bSelected; }
        public void setSelected(boolean bSelected) { m_bSelected = bSelected;}

        public void setDescription(String desc) { m_strDescription = desc; }
        public void setDescription2(String desc) { m_strDescription2 = desc; }
        public void setOptionNumber(int number) { m_iOptionNumber = number; }
    }
}

/*
 * Shows a sky radar of satellite positions for a chosen moment, with per-constellation counts,
 * HDOP/VDOP, local and UTC time, and a slider that moves the moment. onCreateView builds the view
 * tree once and caches it. updateRadarInfo takes the stored base date plus the slider offset, asks
 * CalcSupport for satellite positions, filters them by the selected constellations and signals,
 * and passes the result to the nested RadarView along with the counts and DOP text. While the
 * fragment is resumed, rotation-vector events give a heading and a facing flag that RadarView uses
 * to rotate and mirror its drawing. Three static toggles (orientation, rotation, number labels)
 * are shared with RadarView and are stored in the BASE_SETTING table by ExecLoad and ExecSave.
 */
package jp.lanrania.gnssview.android.main;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nec.android.qzss.gnssview.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lanrania.gnssview.android.common.BaseFragment;
import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.DataBaseHelper;
import jp.lanrania.gnssview.android.common.DataSupport;
import jp.lanrania.gnssview.android.common.SettingInfo;
import jp.lanrania.gnssview.android.common.Utils;
import jp.lanrania.gnssview.android.gnsslm.GNSSLocationManager;

/**
 * Implements SensorEventListener so the fragment itself receives rotation-vector events. It is
 * registered in onResume and unregistered in onPause.
 */
public class PositionRadarFragment extends BaseFragment implements SensorEventListener
{
	/**
	 * Orientation codes passed to RadarView.updateRotate. RADAR_REVERSE_REVERSE sets iFactor to -1
	 * in updateRadarView, which mirrors satellite x positions and swaps the E and W labels.
	 * RADAR_REVERSE_NONE draws unmirrored. RADAR_REVERSE_UNKNOWN is never assigned in this class.
	 */
	public static int RADAR_REVERSE_UNKNOWN = 0;
	public static int RADAR_REVERSE_NONE = 1;
	public static int RADAR_REVERSE_REVERSE = 2;

	/**
	 * The slider runs from 0 to 288 and its centre, 144, is the stored base time. Each step is 5
	 * minutes, so the full travel covers 720 minutes either side of the base time.
	 */
	protected static final int DEF_SLIDER_VALUE_HALF_RANGE = 144;
	protected static final int DEF_MINUTE_PER_SLIDER_STEP = 5;
	protected static final float DEF_NUM_INFO_FONT_SCALE = 2.0f;

	/**
	 * These toggles are static, so their values outlive a single view and are visible to the
	 * static nested RadarView. true is saved as EastWest = 1 and maps to RADAR_REVERSE_NONE; false
	 * maps to RADAR_REVERSE_REVERSE.
	 */
	protected static boolean m_bDirection = true; //最初だけtrueにする
	protected static boolean m_bRotate = true;
	/**
	 * Cleared in onCreateView when the device has no rotation-vector sensor, and nothing here sets
	 * it back to true. While it is false, loadSetting forces m_bRotate off and the rotate button
	 * ignores taps.
	 */
	protected static boolean m_bRotateEnabled = true;
	/**
	 * Reassigned on each full build in onCreateView. The click handlers swap these buttons' images
	 * whenever a toggle changes.
	 */
	protected static ImageButton m_objImgBtnDirection;
	protected static ImageButton m_objImgBtnRotate;
	/**
	 * Read by RadarView.updateRadarView to show or hide each satellite's number label.
	 */
	protected static boolean m_bDispSatNum = true;
	protected static ImageButton m_objImgBtnSatNum;

	protected RadarView m_objRadarView;
	/**
	 * Records whether each DOP label is currently in the smaller "insufficient" font. This lets
	 * updateRadarInfo call setTextSize only when a label switches between a numeric value and
	 * "insufficient".
	 */
	protected boolean m_bHdopValueSmallFont = false;
	protected boolean m_bVdopValueSmallFont = false;
	protected TextView m_objHdopValueLabel;
	protected TextView m_objVdopValueLabel;
	protected TextView m_objVisibleGnssValueLabel;
	protected TextView m_objQzsValueLabel;
	protected TextView m_objGpsValueLabel;
	protected TextView m_objGloValueLabel;
	protected TextView m_objBdsValueLabel;
	protected TextView m_objGalValueLabel;
	protected TextView m_objSbsValueLabel;
	protected TextView m_objLocalTimeView;
	protected TextView m_objUtcTimeView;
	protected SeekBar m_objSeekBar;

	/**
	 * Root of the built screen. onCreateView returns it again instead of rebuilding, and
	 * onDestroyView detaches it from its parent so it can be re-added later.
	 */
	protected View m_objRootView;

	/**
	 * Shared GNSS manager. It supplies fix validity and latitude/longitude for the declination
	 * estimate, and is resumed and paused together with this fragment.
	 */
	protected GNSSLocationManager m_objGnssLManager = null;

	protected SensorManager m_objSensorManager;
	protected Sensor m_objRotationVectorSensor;
	/**
	 * Geomagnetic model from the latest fix; onSensorChanged reads its declination to correct the
	 * heading.
	 */
	protected GeomagneticField m_objGf;
	/**
	 * Compared with the current fix in onSensorChanged when deciding whether to rebuild m_objGf.
	 */
	protected float m_fLastLat;
	protected float m_fLastLon;


	/**
	 * Public no-argument constructor, which the Android framework needs to re-create fragments.
	 */
	public PositionRadarFragment()
	{
	}

	@Override
	public String getTitle()
	{
		return "Position Radar";
	}

	@Override
	public String getNavigationBarLeftButtonTitle()
	{
		return "Main";
	}

	/**
	 * Empty text for the right navigation button. Its icon comes from
	 * getNavigationBarRightButtonIcon, and a tap is handled by onTapNavigationBarRightButton.
	 */
	@Override
	public String getNavigationBarRightButtonTitle()
	{
		return "";
	}

	@Override
	public Drawable getNavigationBarLeftButtonIcon()
	{
		// State drawable that switches between the off and on images as the button is pressed.
		return Utils.createStateDrawable(getMainActivity(), R.drawable.navibar_back_icon_off, R.drawable.navibar_back_icon_on);
	}

	@Override
	public Drawable getNavigationBarRightButtonIcon()
	{
		return Utils.createStateDrawable(getMainActivity(), R.drawable.navibar_setting_button_off, R.drawable.navibar_setting_button_on);
	}

	/**
	 * Builds the whole screen on the first call: a header with the direction and rotate buttons,
	 * the square radar, a legend overlay with two buttons, a DOP and count strip, a time row with
	 * Reset, and the time slider. Later calls reuse the cached tree.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("PositionRadarFragment", "PositionRadarFragment onCreateView");
		// Runs on every call, including the reuse path, so the activity always knows this screen
		// is active.
		getMainActivity().setActiveDispNo(Const.DISP_NO_POSITION);
		// Reuse path. It refreshes the content and returns the existing tree, skipping the sensor
		// lookup, ExecLoad and widget creation. The listeners created on the first build remain in
		// place.
		if (m_objRootView != null)
		{
			updateRadarInfo();

			return m_objRootView;
		}

		FragmentActivity activity = getActivity();

		m_objGnssLManager = GNSSLocationManager.sharedManager();

		//サービスの取得
		m_objSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// センサーの取得
		m_objRotationVectorSensor = m_objSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		// Without a rotation-vector sensor the radar can only be shown fixed, so rotation is
		// disabled for good.
		if (m_objRotationVectorSensor == null)
		{
			m_bRotateEnabled = false;
		}

		// Must run before the buttons are created, because their starting images are chosen from
		// the static flags that loadSetting fills.
		ExecLoad(activity);

		float fBaseFontSize = Utils.getBaseFontPx();
		float fBaseMarginSize = Utils.getBaseMarginPx();
		float fScreenWidth = Utils.getScreenWidth();

		// fRadarSpace is six base margins. The radar side is screen width minus 2 × fRadarSpace,
		// and the radar section is screen width minus 1 × fRadarSpace. Example: a 1080 px screen
		// with a 10 px margin gives fRadarSpace 60, a 960 px radar and a 1020 px section.
		float fRadarSpace = fBaseMarginSize * 6.0f;
		int iMargin = (int)(fBaseMarginSize * 1.0f);
		int iMarginBig = (int)(fBaseMarginSize * 2.0f);

		//レーダーセクション作成
		//bodyエリア作成（背景色設定用）
		LinearLayout radarBodyView = Utils.createLinearLayout(activity, false);
		radarBodyView.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_SUB));

		//レーダーセクション作成
		//ベースエリア作成
		FrameLayout radarSection = new FrameLayout(activity);
		radarSection.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_MAIN));

		//ヘッダーエリア作成
		LinearLayout headerView = Utils.createLinearLayout(activity, true);

		// While rotation is on, the direction button gets the "_stop" images, because its click
		// handler only acts when m_bRotate is false.
		if (m_bRotate)		//回転ありの場合
		{
			if (!m_bDirection)
			{
				m_objImgBtnDirection = Utils.createImageButton(R.drawable.btn_ns_we_stop, R.drawable.btn_ns_we_stop,
															   R.drawable.btn_ns_we_stop, activity, 0.75f);
			}
			else
			{
				m_objImgBtnDirection = Utils.createImageButton(R.drawable.btn_ns_ew_stop, R.drawable.btn_ns_ew_stop,
															   R.drawable.btn_ns_ew_stop, activity, 0.75f);
			}
		}
		else				//回転なしの場合
		{
			if (!m_bDirection)
			{
				m_objImgBtnDirection = Utils.createImageButton(R.drawable.btn_ns_we, R.drawable.btn_ns_we,
															   R.drawable.btn_ns_we, activity, 0.75f);
			}
			else
			{
				m_objImgBtnDirection = Utils.createImageButton(R.drawable.btn_ns_ew, R.drawable.btn_ns_ew,
															   R.drawable.btn_ns_ew, activity, 0.75f);
			}
		}

		// Flips between the two fixed orientations, but only while rotation is off. It updates the
		// button image, saves the new state and redraws.
		m_objImgBtnDirection.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//回転なしの場合のみ
				if (!m_bRotate)
				{
					FragmentActivity activity = getActivity();
					//東西表示への切替
					if (!m_bDirection)	//南北表示
					{
						Utils.setImageButtonImage(R.drawable.btn_ns_ew, R.drawable.btn_ns_ew, R.drawable.btn_ns_ew,
												  activity, m_objImgBtnDirection, 0.75f);
						m_bDirection = true;
					}
					else	//東西表示
					{
						Utils.setImageButtonImage(R.drawable.btn_ns_we, R.drawable.btn_ns_we, R.drawable.btn_ns_we,
												  activity, m_objImgBtnDirection, 0.75f);
						m_bDirection = false;
					}

					ExecSave(activity);
					// updateRadarInfo also calls RadarView.updateRotate with the new m_bDirection,
					// so the mirrored or unmirrored layout appears at once.
					updateRadarInfo();
				}
			}
		});
		m_objImgBtnDirection.setAdjustViewBounds(false);
		m_objImgBtnDirection.setPadding(iMargin, iMargin, iMargin, 0);

		LinearLayout.LayoutParams objParams = Utils.LLLP_WW();
		objParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		headerView.addView(m_objImgBtnDirection, objParams);

		float fTxtFontSize = 1.5f * Utils.getBaseFontPx();
		int iColor = Utils.colorFromRGB(Const.COLOR_FONT_SUB);
		int iTxtColor = Utils.colorFromRGB(Const.COLOR_FONT_MAIN);
		CharSequence sTxtTekitou = "";

		// An empty label with weight 1 takes the free width between the direction button on the
		// left and the rotate button, which is pushed to the right edge.
		TextView northLabel = Utils.createTextView(activity, fTxtFontSize, iColor, sTxtTekitou);
		northLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		headerView.addView(northLabel, Utils.LLLP_ZF(1.0f));

		if (m_bRotate)
		{
			m_objImgBtnRotate = Utils.createImageButton(R.drawable.btn_rotation_on, R.drawable.btn_rotation_on,
														R.drawable.btn_rotation_on, activity, 0.75f);
		}
		else
		{
			m_objImgBtnRotate = Utils.createImageButton(R.drawable.btn_rotation_off, R.drawable.btn_rotation_off,
														R.drawable.btn_rotation_off, activity, 0.75f);
		}

		// Does nothing when there is no sensor. Otherwise it flips m_bRotate and re-selects the
		// direction button's image, because its "_stop" or normal look depends on m_bRotate.
		m_objImgBtnRotate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_bRotateEnabled)
				{
					FragmentActivity activity = getActivity();
					//回転切替
					if (m_bRotate)
					{
						Utils.setImageButtonImage(R.drawable.btn_rotation_off, R.drawable.btn_rotation_off, R.drawable.btn_rotation_off,
												  activity, m_objImgBtnRotate, 0.75f);
						m_bRotate = false;
					}
					else
					{
						Utils.setImageButtonImage(R.drawable.btn_rotation_on, R.drawable.btn_rotation_on, R.drawable.btn_rotation_on,
												  activity, m_objImgBtnRotate, 0.75f);
						m_bRotate = true;
					}

					if (m_bRotate)		//回転ありの場合
					{
						if (!m_bDirection)
						{
							Utils.setImageButtonImage(R.drawable.btn_ns_we_stop, R.drawable.btn_ns_we_stop, R.drawable.btn_ns_we_stop,
													  activity, m_objImgBtnDirection, 0.75f);
						}
						else
						{
							Utils.setImageButtonImage(R.drawable.btn_ns_ew_stop, R.drawable.btn_ns_ew_stop, R.drawable.btn_ns_ew_stop,
													  activity, m_objImgBtnDirection, 0.75f);
						}
					}
					else				//回転なしの場合
					{
						if (!m_bDirection)
						{
							Utils.setImageButtonImage(R.drawable.btn_ns_we, R.drawable.btn_ns_we, R.drawable.btn_ns_we,
													  activity, m_objImgBtnDirection, 0.75f);
						}
						else
						{
							Utils.setImageButtonImage(R.drawable.btn_ns_ew, R.drawable.btn_ns_ew, R.drawable.btn_ns_ew,
													  activity, m_objImgBtnDirection, 0.75f);
						}
					}

					ExecSave(activity);
					// The refresh resets the heading to 0. While rotation is on, the next sensor
					// event puts the live heading back.
					updateRadarInfo();
				}
			}
		});
		m_objImgBtnRotate.setAdjustViewBounds(true);
		m_objImgBtnRotate.setPadding(iMargin, iMargin, iMargin, 0);

		objParams = Utils.LLLP_WW();
		objParams.gravity = Gravity.TOP | Gravity.RIGHT;
		headerView.addView(m_objImgBtnRotate, objParams);

		objParams = Utils.LLLP_FW();
		objParams.gravity = Gravity.TOP;
		radarSection.addView(headerView, objParams);

		//レーダービュー作成
		//レーダーベースエリア作成
		LinearLayout radarLayout = Utils.createLinearLayout(activity, true);
		// Children are not clipped, so radar content that reaches past the radar's own box while
		// rotating stays visible.
		radarLayout.setClipChildren(false);

		//レーダー回転時の余白
		radarLayout.addView(Utils.createSpacerView(activity), Utils.LLLP_ZF(1.0f));

		m_objRadarView = new RadarView(activity);
		// The radar is square, so it uses the same side length for width and height.
		int iRadarSize = (int)(Utils.getScreenWidth() - fRadarSpace * 2.0f);
		radarLayout.addView(m_objRadarView, Utils.LLLP_NN(iRadarSize, iRadarSize));

		//レーダー回転時の余白
		radarLayout.addView(Utils.createSpacerView(activity), Utils.LLLP_ZF(1.0f));

		radarSection.addView(radarLayout, Utils.LLLP_FF());

		//凡例エリア作成
		LinearLayout legendRadar = Utils.createLinearLayout(activity, false);

		// A weight-1 spacer above the tail row pushes the legend and buttons to the bottom of the
		// radar section.
		legendRadar.addView(Utils.createSpacerView(activity), Utils.createSpacerLayputParamW(false, 1.0f));

		LinearLayout tailView = Utils.createLinearLayout(activity, true);
		LinearLayout legendSection = Utils.createLinearLayout(activity, false);

		//GPSの説明
		LinearLayout legendHeader = Utils.createLinearLayout(activity, true);

		float fSatelliteNameFontSize = fBaseFontSize * 1.2f;

		// Each legend row contains a name label 2.5 base font widths wide, so the dots line up
		// across rows, then an empty label, the same dot image RadarView.createSatelliteView uses
		// for that system, and a range text.
		TextView typeLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "GPS");
		int iWidth = (int)((Utils.getBaseFontWidthPx()) * 2.5f);
		legendHeader.addView(typeLabel, Utils.setGravity(Utils.LLLP_NW(iWidth), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		TextView plusLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "");
		objParams = Utils.LLLP_WW();
		legendHeader.addView(plusLabel, Utils.setGravity(objParams, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		ImageView satelliteImage = new ImageView(activity);
		satelliteImage.setImageResource(R.drawable.satellite_dot_gps);
		satelliteImage.setScaleType(ScaleType.FIT_CENTER);

		legendHeader.addView(satelliteImage, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		TextView bodyLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, " 1～64");
		legendHeader.addView(bodyLabel, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		legendSection.addView(legendHeader, Utils.LLLP_WW());

		//GLOの説明追加
		legendHeader = Utils.createLinearLayout(activity, true);

		typeLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "GLO");
		iWidth = (int)((Utils.getBaseFontWidthPx()) * 2.5f);
		legendHeader.addView(typeLabel, Utils.setGravity(Utils.LLLP_NW(iWidth), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		plusLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "");
		objParams = Utils.LLLP_WW();
		legendHeader.addView(plusLabel, Utils.setGravity(objParams, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		satelliteImage = new ImageView(activity);
		satelliteImage.setImageResource(R.drawable.satellite_dot_glo);
		satelliteImage.setScaleType(ScaleType.FIT_CENTER);

		legendHeader.addView(satelliteImage, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		bodyLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, " 700～799");
		legendHeader.addView(bodyLabel, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		legendSection.addView(legendHeader, Utils.LLLP_WW());

		//GALの説明追加
		legendHeader = Utils.createLinearLayout(activity, true);

		typeLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "GAL");
		iWidth = (int)((Utils.getBaseFontWidthPx()) * 2.5f);
		legendHeader.addView(typeLabel, Utils.setGravity(Utils.LLLP_NW(iWidth), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		plusLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "");
		objParams = Utils.LLLP_WW();
		legendHeader.addView(plusLabel, Utils.setGravity(objParams, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		satelliteImage = new ImageView(activity);
		satelliteImage.setImageResource(R.drawable.satellite_dot_gal);
		satelliteImage.setScaleType(ScaleType.FIT_CENTER);

		legendHeader.addView(satelliteImage, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		bodyLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, " E01～E36");
		legendHeader.addView(bodyLabel, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		legendSection.addView(legendHeader, Utils.LLLP_WW());

		//SBSの説明追加
		legendHeader = Utils.createLinearLayout(activity, true);

		typeLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "SBS");
		iWidth = (int)((Utils.getBaseFontWidthPx()) * 2.5f);
		legendHeader.addView(typeLabel, Utils.setGravity(Utils.LLLP_NW(iWidth), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		plusLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "");
		objParams = Utils.LLLP_WW();
		legendHeader.addView(plusLabel, Utils.setGravity(objParams, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		satelliteImage = new ImageView(activity);
		satelliteImage.setImageResource(R.drawable.satellite_dot_sbs_geo);
		satelliteImage.setScaleType(ScaleType.FIT_CENTER);

		legendHeader.addView(satelliteImage, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		bodyLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, " (GEO) 120～158");
		legendHeader.addView(bodyLabel, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		legendSection.addView(legendHeader, Utils.LLLP_WW());

		//QZSの説明
		legendHeader = Utils.createLinearLayout(activity, true);

		typeLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "QZS");
		iWidth = (int)((Utils.getBaseFontWidthPx()) * 2.5f);
		legendHeader.addView(typeLabel, Utils.setGravity(Utils.LLLP_NW(iWidth), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		plusLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "");
		objParams = Utils.LLLP_WW();
		legendHeader.addView(plusLabel, Utils.setGravity(objParams, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		satelliteImage = new ImageView(activity);
		satelliteImage.setImageResource(R.drawable.satellite_dot_qzo);
		satelliteImage.setScaleType(ScaleType.FIT_CENTER);

		legendHeader.addView(satelliteImage, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		// The QZS row shows two dots, QZO and GEO, matching the orbit split in
		// createSatelliteView.
		bodyLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, " (QZO) / ");
		legendHeader.addView(bodyLabel, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		satelliteImage = new ImageView(activity);
		satelliteImage.setImageResource(R.drawable.satellite_dot_geo);
		satelliteImage.setScaleType(ScaleType.FIT_CENTER);

		legendHeader.addView(satelliteImage, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		bodyLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, " (GEO) 193～201");
		legendHeader.addView(bodyLabel, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		legendSection.addView(legendHeader, Utils.LLLP_WW());

		//BDSの説明追加
		legendHeader = Utils.createLinearLayout(activity, true);

		typeLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "BDS");
		iWidth = (int)((Utils.getBaseFontWidthPx()) * 2.5f);
		legendHeader.addView(typeLabel, Utils.setGravity(Utils.LLLP_NW(iWidth), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		plusLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, "");
		objParams = Utils.LLLP_WW();
		legendHeader.addView(plusLabel, Utils.setGravity(objParams, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		satelliteImage = new ImageView(activity);
		satelliteImage.setImageResource(R.drawable.satellite_dot_bds);
		satelliteImage.setScaleType(ScaleType.FIT_CENTER);

		legendHeader.addView(satelliteImage, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		// The BDS row shows both BDS dots. createSatelliteView uses satellite_dot_bds when
		// getOrbit() is 1 and satellite_dot_bds_geo for any other value.
		bodyLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, " (NONGEO) / ");
		legendHeader.addView(bodyLabel, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		satelliteImage = new ImageView(activity);
		satelliteImage.setImageResource(R.drawable.satellite_dot_bds_geo);
		satelliteImage.setScaleType(ScaleType.FIT_CENTER);

		legendHeader.addView(satelliteImage, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		bodyLabel = Utils.createTextView(activity, fSatelliteNameFontSize, iTxtColor, " (GEO) C01～C59");
		legendHeader.addView(bodyLabel, Utils.setGravity(Utils.LLLP_WW(), Gravity.CENTER_VERTICAL | Gravity.LEFT));

		legendSection.addView(legendHeader, Utils.LLLP_WW());

		// The legend column takes weight 1 and sits bottom-left, leaving the buttons at their
		// natural width on the right.
		objParams = Utils.LLLP_ZW(1.0f);
		objParams.setMargins(iMargin, 0, 0, iMargin);
		objParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		tailView.addView(legendSection, objParams);

		LinearLayout linearButton = Utils.createLinearLayout(activity, false);

		// The starting image reflects the m_bDispSatNum value that ExecLoad just loaded.
		if (m_bDispSatNum)
		{
			m_objImgBtnSatNum = Utils.createImageButton(R.drawable.btn_satno_on, R.drawable.btn_satno_on,
														R.drawable.btn_satno_on, activity, 0.75f);
		}
		else
		{
			m_objImgBtnSatNum = Utils.createImageButton(R.drawable.btn_satno_off, R.drawable.btn_satno_off,
														R.drawable.btn_satno_off, activity, 0.75f);
		}

		// Toggles the static m_bDispSatNum and saves it. The refresh runs
		// RadarView.updateSatellite, which calls updateRadarView, and that shows or hides every
		// number label according to the flag.
		m_objImgBtnSatNum.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentActivity activity = getActivity();
				//衛星番号の表示切替
				if (m_bDispSatNum)
				{
					Utils.setImageButtonImage(R.drawable.btn_satno_off, R.drawable.btn_satno_off, R.drawable.btn_satno_off,
											  activity, m_objImgBtnSatNum, 0.75f);
					m_bDispSatNum = false;
				}
				else
				{
					Utils.setImageButtonImage(R.drawable.btn_satno_on, R.drawable.btn_satno_on, R.drawable.btn_satno_on,
											  activity, m_objImgBtnSatNum, 0.75f);
					m_bDispSatNum = true;
				}
				ExecSave(activity);
				updateRadarInfo();
			}
		});

		m_objImgBtnSatNum.setAdjustViewBounds(true);
		m_objImgBtnSatNum.setPadding(iMargin, 0, iMargin, 0);

		objParams = Utils.LLLP_WW();
		objParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		linearButton.addView(m_objImgBtnSatNum, objParams);

		// Opens the satellite selection screen through onClickSelectSatelliteButton. The choices
		// made there are read back from SettingInfo by updateRadarInfo.
		Button satelliteButton = Utils.createSimpleButton(activity, "Select Satellite", 1.6f, Utils.colorFromRGB(Const.COLOR_FONT_HI));

		satelliteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickSelectSatelliteButton();
			}
		});
		satelliteButton.setTextColor(Utils.createColorStateList(Const.COLOR_FONT_HI, Const.COLOR_FONT_HI_PRESSED, Const.COLOR_FONT_HI_DISABLED));

		satelliteButton.setBackgroundDrawable(Utils.createStateDrawable(activity,
																		R.drawable.small_button_background_off,
																		R.drawable.small_button_background_on));

		int iBtnMargin = (int)(fBaseMarginSize * 3.0f);
		satelliteButton.setPadding(iBtnMargin, 0, iBtnMargin, 0);

		objParams = Utils.LLLP_WW();
		objParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		linearButton.addView(satelliteButton, objParams);

		objParams = Utils.LLLP_WW();
		objParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		tailView.addView(linearButton, objParams);

		objParams = Utils.LLLP_FW();
		legendRadar.addView(tailView, objParams);

		objParams = Utils.LLLP_FF();
		radarSection.addView(legendRadar, objParams);
		// Moves the full-size legend layer to the top of the frame so it is drawn over the header
		// and the radar.
		legendRadar.bringToFront();

		// The radar section is narrower than the screen by one fRadarSpace, while the radar itself
		// is narrower by two.
		int iWidth1 = (int)(fScreenWidth - fRadarSpace);

		objParams = Utils.LLLP_FN(iWidth1);

		radarBodyView.addView(radarSection, objParams);


		//下段エリア作成
		LinearLayout footView = Utils.createLinearLayout(activity, false);

		//HDOP情報, VDOP情報エリア作成
		LinearLayout dopInfo = Utils.createLinearLayout(activity, true);

		fTxtFontSize = 1.5f * Utils.getBaseFontPx();
		iColor = Utils.colorFromRGB(Const.COLOR_FONT_SUB);
		iTxtColor = Utils.colorFromRGB(Const.COLOR_FONT_MAIN);



		//HDOP VDOP情報セクションの上の線（余白）
		View separatorSpace = new View(activity);
		separatorSpace.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_SEPARATOR_1));
		// Inside the horizontal strip this is a 1 dp wide, full-height vertical line.
		objParams = Utils.LLLP_NF(Utils.d2p(1.0f));
		dopInfo.addView(separatorSpace, objParams);


		//HDOPセクション作成
		LinearLayout linearValue1 = Utils.createLinearLayout(activity, false);
		// The placeholder texts here are replaced by the updateRadarInfo call at the end of
		// onCreateView, before the view is returned.
		m_objHdopValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "HDOP : 0.75");
		m_objHdopValueLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		linearValue1.addView(m_objHdopValueLabel, Utils.LLLP_FW());

		m_objVdopValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "VDOP : 0.75");
		m_objVdopValueLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		linearValue1.addView(m_objVdopValueLabel, Utils.LLLP_FW());

		// The DOP column has weight 1 and the count column weight 2, so they split the strip width
		// one third to two thirds.
		dopInfo.addView(linearValue1, Utils.LLLP_ZF(1.0f));


		//DOPセクション区切り線
		View separatorLine = new View(activity);
		separatorLine.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_SEPARATOR_1));
		objParams = Utils.LLLP_NF(Utils.d2p(1.0f));
		dopInfo.addView(separatorLine, objParams);

		//GPS情報セクション作成
		LinearLayout linearValue2 = Utils.createLinearLayout(activity, false);
		m_objVisibleGnssValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "Visible GNSS : 4");
		m_objVisibleGnssValueLabel.setGravity(Gravity.LEFT);
		m_objVisibleGnssValueLabel.setPadding(iMargin, 0, iMargin, 0);
		linearValue2.addView(m_objVisibleGnssValueLabel, Utils.LLLP_FW());


		// Two rows of three equally weighted labels hold the per-system counts that
		// updateRadarInfo fills.
		LinearLayout qzsGpsGloCountRow = Utils.createLinearLayout(activity, true);
		m_objQzsValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "QZS : 4");
		m_objQzsValueLabel.setGravity(Gravity.LEFT);
		m_objQzsValueLabel.setPadding(iMargin, 0, iMargin, 0);
		qzsGpsGloCountRow.addView(m_objQzsValueLabel, Utils.LLLP_ZW(1.0f));


		m_objGpsValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "GPS : 4");
		m_objGpsValueLabel.setGravity(Gravity.LEFT);
		m_objGpsValueLabel.setPadding(iMargin, 0, iMargin, 0);
		qzsGpsGloCountRow.addView(m_objGpsValueLabel, Utils.LLLP_ZW(1.0f));


		m_objGloValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "GLO : 4");
		m_objGloValueLabel.setGravity(Gravity.LEFT);
		m_objGloValueLabel.setPadding(iMargin, 0, iMargin, 0);
		qzsGpsGloCountRow.addView(m_objGloValueLabel, Utils.LLLP_ZW(1.0f));

		linearValue2.addView(qzsGpsGloCountRow, Utils.LLLP_FW());

		LinearLayout bdsGalSbsCountRow = Utils.createLinearLayout(activity, true);
		m_objBdsValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "BDS : 4");
		m_objBdsValueLabel.setGravity(Gravity.LEFT);
		m_objBdsValueLabel.setPadding(iMargin, 0, iMargin, 0);
		bdsGalSbsCountRow.addView(m_objBdsValueLabel, Utils.LLLP_ZW(1.0f));


		m_objGalValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "GAL : 4");
		m_objGalValueLabel.setGravity(Gravity.LEFT);
		m_objGalValueLabel.setPadding(iMargin, 0, iMargin, 0);
		bdsGalSbsCountRow.addView(m_objGalValueLabel, Utils.LLLP_ZW(1.0f));


		m_objSbsValueLabel = Utils.createTextView(activity, fTxtFontSize, iTxtColor, "SBS : 4");
		m_objSbsValueLabel.setGravity(Gravity.LEFT);
		m_objSbsValueLabel.setPadding(iMargin, 0, iMargin, 0);
		bdsGalSbsCountRow.addView(m_objSbsValueLabel, Utils.LLLP_ZW(1.0f));

		linearValue2.addView(bdsGalSbsCountRow, Utils.LLLP_FW());


		objParams = Utils.LLLP_ZW(2.0f);
		dopInfo.addView(linearValue2, objParams);

		//DOP表示部分下段セクションの上の線（余白）
		separatorSpace = new View(activity);
		separatorSpace.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_SEPARATOR_1));
		objParams = Utils.LLLP_NF(Utils.d2p(1.0f));
		dopInfo.addView(separatorSpace, objParams);

		iBtnMargin = (int)(fBaseMarginSize * 3.0f);
		dopInfo.setPadding(iBtnMargin, iMarginBig, iBtnMargin, iMarginBig);
		footView.addView(dopInfo, Utils.LLLP_FW());

		//時刻エリアの区切り線（余白）
		View separatorTime = new View(activity);
		separatorTime.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_SEPARATOR_2));
		objParams = Utils.LLLP_FN(Utils.d2p(1.0f));
		iBtnMargin = (int)(fBaseMarginSize * 3.0f);
		// From this point iMargin is 0, so the separator and slider margins below use no top or
		// bottom margin.
		iMargin = (int)(fBaseMarginSize * 0.0f);
		objParams.setMargins(iBtnMargin, iMargin, iBtnMargin, iMargin);
		footView.addView(separatorTime, objParams);

		//時刻情報エリア作成
		LinearLayout timeView = Utils.createLinearLayout(activity, true);

		//時刻情報表示用テキスト
		LinearLayout timeTexts = Utils.createLinearLayout(activity, false);
		// The upper line shows the slider-adjusted base time in its own zone, and the lower line
		// the same moment in UTC, both written by updateRadarInfo.
		m_objLocalTimeView = Utils.createTextView(activity, 1.7f * Utils.getBaseFontPx(), Utils.colorFromRGB(Const.COLOR_FONT_MAIN), "Time : 2014/07/07 12:34");
		m_objLocalTimeView.setTypeface(Typeface.DEFAULT_BOLD);
		timeTexts.addView(m_objLocalTimeView, Utils.LLLP_FW());

		m_objUtcTimeView = Utils.createTextView(activity, 1.5f * Utils.getBaseFontPx(), Utils.colorFromRGB(Const.COLOR_FONT_MAIN), "UTC : 2014/07/07 12:34");
		timeTexts.addView(m_objUtcTimeView, Utils.LLLP_FW());

		timeView.addView(timeTexts, Utils.LLLP_ZW(1.0f));

		//ResetButton作成
		Button resetButton = Utils.createSimpleButton(activity, "Reset", 1.7f, Utils.colorFromRGB(Const.COLOR_FONT_HI));

		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickResetButton();
			}
		});
		resetButton.setTextColor(Utils.createColorStateList(Const.COLOR_FONT_HI, Const.COLOR_FONT_HI_PRESSED, Const.COLOR_FONT_HI_DISABLED));

		resetButton.setBackgroundDrawable(Utils.createStateDrawable(activity, R.drawable.small_button_background_off,
																   R.drawable.small_button_background_on));

		iBtnMargin = (int)(fBaseMarginSize * 3.0f);
		resetButton.setPadding(iBtnMargin, 0, iBtnMargin, 0);

		objParams = Utils.LLLP_WW();
		timeView.addView(resetButton, objParams);

		iBtnMargin = (int)(fBaseMarginSize * 3.0f);
		timeView.setPadding(iBtnMargin, iMarginBig, iBtnMargin, iMarginBig);

		footView.addView(timeView, Utils.LLLP_FW());

		// The slider starts at the centre, which corresponds to the base time with zero offset.
		m_objSeekBar = new SeekBar(activity);
		int iSeekBarRange = DEF_SLIDER_VALUE_HALF_RANGE * 2;
		m_objSeekBar.setMax(iSeekBarRange);
		m_objSeekBar.setProgress(DEF_SLIDER_VALUE_HALF_RANGE);
		// Every progress change recomputes the radar, including setProgress calls from code.
		// Releasing the thumb triggers one more recompute.
		m_objSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override public void onStopTrackingTouch(SeekBar seekBar)
			{
				updateRadarInfo();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				updateRadarInfo();
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
		});

		objParams = Utils.LLLP_FW();
		iBtnMargin = (int)(fBaseMarginSize * 3.0f);
		iMargin = (int)(fBaseMarginSize * 0.0f);

		objParams.setMargins(iBtnMargin, iMargin, iBtnMargin, iMargin);

		footView.addView(m_objSeekBar, objParams);

		//footViewの縦方向の余白
		footView.addView(Utils.createSpacerView(activity), Utils.createSpacerLayputParamW(false, 1.0f));


		//各セクションをドッキングされたスペース（画面サイズ確定要）
		objParams = Utils.LLLP_FZ(1.0f);

		radarBodyView.addView(footView, objParams);

		// Fills the labels and radar once before the tree is cached and returned.
		updateRadarInfo();

		m_objRootView = radarBodyView;

		return radarBodyView;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int iAccuracy)
	{
	}

	/**
	 * Turns a rotation-vector sample into a heading and a facing flag for the radar. When rotation
	 * is off it discards both and applies the fixed orientation instead.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Only rotation-vector events are handled. Other events leave the radar untouched.
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
		{
			float horizonAngle = 0;
			int iReverse = RADAR_REVERSE_NONE;

			float apparentAngle = 0;
			float distance  = 0f;
			float geomagneticDeclination = 0;

			// A declination is applied only with a valid GNSS fix. Without one it stays 0, and the
			// heading is measured from magnetic north.
			if (m_objGnssLManager.getDataValid())
			{
				float lat = (float)m_objGnssLManager.getLatitude();
				float lon = (float)m_objGnssLManager.getLongitude();

				// 偏角推定
				if (m_objGf == null || lat != m_fLastLat || lon != m_fLastLon)
				{
					long lNowTime = new Date().getTime();
					// Built at altitude 0 m for the current time in milliseconds, which is what
					// GeomagneticField expects.
					m_objGf = new GeomagneticField(lat, lon, 0.0f, lNowTime);
				}

				if (m_objGf != null)
				{
					geomagneticDeclination = m_objGf.getDeclination();
				}
			}
			else
			{
				geomagneticDeclination = 0;  //無効状態時は偏角=0;
			}

			// getRotationMatrixFromVector with a 16-element array fills a 4×4 matrix. The values
			// are cloned first, so the event's array is only read.
			float rotVecs[] = event.values.clone();
			float rotMatrix[] = new float[16];
			SensorManager.getRotationMatrixFromVector(rotMatrix, rotVecs);

			float northVector[] = {0f, 1f, 0f, 0f};	//北

			// Multiplying (0,1,0,0) by the matrix picks rotMatrix[4] and rotMatrix[5], which is
			// world north expressed in the device's x and y axes.
			float vN1 =    northVector[0] * rotMatrix[0]
						+ northVector[1] * rotMatrix[4]
						+ northVector[2] * rotMatrix[8]
						+ northVector[3] * rotMatrix[12];

			float vN2 =    northVector[0] * rotMatrix[1]
						+ northVector[1] * rotMatrix[5]
						+ northVector[2] * rotMatrix[9]
						+ northVector[3] * rotMatrix[13];

			//ベクトルの大きさ
			double ll = Math.pow(Math.pow(vN1, 2.0f) + Math.pow(vN2, 2.0f), 0.5f);

			// When north is almost perpendicular to the screen, its in-plane part is too short for
			// an angle and horizonAngle stays 0.
			if ( ll > 0.01d )
			{
				// N1,N2ベクトルと北方向成分(y=1)のベクトルの内積から角度求める(1:0, 2:1)
				double theta = Math.acos( (vN1*0 + vN2*1) / (ll * Math.pow(0*0 + 1*1, 0.5f) ) );

				// 有効なデータがある場合は偏角を加味して見かけの方位角を算出、無効な場合は磁北方向からの見かけの方位角
				if (Double.isNaN(theta) == false)
				{
					if (vN1 >= 0)
					{
						horizonAngle = (float)theta;
					}
					else
					{
						horizonAngle = (float)(2 * Math.PI - (float)theta);
					}

					if ( m_objGnssLManager.getDataValid() == false)
					{
						horizonAngle = Utils.toAngle(horizonAngle) * 1.0f;
					}
					else
					{
						// Converts the angle to degrees and subtracts the declination, giving the
						// clockwise angle by which RadarView turns its drawing.
						horizonAngle = Utils.toAngle(horizonAngle) * 1.0f - geomagneticDeclination;
					}
				}
			}

			// With apparentAngle and distance both 0, this picks rotMatrix[8], [9] and [10], which
			// is world up expressed in device axes.
			float vVert1 =    apparentAngle * rotMatrix[0]
						+ distance  * rotMatrix[4]
						+ 1f  * rotMatrix[8]
						+ 0f  * rotMatrix[12];

			float vVert2  =   apparentAngle * rotMatrix[1]
						+ distance  * rotMatrix[5]
						+ 1f  * rotMatrix[9]
						+ 0f  * rotMatrix[13];

			float vVert3  =   apparentAngle               * rotMatrix[2]
						+ distance               * rotMatrix[6]
						+ 1f							* rotMatrix[10]
						+ 0f                            * rotMatrix[14];

			//ベクトルの大きさ
			double  l = Math.pow(Math.pow(vVert1, 2.0f) + Math.pow(vVert2, 2.0f) + Math.pow(vVert3, 2.0f), 0.5f);

			if (l > 0.01)
			{
				// theta is the angle between world up and the screen normal. Example: a phone
				// lying face up gives (0,0,1), so theta = 0 and the result is
				// RADAR_REVERSE_REVERSE. Face down gives theta = π, which is above π/2, so the
				// result is RADAR_REVERSE_NONE.
				double theta = Math.acos( (vVert1*0 + vVert2*0 + vVert3*1) / (l * Math.pow(0*0 + 0*0 + 1*1, 0.5f) ) );

				if (Double.isNaN(theta) == false)
				{
					if (theta > (Math.PI/2))
					{
						iReverse = RADAR_REVERSE_NONE;
					}
					else
					{
						iReverse = RADAR_REVERSE_REVERSE;
					}
				}
				else
				{
					iReverse = RADAR_REVERSE_REVERSE;
				}
			}

			if (m_objRadarView != null)
			{
				//RadarViewにセンサ-情報を渡す
				float headingAngle;
				// With rotation off, the sensor result is replaced: the heading is 0 and the
				// orientation comes from m_bDirection, matching what updateRadarInfo sets.
				if (!m_bRotate)
				{
					if (!m_bDirection)
					{
						iReverse = RADAR_REVERSE_REVERSE;
					}
					else
					{
						iReverse = RADAR_REVERSE_NONE;
					}

					headingAngle = 0.0f;
				}
				else
				{
					headingAngle = horizonAngle;
				}

				String.format("fAngle = %f, iReverse = %d", headingAngle, iReverse);
				m_objRadarView.updateRotate(headingAngle, iReverse);
			}
		}
	}

	/**
	 * Detaching the cached root from its container here lets the next onCreateView return it. A
	 * view that still has a parent cannot be added to another.
	 */
	@Override
	public void onDestroyView()
	{
		Log.d("PositionRadarFragment", "PositionRadarFragment onDestroyView");
		super.onDestroyView();

		Utils.removeFromParent(m_objRootView);
	}

	/**
	 * Recomputes everything that depends on time or settings: the time labels, the filtered
	 * satellite list, the radar contents, the per-system counts and HDOP/VDOP. It reads
	 * SettingInfo and DataSupport singletons, so changes made on other screens take effect on the
	 * next call.
	 */
	protected void updateRadarInfo()
	{
		Log.d("PositionRadarFragment", "updateRadarInfo start");
		DataSupport objDS = DataSupport.get();
		SettingInfo objSI = SettingInfo.get();

		Calendar objDate = Utils.createCalendar();

		objDate.set(Calendar.YEAR, objSI.getBcYear());
		// Calendar months start at 0, so the stored 1-based month is reduced by 1. Seconds are
		// zeroed because the base time has only minute precision.
		objDate.set(Calendar.MONTH, (objSI.getBcMonth() - 1));
		objDate.set(Calendar.DAY_OF_MONTH, objSI.getBcDay());
		objDate.set(Calendar.HOUR_OF_DAY, objSI.getBcHour());
		objDate.set(Calendar.MINUTE, objSI.getBcMinute());
		objDate.set(Calendar.SECOND, 0);

		// Converts the slider position to a minute offset around the centre. Example: progress 150
		// gives 6 × 5 = +30 minutes, and progress 0 gives -720.
		int iValue = m_objSeekBar.getProgress() - DEF_SLIDER_VALUE_HALF_RANGE;
		iValue = Math.round(iValue);
		iValue *= DEF_MINUTE_PER_SLIDER_STEP;

		Calendar objCurDate = (Calendar)objDate.clone();
		objCurDate.add(Calendar.MINUTE, iValue);

		Calendar objCurLocalDate = (Calendar)objCurDate.clone();
		// Subtracts the base-condition zone offset. This value is shown as UTC and passed to
		// calcPositionRadar. Example: an offset of +540 minutes turns 12:00 into 03:00.
		objCurLocalDate.add(Calendar.MINUTE, (objDS.getOffsetMinuteFromTimeZone(objSI.getBcTimeZone()) * -1));

		m_objLocalTimeView.setText(String.format("Time : %s", DataSupport.getYmdHmText(objCurDate, " ")));
		m_objUtcTimeView.setText(String.format("UTC : %s", DataSupport.getYmdHmText(objCurLocalDate, " ")));

		Log.d("PositionRadarFragment", "updateRadarInfo calc start");
		List<CalcSupport.RadarSatelliteInfo> aryRadarSatelliteInfoAll;
		aryRadarSatelliteInfoAll = CalcSupport.calcPositionRadar(objCurLocalDate, objSI, objDS, getMainActivity());
		Log.d("PositionRadarFragment", "updateRadarInfo calc end");

		int iSatellite = objSI.getSsSatellite();
		int iSignal = objSI.getSsSignal();

		// Builds the filtering mask by testing each selection constant with (iSignal & X) == X. A
		// constant with several bits therefore counts only when all of them are selected.
		int iSignalMask = 0;
		if ((iSignal & Const.SS_SIGNAL_L1CA) == Const.SS_SIGNAL_L1CA)
		{
			iSignalMask |= Const.SIGNAL_FILTERING_FLAG_L1CA;
		}

		if ((iSignal & Const.SS_SIGNAL_L1CA_L2C) == Const.SS_SIGNAL_L1CA_L2C)
		{
			iSignalMask |= Const.SIGNAL_FILTERING_FLAG_L1CA_L2C;
		}

		if ((iSignal & Const.SS_SIGNAL_L1CA_L2C_L5) == Const.SS_SIGNAL_L1CA_L2C_L5)
		{
			iSignalMask |= Const.SIGNAL_FILTERING_FLAG_L1CA_L2C_L5;
		}

		if ((iSignal & Const.SS_SIGNAL_L1_L2) == Const.SS_SIGNAL_L1_L2)
		{
			iSignalMask |= Const.SIGNAL_FILTERING_FLAG_L1_L2;
		}

		if ((iSignal & Const.SS_SIGNAL_L1_L2_L3) == Const.SS_SIGNAL_L1_L2_L3)
		{
			iSignalMask |= Const.SIGNAL_FILTERING_FLAG_L1_L2_L3;
		}

		// Keeps only satellites of the selected systems. QZSS items need type
		// SATELLITE_TYPE_QZSS_ALREADY and a nonzero getFileExist(). GPS and GLONASS items must
		// also pass the signal check. BeiDou, Galileo, SBAS and the QZSS items skip that check. No
		// branch here sets bShow for SATELLITE_TYPE_QZSS_PLAN items.
		List<CalcSupport.RadarSatelliteInfo> aryRadarSatelliteInfo = new ArrayList<CalcSupport.RadarSatelliteInfo>();
		for (CalcSupport.RadarSatelliteInfo item : aryRadarSatelliteInfoAll)
		{
			int iSateType = item.getType();

			boolean bShow = false;
			boolean bSkipSignalCheck = false;	//信号フィルタを適用しない
			int iDispSignal = 0x00;
			if ((iSatellite & Const.SS_QZSSGPS_QZSS) == Const.SS_QZSSGPS_QZSS && iSateType == Const.SATELLITE_TYPE_QZSS_ALREADY
				&& item.getFileExist() != 0)
			{
				bSkipSignalCheck = true;
				bShow = true;
			}

			if ((iSatellite & Const.SS_QZSSGPS_GPS) == Const.SS_QZSSGPS_GPS)
			{
				if (iSateType == Const.SATELLITE_TYPE_GPS)
				{
					iDispSignal = Const.SIGNAL_FILTERING_MASK_FLAG_QZSSGPS;
					bShow = true;
				}
			}

			if ((iSatellite & Const.SS_QZSSGPS_GLONASS) == Const.SS_QZSSGPS_GLONASS)
			{
				if (iSateType == Const.SATELLITE_TYPE_GLO)
				{
					iDispSignal = Const.SIGNAL_FILTERING_MASK_FLAG_GLONASS;
					bShow = true;
				}
			}

			if ((iSatellite & Const.SS_QZSSGPS_BEIDOUT) == Const.SS_QZSSGPS_BEIDOUT)
			{
				if (iSateType == Const.SATELLITE_TYPE_BDS)
				{
					bSkipSignalCheck = true;
					bShow = true;
				}
			}

			if ((iSatellite & Const.SS_QZSSGPS_GALILEO) == Const.SS_QZSSGPS_GALILEO)
			{
				if (iSateType == Const.SATELLITE_TYPE_GAL)
				{
					bSkipSignalCheck = true;
					bShow = true;
				}
			}

			if ((iSatellite & Const.SS_QZSSGPS_SBAS) == Const.SS_QZSSGPS_SBAS)
			{
				if (iSateType == Const.SATELLITE_TYPE_SBS)
				{
					bSkipSignalCheck = true;
					bShow = true;
				}

				//QZSとSBASを同時に選択した場合は199を199/137として表示し、137は表示しない
				if ((iSatellite & Const.SS_QZSSGPS_QZSS) == Const.SS_QZSSGPS_QZSS)
				{
					// Renames the item in place, whatever its type. The counting loop below later
					// adds an item named "199/137" to both the QZS and SBS counts. The "137" test
					// then fails for the renamed item, because its PRN has already changed.
					if (item.getPrnNumber().equals("199"))
					{
						item.setPrnNumber("199/137");
					}
					if (item.getPrnNumber().equals("137"))
					{
						bShow = false;
					}
				}
			}

			//表示対象かつ信号条件を満たすものを残す
			boolean bCheck = false;
			if (bShow)
			{
				// The signal check compares only the masked bits of the item's signal with those
				// of iDispSignal. If iSignalMask is 0, both sides are 0 and every GPS and GLONASS
				// item passes.
				if (bSkipSignalCheck
				   || ((item.getSignal() & iSignalMask) == (iDispSignal & iSignalMask)))
				{
					bCheck = true;
				}
			}

			if (bCheck)
			{
				aryRadarSatelliteInfo.add(item);
			}
		}
		Log.d("PositionRadarFragment", "updateRadarInfo updateSatellite start");
		// Passes the filtered list and the current mask angle. RadarView reuses views for PRNs
		// already on screen and changes its background image when the mask angle changes.
		m_objRadarView.updateSatellite(aryRadarSatelliteInfo, objDS.getMaskAngleValue(objSI));
		Log.d("PositionRadarFragment", "updateRadarInfo updateRotate start");
		// Resets the heading to 0 and the orientation to m_bDirection on every refresh. In
		// rotation mode, the next sensor event restores the live heading.
		m_objRadarView.updateRotate(0.0f, (m_bDirection ? RADAR_REVERSE_NONE : RADAR_REVERSE_REVERSE));
		Log.d("PositionRadarFragment", "updateRadarInfo disp start");
		// 衛星数の集計
		int iNumVisibleGnss = 0;
		int iNumQzss = 0;
		int iNumGps = 0;
		int iNumGlo = 0;
		int iNumBds = 0;
		int iNumGal = 0;
		int iNumSbas = 0;

		// Every shown item adds 1 to the total. "199/137" adds 1 to QZS and 1 to SBS but still
		// only 1 to the total, so the per-system counts can add up to more than the total.
		for (CalcSupport.RadarSatelliteInfo item : aryRadarSatelliteInfo)
		{
			int iSateType = item.getType();

			switch (iSateType)
			{
				case Const.SATELLITE_TYPE_GPS:
					iNumVisibleGnss++;
					iNumGps++;
					break;
				case Const.SATELLITE_TYPE_GLO:
					iNumVisibleGnss++;
					iNumGlo++;
					break;
				case Const.SATELLITE_TYPE_GAL:
					iNumVisibleGnss++;
					iNumGal++;
					break;
				case Const.SATELLITE_TYPE_QZSS_ALREADY:
				case Const.SATELLITE_TYPE_QZSS_PLAN:
					iNumVisibleGnss++;
					iNumQzss++;

					if (item.getPrnNumber().equals("199/137"))
					{
						iNumSbas++;
					}
					break;
				case Const.SATELLITE_TYPE_BDS:
					iNumVisibleGnss++;
					iNumBds++;
					break;
				case Const.SATELLITE_TYPE_SBS:
					iNumVisibleGnss++;
					iNumSbas++;
					break;
			}
		}

		//DOP情報
		Log.d("PositionRadarFragment", "updateRadarInfo DOP start");
		CalcSupport.H_V_DOP_Val objDop = CalcSupport.calcHDOP(aryRadarSatelliteInfo);

		String sTxt = "";
		float fFontSize = 0.0f;
		// Only values in (0, 99.99] are shown as numbers. Zero, negative values and anything above
		// 99.99 show "insufficient" in a font of 1.3× the base size instead of 1.5×.
		if (0.0f < objDop.fHdop && objDop.fHdop <= 99.99f)
		{

			if (m_bHdopValueSmallFont == true)
			{
				m_objHdopValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (1.5f * Utils.getBaseFontPx()));
				m_bHdopValueSmallFont = false;
			}
			m_objHdopValueLabel.setText(String.format("HDOP : %.02f", objDop.fHdop));
		}
		else
		{
			if (m_bHdopValueSmallFont == false)
			{
				fFontSize = Utils.getBaseFontPx() * 1.3f;
				m_objHdopValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);
				m_bHdopValueSmallFont = true;
			}
			sTxt = "HDOP : insufficient";
			m_objHdopValueLabel.setText(sTxt);
		}

		if (0.0f < objDop.fVdop && objDop.fVdop <= 99.99f)
		{
			if (m_bVdopValueSmallFont == true)
			{
				m_objVdopValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (1.5f * Utils.getBaseFontPx()));
				m_bVdopValueSmallFont = false;
			}
			m_objVdopValueLabel.setText(String.format("VDOP : %.02f", objDop.fVdop));
		}
		else
		{
			if (m_bVdopValueSmallFont == false)
			{
				fFontSize = Utils.getBaseFontPx() * 1.3f;
				m_objVdopValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);
				m_bVdopValueSmallFont = true;
			}
			sTxt = "VDOP : insufficient";
			m_objVdopValueLabel.setText(sTxt);
		}

		m_objVisibleGnssValueLabel.setText(String.format("Visible GNSS : %d", iNumVisibleGnss));
		m_objQzsValueLabel.setText(String.format("QZS : %d", iNumQzss));
		m_objGpsValueLabel.setText(String.format("GPS : %d", iNumGps));
		m_objGloValueLabel.setText(String.format("GLO : %d", iNumGlo));
		m_objBdsValueLabel.setText(String.format("BDS : %d", iNumBds));
		m_objGalValueLabel.setText(String.format("GAL : %d", iNumGal));
		m_objSbsValueLabel.setText(String.format("SBS : %d", iNumSbas));
		Log.d("PositionRadarFragment", "updateRadarInfo end");
	}

	/**
	 * Reloads the toggles, resumes the GNSS manager and registers for rotation-vector events at UI
	 * rate. Sensor events therefore arrive only while the fragment is resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("PositionRadarFragment", "PositionRadarFragment onResume");
		ExecLoad(getActivity());

		//GNSSLocationManagerの再開通知
		m_objGnssLManager.resume(getActivity(), false);

		// リスナーの登録
		m_objSensorManager.registerListener(this, m_objRotationVectorSensor, SensorManager.SENSOR_DELAY_UI);

	}

	/**
	 * Pauses the GNSS manager and unregisters the sensor listener, mirroring onResume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		Log.d("PositionRadarFragment", "PositionRadarFragment onPause");

		//GNSSLocationManagerの休止通知
		m_objGnssLManager.pause();

		// リスナーの解除
		m_objSensorManager.unregisterListener(this);

	}


	public void onClickSelectSatelliteButton()
	{
		getMainActivity().showSelectSatelliteView();
	}

	/**
	 * The explicit refresh is needed because setProgress to a value the slider already has fires
	 * no progress callback.
	 */
	public void onClickResetButton()
	{
		m_objSeekBar.setProgress(DEF_SLIDER_VALUE_HALF_RANGE);
		updateRadarInfo();
	}

	@Override
	public void onTapNavigationBarRightButton()
	{
		// Opens the base-condition screen in the position-radar mode.
		getMainActivity().showBaseConditionView(BaseConditionFragment.BC_MODE_PR);
	}

	/**
	 * Moves the slider back to the centre when the position-radar settings change. The redraw
	 * comes from the slider listener when the position actually moves.
	 */
	@Override
	public void receiveMessage(int iMessage)
	{
		//スライダー位置を中央に戻す
		if (iMessage == Const.MSG_TYPE__CHANGE_SETTING__POSITION_RADAR)
		{
			m_objSeekBar.setProgress(DEF_SLIDER_VALUE_HALF_RANGE);
		}
	}

	/**
	 * Opens the database through DataBaseHelper and writes the three toggles with saveSetting. It
	 * shows a database-error alert if the result is negative or an SQLException is thrown, then
	 * closes the database. Returns -1 if opening fails.
	 */
	public int ExecSave(Context ctx)
	{
		int iRet = -1;
		DataBaseHelper dbMaster = new DataBaseHelper(ctx);
		SQLiteDatabase writableDb = null;

		try
		{
			writableDb = dbMaster.openDataBase();
			iRet = saveSetting(writableDb);

			if (iRet < 0)
			{
				showAlertDialog(getString(R.string.ar_alarm_title),
							 	getString(R.string.ar_db_error), true);
			}
		}
		catch (SQLException sqle)
		{
			showAlertDialog(getString(R.string.ar_alarm_title),
						 	getString(R.string.ar_db_error), true);
		}

		if (writableDb != null)
		{
			writableDb.close();
		}

		return iRet;
	}

	/**
	 * Same open, alert and close pattern as ExecSave, but reads the toggles into the static
	 * fields. It returns -1, and leaves the fields unchanged, when the table has no row.
	 */
	public int ExecLoad(Context ctx)
	{
		int iRet = -1;
		DataBaseHelper dbMaster = new DataBaseHelper(ctx);
		SQLiteDatabase writableDb = null;

		try
		{
			writableDb = dbMaster.openDataBase();
			iRet = loadSetting(writableDb);

			if (iRet < 0)
			{
				showAlertDialog(getString(R.string.ar_alarm_title),
							 	getString(R.string.ar_db_error), true);
			}
		}
		catch (SQLException sqle)
		{
			showAlertDialog(getString(R.string.ar_alarm_title),
						 	getString(R.string.ar_db_error), true);
		}

		if (writableDb != null)
		{
			writableDb.close();
		}

		return iRet;
	}

	/**
	 * Reads only the first row of BASE_SETTING. Zero maps to false and any other value to true. A
	 * stored Rotation of 1 is still forced off on devices without the sensor. Any exception makes
	 * it return -1, and flags set before the exception keep their new values.
	 */
	public int loadSetting(SQLiteDatabase db)
	{
		int iRet = -1;

		try
		{
			String[] objRetColumns = new String[] {"EastWest", "Rotation", "SatNoDisp", };

			Cursor objCursor = db.query(Const.TN_BASE_SETTING, objRetColumns,
										null, null, null, null, null);

			if (objCursor.moveToFirst())
			{
				if (objCursor.getInt(objCursor.getColumnIndex(objRetColumns[0])) == 0)
				{
					m_bDirection = false;
				}
				else
				{
					m_bDirection = true;
				}

				if (objCursor.getInt(objCursor.getColumnIndex(objRetColumns[1])) == 0)
				{
					m_bRotate = false;
				}
				else
				{
					m_bRotate = true;

					if (!m_bRotateEnabled)
					{
						m_bRotate = false;		//端末がセンサー持ってない場合
					}
				}

				if (objCursor.getInt(objCursor.getColumnIndex(objRetColumns[2])) == 0)
				{
					m_bDispSatNum = false;
				}
				else
				{
					m_bDispSatNum = true;
				}


				iRet = 0;
			}

			objCursor.close();
		}
		catch (Exception e)
		{
		}

		return iRet;
	}

	/**
	 * The UPDATE has no WHERE clause, so it writes the same three values to every row of
	 * BASE_SETTING. Returns 1 on success and -1 on any exception.
	 */
	public int saveSetting(SQLiteDatabase db)
	{
		int iRet = 1;
		String sSql = null;

		try
		{
			int iEW = (m_bDirection) ? 1 : 0;
			int iRotate = (m_bRotate) ? 1 : 0;
			int iSatNoDisp = (m_bDispSatNum) ? 1 : 0;

			sSql = String.format("UPDATE BASE_SETTING SET EastWest = %d,Rotation = %d, SatNoDisp = %d"
								 , iEW, iRotate, iSatNoDisp);
			db.execSQL(sSql);
		}
		catch (Exception eSQL)
		{
			iRet = -1;
		}

		return iRet;
	}

	/**
	 * A square radar drawn by hand inside a FrameLayout. It holds a background image, four compass
	 * letters, and one dot and one number view per satellite. Everything is positioned in
	 * updateRadarView, which runs after each layout and after every updateRotate or
	 * updateSatellite call.
	 */
	protected static class RadarView extends FrameLayout
	{
		protected Context m_refCtx;
		protected ImageView m_objRadarBackground;
		protected ImageView m_objDirN;
		protected ImageView m_objDirS;
		protected ImageView m_objDirE;
		protected ImageView m_objDirW;
		protected int m_iRadarLen;
		protected float m_fCurrentBackgroundScale;
		protected float m_fCurrentAngle;
		protected int m_iCurrentReverse;
		protected int m_iCurrentMaskAngle;
		/**
		 * Maps each PRN string to the info object that owns that satellite's dot and number views,
		 * which are children of this view.
		 */
		protected Map<String, CalcSupport.RadarSatelliteInfo> m_objSatelliteMap;

		public RadarView(Context ctx)
		{
			super(ctx);

			m_refCtx = ctx;
			m_fCurrentAngle = 0.0f;
			m_iCurrentReverse = RADAR_REVERSE_NONE;
			m_fCurrentBackgroundScale = 1.0f;
			// A placeholder until the first layout. onLayout and updateRadarView replace it with
			// the real side length.
			m_iRadarLen = 100;
			m_iCurrentMaskAngle = 0;
			m_objSatelliteMap = new HashMap<String, CalcSupport.RadarSatelliteInfo>();

			setClipChildren(false);
			setBackgroundColor(Color.TRANSPARENT);

			//レーダー背景
			m_objRadarBackground = new ImageView(m_refCtx);
			m_objRadarBackground.setImageResource(R.drawable.radar_background_0);
			// Uses the MATRIX scale type so the matrix set in updateRadarView controls both the
			// scaling and the rotation of the image.
			m_objRadarBackground.setScaleType(ScaleType.MATRIX);
			addView(m_objRadarBackground, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																	 ViewGroup.LayoutParams.WRAP_CONTENT));

			//方位表示
			m_objDirN = new ImageView(m_refCtx);
			m_objDirN.setImageResource(R.drawable.radar_direction_text_n);
			m_objDirN.setScaleType(ScaleType.MATRIX);
			addView(m_objDirN, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
														  ViewGroup.LayoutParams.WRAP_CONTENT));

			m_objDirS = new ImageView(m_refCtx);
			m_objDirS.setImageResource(R.drawable.radar_direction_text_s);
			m_objDirS.setScaleType(ScaleType.MATRIX);
			addView(m_objDirS, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
														  ViewGroup.LayoutParams.WRAP_CONTENT));

			m_objDirE = new ImageView(m_refCtx);
			m_objDirE.setImageResource(R.drawable.radar_direction_text_e);
			m_objDirE.setScaleType(ScaleType.MATRIX);
			addView(m_objDirE, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
														  ViewGroup.LayoutParams.WRAP_CONTENT));

			m_objDirW = new ImageView(m_refCtx);
			m_objDirW.setImageResource(R.drawable.radar_direction_text_w);
			m_objDirW.setScaleType(ScaleType.MATRIX);
			addView(m_objDirW, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
														  ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		/**
		 * Lets FrameLayout place the children first, then sizes the background to a centred square
		 * and derives the drawable scale before repositioning. Example: a 960 px side and a 480 px
		 * drawable give a scale of 2.0. The max(…, 1) keeps a zero-width drawable from causing a
		 * division by zero.
		 */
		@Override
		public void onLayout(boolean bChanged, int iLeft, int iTop, int iRight, int iBottom)
		{
			super.onLayout(bChanged, iLeft, iTop, iRight, iBottom);

			float fWidth = (float)(iRight - iLeft);
			float fHeight = (float)(iBottom - iTop);

			m_iRadarLen = (int)Math.min(fWidth, fHeight);
			Utils.setViewSize(m_objRadarBackground,
							  (int)((fWidth - (float)m_iRadarLen) / 2.0f), (int)((fHeight - (float)m_iRadarLen) / 2.0f),
							  m_iRadarLen, m_iRadarLen);

			int iBackgroundDrawableWidth = Math.max(m_objRadarBackground.getDrawable().getIntrinsicWidth(), 1);
			m_fCurrentBackgroundScale = (float)m_iRadarLen / (float)iBackgroundDrawableWidth;

			updateRadarView();
		}

		/**
		 * Stores the heading in degrees and the orientation code, then repositions everything.
		 * Called from sensor events and from every refresh.
		 */
		public void updateRotate(float fAngle, int iReverse)
		{
			m_fCurrentAngle = fAngle;
			m_iCurrentReverse = iReverse;

			updateRadarView();
		}

		/**
		 * Syncs the displayed satellites with a new list by PRN. It skips repeated PRNs, copies
		 * new data into an existing object so its views stay, creates views for new PRNs, and
		 * removes leftovers. Example: on screen {5, 12}, new list {12, 20}: 12 is reused, 20 is
		 * created and 5 is removed.
		 */
		public void updateSatellite(List<CalcSupport.RadarSatelliteInfo> aryRadarSatelliteInfo, int iMaskAngle)
		{
			Map<String, CalcSupport.RadarSatelliteInfo> objOldRadarSatelliteMap = new HashMap<String, CalcSupport.RadarSatelliteInfo>(m_objSatelliteMap);		//コピーして破壊的な更新作業を行う

			m_objSatelliteMap.clear();

			for (CalcSupport.RadarSatelliteInfo item : aryRadarSatelliteInfo)
			{
				//SBASとQZSLもPRN重複を許さない
				String sPrn = item.getPrnNumber();

				//すでにレーダーに配置されていたらスキップ（ＰＲＮ重複非許可のため）
				if (m_objSatelliteMap.containsKey(sPrn))
				{
					continue;
				}

				CalcSupport.RadarSatelliteInfo objOld = objOldRadarSatelliteMap.get(sPrn);

				if (objOld != null)
				{
					//同じものがレーダーにあった場合はオブジェクト流用
					objOld.copySatelliteInfoFrom(item);
					// The stored object is the old one, not the caller's item, so the caller's
					// item for this PRN gets no views.
					m_objSatelliteMap.put(sPrn, objOld);
					objOldRadarSatelliteMap.remove(sPrn);
				}
				else
				{
					createSatelliteView(item);
					m_objSatelliteMap.put(sPrn, item);
				}
			}

			//最後にレーダーから零れ落ちたものを消す
			for (CalcSupport.RadarSatelliteInfo item : objOldRadarSatelliteMap.values())
			{
				removeSatelliteView(item);
			}

			//マスク角の変更適用（マスク角が変わったら背景画像を変更する）
			if (m_iCurrentMaskAngle != iMaskAngle)
			{
				m_iCurrentMaskAngle = iMaskAngle;

				int iBackgroundResourceId = R.drawable.radar_background_0;
				switch (iMaskAngle)
				{
					case 5:
						iBackgroundResourceId = R.drawable.radar_background_5;
						break;
					case 10:
						iBackgroundResourceId = R.drawable.radar_background_10;
						break;
					case 15:
						iBackgroundResourceId = R.drawable.radar_background_15;
						break;
					case 20:
						iBackgroundResourceId = R.drawable.radar_background_20;
						break;
					case 25:
						iBackgroundResourceId = R.drawable.radar_background_25;
						break;
					case 30:
						iBackgroundResourceId = R.drawable.radar_background_30;
						break;
					case 35:
						iBackgroundResourceId = R.drawable.radar_background_35;
						break;
					case 40:
						iBackgroundResourceId = R.drawable.radar_background_40;
						break;
					case 45:
						iBackgroundResourceId = R.drawable.radar_background_45;
						break;
					case 50:
						iBackgroundResourceId = R.drawable.radar_background_50;
						break;
					case 55:
						iBackgroundResourceId = R.drawable.radar_background_55;
						break;
					case 60:
						iBackgroundResourceId = R.drawable.radar_background_60;
						break;
					case 75:
						iBackgroundResourceId = R.drawable.radar_background_75;
						break;
					default:
						iBackgroundResourceId = R.drawable.radar_background_0;
						break;
				}

				m_objRadarBackground.setImageResource(iBackgroundResourceId);
			}

			updateRadarView();
		}

		/**
		 * Creates a 12 dp dot chosen by type and orbit, plus a number label in a font 1.8× the
		 * base size, and attaches both to the info. For an unrecognised type both views stay null,
		 * and updateRadarView skips that item.
		 */
		protected void createSatelliteView(CalcSupport.RadarSatelliteInfo objInfo)
		{
			int iSize = Utils.d2p(12.0f);

			ImageView objImgView = null;
			TextView objPrnNumView = null;

			if (objInfo.getType() == Const.SATELLITE_TYPE_GPS)
			{
				objImgView = new ImageView(m_refCtx);
				objImgView.setImageResource(R.drawable.satellite_dot_gps);
			}
			else if (objInfo.getType() == Const.SATELLITE_TYPE_QZSS_ALREADY
					 || objInfo.getType() == Const.SATELLITE_TYPE_QZSS_PLAN)
			{
				if (objInfo.getOrbit() == Const.SATELLITE_ORBIT_QZO)
				{
					objImgView = new ImageView(m_refCtx);
					objImgView.setImageResource(R.drawable.satellite_dot_qzo);
				}
				else
				{
					objImgView = new ImageView(m_refCtx);
					objImgView.setImageResource(R.drawable.satellite_dot_geo);
				}
			}
			else if (objInfo.getType() == Const.SATELLITE_TYPE_GLO)
			{
				objImgView = new ImageView(m_refCtx);
				objImgView.setImageResource(R.drawable.satellite_dot_glo);
			}
			else if (objInfo.getType() == Const.SATELLITE_TYPE_GAL)
			{
				objImgView = new ImageView(m_refCtx);
				objImgView.setImageResource(R.drawable.satellite_dot_gal);
			}
			else if (objInfo.getType() == Const.SATELLITE_TYPE_SBS)
			{
				objImgView = new ImageView(m_refCtx);
				objImgView.setImageResource(R.drawable.satellite_dot_sbs_geo);
			}
			else if (objInfo.getType() == Const.SATELLITE_TYPE_BDS)
			{
				if (objInfo.getOrbit() == 1)
				{
					objImgView = new ImageView(m_refCtx);
					objImgView.setImageResource(R.drawable.satellite_dot_bds);
				}
				else
				{
					objImgView = new ImageView(m_refCtx);
					objImgView.setImageResource(R.drawable.satellite_dot_bds_geo);
				}
			}

			if (objImgView != null)
			{
				objImgView.setBackgroundColor(Color.TRANSPARENT);
				objImgView.setScaleType(ScaleType.FIT_CENTER);
				addView(objImgView, new ViewGroup.LayoutParams(iSize, iSize));

				CharSequence sPrnNumText = String.format("%s", objInfo.getPrnNumber());
				float fNumberSize = Utils.getBaseFontPx() * 1.8f;

				objPrnNumView = Utils.createTextView(m_refCtx, fNumberSize, Utils.colorFromRGB(Const.COLOR_FONT_MAIN), sPrnNumText);
				addView(objPrnNumView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																  ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			objInfo.setImageView(objImgView);
			objInfo.setNumberView(objPrnNumView);
		}

		/**
		 * Detaches the item's views and clears its references, so a later reuse of this object
		 * cannot point to removed views.
		 */
		protected void removeSatelliteView(CalcSupport.RadarSatelliteInfo objInfo)
		{
			ImageView objImgView = objInfo.getImageView();
			TextView objPrnNumView = objInfo.getNumberView();

			if (objImgView != null)
			{
				removeView(objImgView);
				objInfo.setImageView(null);
			}

			if (objPrnNumView != null)
			{
				removeView(objPrnNumView);
				objInfo.setNumberView(null);
			}
		}

		/**
		 * Turns each satellite's x and y position into screen pixels: mirror x by iFactor, rotate
		 * by π minus the heading, scale by fRadius, and flip y for screen coordinates. Example at
		 * heading 0: cos = -1 and sin = 0, so position (0,1) becomes (0,-1) and the dot lands
		 * fRadius px below the centre.
		 */
		protected void updateRadarView()
		{
			int iRadarWidth = getWidth();
			int iRadarHeight = getHeight();
			m_iRadarLen = Math.max(Math.min(iRadarWidth, iRadarHeight), 1);

			int iFactor = (m_iCurrentReverse == RADAR_REVERSE_REVERSE) ? -1 : 1;

			Matrix objMatrix = new Matrix();

			// The background is scaled first, then rotated clockwise by the heading around the
			// radar centre. Its view is a square of m_iRadarLen, so half that length is its
			// centre.
			objMatrix.preScale(m_fCurrentBackgroundScale, m_fCurrentBackgroundScale);
			objMatrix.postRotate(m_fCurrentAngle, m_iRadarLen / 2, m_iRadarLen / 2);

			m_objRadarBackground.setImageMatrix(objMatrix);

			float fAngle = Utils.toRad(m_fCurrentAngle);
			float fRadius = (float)m_iRadarLen / 2.0f * Const.POSITION_RADAR_DESIGN_SCALE;
			float fCenterX = (float)iRadarWidth / 2.0f;
			float fCenterY = (float)iRadarHeight / 2.0f;

			// Satellites are turned by the negative heading plus a half turn. The background and
			// compass letters follow the heading directly.
			double dFAngle = (0 - fAngle);
			dFAngle += Math.PI;

			float fSin = (float)Math.sin(dFAngle);
			float fCos = (float)Math.cos(dFAngle);

			for (CalcSupport.RadarSatelliteInfo item : m_objSatelliteMap.values())
			{
				ImageView objImgView = item.getImageView();
				TextView objPrnNumView = item.getNumberView();

				if (objImgView == null)
				{
					continue;
				}

				float fX1 = item.getPosX() * (float)iFactor;
				float fY1 = item.getPosY();

				float fX2 = fX1 * fCos - fY1 * fSin;
				float fY2 = fX1 * fSin + fY1 * fCos;

				float fP2X = fRadius * fX2;
				float fP2Y = fRadius * fY2;

				float fNodeX = fCenterX + fP2X;
				float fNodeY = fCenterY - fP2Y;

				// Uses the views' sizes from their last layout pass. A view added since then may
				// still report zero until it has been measured.
				float fImgViewWidth = (float)objImgView.getWidth();
				float fImgViewHeight = (float)objImgView.getHeight();
				float fPrnViewWidth = (float)objPrnNumView.getWidth();
				float fPrnViewHeight = (float)objPrnNumView.getHeight();

				float fV = 0.1f;
				// The gap between a dot and its number is 10% of the dot's width.
				float fMargin = fImgViewWidth * fV;

				float fNumberDrawX = fNodeX;
				float fNumberDrawY = fNodeY;
				int iDirection = 1;

				//衛星番号の表示位置（0:下 1:左 2:右 3:上）
				if (item.getEL() < (m_iCurrentMaskAngle + Const.PR_TEXT_ADJUST_ANGLE_RANGE))
				{
					if (0.0f <= fX2)
					{
						if (Math.abs(fY2) < fX2)
						{
							iDirection = 1;
						}
						else
						{
							iDirection = (0.0f <= fY2) ? 0 : 3;
						}
					}
					else
					{
						if (Math.abs(fY2) < (fX2 * -1.0f))
						{
							iDirection = 2;
						}
						else
						{
							iDirection = (0.0f <= fY2) ? 0 : 3;
						}
					}
				}
				else
				{
					iDirection = 2;
				}

				if (m_bDispSatNum)
				{
					objPrnNumView.setVisibility(View.VISIBLE);

					switch (iDirection)
					{
						case 0:
							fNumberDrawX = fNodeX;
							fNumberDrawY = fNodeY + fImgViewHeight * 0.5f + fPrnViewHeight * 0.5f + fMargin;
							break;
						case 1:
							fNumberDrawX = fNodeX - fImgViewWidth * 0.5f - fPrnViewWidth * 0.5f - fMargin;
							fNumberDrawY = fNodeY;
							break;
						case 2:
							fNumberDrawX = fNodeX + fImgViewWidth * 0.5f + fPrnViewWidth * 0.5f + fMargin;
							fNumberDrawY = fNodeY;
							break;
						case 3:
							fNumberDrawX = fNodeX;
							fNumberDrawY = fNodeY - fImgViewHeight * 0.5f - fPrnViewHeight * 0.5f - fMargin;
							break;
					}
				}
				else
				{
					objPrnNumView.setVisibility(View.INVISIBLE);
				}

				// Centres the dot on its node by calling layout directly, which overrides where
				// FrameLayout placed it.
				objImgView.layout((int)(fNodeX - 0.5f * fImgViewWidth), (int)(fNodeY - 0.5f * fImgViewHeight),
								  (int)(fNodeX + 0.5f * fImgViewWidth), (int)(fNodeY + 0.5f * fImgViewHeight));

				if (m_bDispSatNum)
				{
					objPrnNumView.layout((int)(fNumberDrawX - fPrnViewWidth * 0.5f), (int)(fNumberDrawY - fPrnViewHeight * 0.5f),
										 (int)(fNumberDrawX + fPrnViewWidth * 0.5f), (int)(fNumberDrawY + fPrnViewHeight * 0.5f));
				}
			}

			// The letters sit half the radar side from the centre, minus 0.3 of a scaled letter
			// width, so they stay just inside the rim.
			float fDirectionRadius = (m_iRadarLen / 2)
									 - ((m_objDirN.getDrawable().getIntrinsicWidth() * 0.3f) * m_fCurrentBackgroundScale);

			// N is placed at the heading and S half a turn away. E and W sit a quarter turn on
			// either side, and iFactor swaps their sides when the radar is mirrored.
			rotateDir(m_objDirN, fAngle, fDirectionRadius, 0.0f, 1.0f, fCenterX, fCenterY, m_fCurrentBackgroundScale);
			rotateDir(m_objDirS, (fAngle + Math.PI), fDirectionRadius, 0.0f, 1.0f, fCenterX, fCenterY, m_fCurrentBackgroundScale);
			rotateDir(m_objDirE, (fAngle - ((Math.PI * (double)iFactor) / 2.0d)), fDirectionRadius, 0.0f, 1.0f, fCenterX, fCenterY,
					  m_fCurrentBackgroundScale);
			rotateDir(m_objDirW, (fAngle + ((Math.PI * (double)iFactor) / 2.0d)), fDirectionRadius, 0.0f, 1.0f, fCenterX, fCenterY,
					  m_fCurrentBackgroundScale);
		}

		/**
		 * Places one compass letter: rotates (fDx, fDy) by -dAngle, scales by fRadius around the
		 * centre, sizes the view to the scaled drawable, and turns the letter by dAngle around its
		 * own centre. Example: with (0,1) and dAngle = π/2, the letter lands fRadius px right of
		 * the centre.
		 */
		protected void rotateDir(ImageView objImg, double dAngle, float fRadius, float fDx, float fDy, float fCenterX, float fCenterY,
								 float fScale)
		{
			double dNegAngle = dAngle * -1d;
			double dSin = Math.sin(dNegAngle);
			double dCos = Math.cos(dNegAngle);

			double dPX = ((double)fDx * dCos) - ((double)fDy * dSin);
			double dPY = ((double)fDx * dSin) + ((double)fDy * dCos);

			double dNodeX = (double)fCenterX + dPX * (double)fRadius;
			double dNodeY = (double)fCenterY - dPY * (double)fRadius;

			// Clears the old matrix before resizing, so the new matrix is built from scratch and
			// not on top of the last rotation.
			objImg.setImageMatrix(new Matrix());

			float fDrawableWidth = (float)objImg.getDrawable().getIntrinsicWidth() * 1.0f;
			float fDrawableHeight = (float)objImg.getDrawable().getIntrinsicHeight() * 1.0f;

			fDrawableWidth *= fScale;
			fDrawableHeight *= fScale;

			float fDrawableHalfWidth = fDrawableWidth / 2.0f;
			float fDrawableHalfHeight = fDrawableHeight / 2.0f;

			Utils.setViewSize(objImg, (int)(dNodeX - fDrawableHalfWidth), (int)(dNodeY - fDrawableHalfHeight),
							  (int)fDrawableWidth, (int)fDrawableHeight);
			Matrix objMatrix = new Matrix();
			objMatrix.preScale(fScale, fScale);
			objMatrix.postRotate(Utils.toAngle((float)dAngle), fDrawableHalfWidth, fDrawableHalfHeight);
			objImg.setImageMatrix(objMatrix);

			// A letter is hidden when it falls in the lower-left area: x below two thirds of
			// fCenterX and y below 1.5 × fCenterY. Example: with a 960 px square, that is x < 320
			// and y > 720.
			boolean bOver1 = (dNodeX < (fCenterX * 2.0f / 3.0f));
			boolean bOver2 = (dNodeY > (fCenterY * 2.0f / 4.0f * 3.0f));

			if (bOver1 && bOver2)
			{
				objImg.setVisibility(View.INVISIBLE);
			}
			else
			{
				objImg.setVisibility(View.VISIBLE);
			}
		}
	}

}

/*
 * Builds the top menu screen as a tree of nested LinearLayouts sized by share values, and wires
 * four buttons: one for the radar position view, one for the AR display, and two that open web
 * pages. The AR button is disabled unless the device lists a rotation-vector sensor and reports
 * the camera feature. Pressing it starts a camera and fine-location flow that reads and writes
 * numeric access settings kept by the main activity. On Android M and later, runtime requests go
 * out, and onRequestPermissionsResult chains from one permission to the other. On older versions,
 * confirmation dialogs are shown in sequence. The AR view is opened from permissionCheckShowArDisp
 * after its checks pass, or from the result handler once both settings read 1 or 2.
 */
package jp.lanrania.gnssview.android.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.nec.android.qzss.gnssview.R;

import jp.lanrania.gnssview.android.common.BaseFragment;
import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.Utils;

/**
 * Holds no fields. Every piece of state it reads or writes, the active screen number and the
 * per-permission access settings, lives in the main activity returned by getMainActivity().
 */
public class TopMenuFragment extends BaseFragment {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Permission", "TopMenuFragment onCreateView");
        // Registers the top screen as active with the main activity before any view is built.
        getMainActivity().setActiveDispNo(Const.DISP_NO_TOP);
        FragmentActivity activity = getActivity();
        // Probed once per view creation, and used only to decide whether the AR button is enabled
        // below.
        boolean hasSensor = checkForSensorPresence(Sensor.TYPE_ROTATION_VECTOR);
        // Outer layout: a 0.05 spacer, the 0.9 content column and another 0.05 spacer, so the
        // three shares add up to 1.
        LinearLayout baseLinearLayout = Utils.createLinearLayout(activity, true);
        baseLinearLayout.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_MAIN));
        baseLinearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(true, 0.05f));
        // Content column, with items added in this order: spacer 0.05, title row 0.2, spacer 0.05,
        // button row, spacer 0.1, how-to-use button, spacer 0.2, privacy policy button, spacer
        // 0.1.
        LinearLayout linearLayout = Utils.createLinearLayout(activity, false);
        linearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(false, 0.05f));
        // The title row centres the image with shares of 0.15 + 0.7 + 0.15, which also sum to 1.
        LinearLayout titleLinearLayout = Utils.createLinearLayout(activity, true);
        titleLinearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(true, 0.15f));
        ImageView titleImageView = new ImageView(activity);
        titleImageView.setImageResource(R.drawable.main_title);
        // FIT_CENTER scales the title image to fit its 0.7 share while keeping its aspect ratio.
        titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleLinearLayout.addView(titleImageView, Utils.LLLP_ZF(0.7f));
        titleLinearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(true, 0.15f));
        linearLayout.addView(titleLinearLayout, Utils.LLLP_FZ(0.2f));
        linearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(false, 0.05f));
        LinearLayout buttonLinearLayout = Utils.createLinearLayout(activity, true);
        // One params object is shared by both buttons in the row, so each takes a 0.5 share, and
        // changing it changes both.
        LinearLayout.LayoutParams buttonParam = Utils.LLLP_ZW(0.5f);
        buttonParam.gravity = Gravity.CENTER_VERTICAL;
        ImageButton radarButton = Utils.createImageButton(
                R.drawable.main_position_radar_button_on,
                R.drawable.main_position_radar_button_off,
                R.drawable.main_position_radar_button_off,
                activity);
        // Lets the button adjust its bounds to keep its drawable's aspect ratio inside the 0.5
        // share.
        radarButton.setAdjustViewBounds(true);
        radarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRadarPositionButton();
            }
        });
        buttonLinearLayout.addView(radarButton, buttonParam);
        ImageButton arDispButton = Utils.createImageButton(
                R.drawable.main_ar_display_button_on,
                R.drawable.main_ar_display_button_dis,
                R.drawable.main_ar_display_button_off,
                activity);
        arDispButton.setAdjustViewBounds(true);
        arDispButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickArDisplayButton();
            }
        });
        // The AR display needs both the rotation sensor and a camera
        if (!hasSensor) {
            // A disabled view receives no clicks, so onClickArDisplayButton only runs on devices
            // that passed both checks.
            arDispButton.setEnabled(false);
        }
        // Checked separately from the sensor. Either failure leaves the button disabled, and
        // nothing here enables it again.
        if (!checkCameraHardware(activity)) {
            arDispButton.setEnabled(false);
        }
        buttonLinearLayout.addView(arDispButton, buttonParam);
        linearLayout.addView(buttonLinearLayout, Utils.LLLP_FW());
        linearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(false, 0.1f));
        ImageButton howToUseButton = Utils.createImageButton(
                R.drawable.main_how_to_use_on,
                R.drawable.main_how_to_use_off,
                R.drawable.main_how_to_use_off,
                activity);
        howToUseButton.setAdjustViewBounds(true);
        howToUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW hands the page to whichever app handles web addresses, and the
                // fragment does not wait for a result.
                Uri uri = Uri.parse("https://qzss.go.jp/technical/gnssview/manual.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams howToUseParam = Utils.LLLP_WW();
        howToUseParam.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(howToUseButton, howToUseParam);
        linearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(false, 0.2f));
        // The same drawable fills all three arguments, so this button shows one image in every
        // slot the helper sets.
        ImageButton privacyPolicyButton = Utils.createImageButton(
                R.drawable.main_privacy_policy,
                R.drawable.main_privacy_policy,
                R.drawable.main_privacy_policy,
                activity);
        privacyPolicyButton.setAdjustViewBounds(true);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://qzss.go.jp/technical/gnssview/privacy-policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams privacyPolicyParam = Utils.LLLP_WW();
        // Aligns the privacy policy button to the right edge of the column, while the how-to-use
        // button above is centred.
        privacyPolicyParam.gravity = Gravity.RIGHT;
        linearLayout.addView(privacyPolicyButton, privacyPolicyParam);
        linearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(false, 0.1f));
        baseLinearLayout.addView(linearLayout, Utils.LLLP_ZF(0.9f));
        baseLinearLayout.addView(Utils.createSpacerView(activity),
                Utils.createSpacerLayputParamW(true, 0.05f));
        // The tree is rebuilt on each call, and no view is kept in a field, so the click handlers
        // are the only link back to their buttons.
        return baseLinearLayout;
    }

    private void onClickRadarPositionButton() {
        // Navigation is left to the main activity, and no permission is checked on this path.
        getMainActivity().showRadarPositionView();
    }

    /**
     * Handles camera first. If the camera setting is not 1 it asks for camera; otherwise it moves
     * on to fine location, and only when both settings are 1 does it go straight to
     * permissionCheckShowArDisp. For example, camera 1 and location 3 on Android M leads to a
     * runtime request for fine location with code 1.
     */
    private void onClickArDisplayButton() {
        if (getMainActivity().getAccessSetting(Manifest.permission.CAMERA) != 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Code 0 marks a camera request. Case 0 of onRequestPermissionsResult picks it up
                // and may chain on to location.
                callRequestPermissions(
                        Manifest.permission.CAMERA,
                        Const.MSG_NOT_PERMITTED_CAMERA,
                        0);
            } else {
                // Before M there are no runtime requests, so a dialog is used. Confirming it
                // stores 1 for camera, then either shows the location dialog as well or goes
                // straight to the final check.
                getMainActivity().showAccessDialog(Const.MSG_ACCESS_TITLE, Const.MSG_ACCESS_CAMERA,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getMainActivity().setAccessSetting(Manifest.permission.CAMERA, 1);
                                if (getMainActivity().getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION) != 1) {
                                    getMainActivity().showAccessDialog(Const.MSG_ACCESS_TITLE, Const.MSG_ACCESS_LOCATION,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    getMainActivity().setAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION, 1);
                                                    permissionCheckShowArDisp();
                                                }
                                            });
                                } else {
                                    permissionCheckShowArDisp();
                                }
                            }
                        });
            }
        } else {
            // Reached only when the camera setting is already 1, so only location can still be
            // missing.
            if (getMainActivity().getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION) != 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Code 1 marks a location request, handled by case 1 of the result handler.
                    callRequestPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Const.MSG_NOT_PERMITTED_LOCATION,
                            1);
                } else {
                    getMainActivity().showAccessDialog(Const.MSG_ACCESS_TITLE, Const.MSG_ACCESS_LOCATION,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getMainActivity().setAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION, 1);
                                    permissionCheckShowArDisp();
                                }
                            });
                }
            } else {
                permissionCheckShowArDisp();
            }
        }
    }

    /**
     * Final gate before the AR view. Each branch either opens it or shows one alert and returns,
     * and camera is checked before location, so at most one alert appears.
     */
    private void permissionCheckShowArDisp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraAccessSetting = getMainActivity().getAccessSetting(Manifest.permission.CAMERA);
            // A camera setting of 2 or 3 ends the flow with no alert and no view.
            if (cameraAccessSetting == 2
                    || cameraAccessSetting == 3) {
                return;
            }
            // The system grant is checked even when the stored setting passed, because the two are
            // kept separately. Either fine or coarse location is enough to proceed.
            if (ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                getMainActivity().showAlertDialog(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_CAMERA, false);
                return;
            } else if (ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Location failures use the permission variant of the alert, unlike the camera
                // alert above.
                getMainActivity().showAlertDialogPermission(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_LOCATION, false);
                return;
            } else {
                getMainActivity().showArDisplayView();
            }
        } else {
            // Before M, PermissionChecker can report an app-op denial. Only that result blocks
            // here, and only coarse location is checked for location.
            if (PermissionChecker.checkSelfPermission(getMainActivity(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                getMainActivity().showAlertDialog(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_CAMERA, false);
                return;
            } else if (PermissionChecker.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                getMainActivity().showAlertDialogPermission(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_LOCATION, false);
                return;
            } else {
                getMainActivity().showArDisplayView();
            }
        }
    }

    private boolean checkCameraHardware(Context context) {
        // True when the package manager reports the camera feature. No camera is opened by this
        // check.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // An empty grantResults, as from an interrupted request, falls through to the
                // denial branch. Only the first entry is read because each request asks for a
                // single permission; the denial names it itself, as the arrays may be empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The key is taken from the result array rather than a constant, so it matches
                    // the name the request used.
                    getMainActivity().setAccessSetting(permissions[0], 1);
                    Log.d("PermissionsResult", permissions[0] + " : 1  TOP");
                    int accessSetting = getMainActivity().getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (accessSetting == 1
                            || accessSetting == 2) {
                        getMainActivity().showArDisplayView();
                    } else {
                        callRequestPermissions(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Const.MSG_NOT_PERMITTED_LOCATION,
                                1);
                    }
                } else {
                    // The denial is stored under the constant name, and this 3 later makes
                    // permissionCheckShowArDisp stop silently on its camera check.
                    getMainActivity().setAccessSetting(Manifest.permission.CAMERA, 3);
                    Log.d("PermissionsResult", Manifest.permission.CAMERA + " : 3  TOP");
                }
                break;
            }
            case 1: {
                // Mirror of case 0, with the roles of camera and fine location swapped.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getMainActivity().setAccessSetting(permissions[0], 1);
                    Log.d("PermissionsResult", permissions[0] + " : 1  TOP");
                    int accessSetting = getMainActivity().getAccessSetting(Manifest.permission.CAMERA);
                    if (accessSetting == 1
                            || accessSetting == 2) {
                        getMainActivity().showArDisplayView();
                    } else {
                        callRequestPermissions(
                                Manifest.permission.CAMERA,
                                Const.MSG_NOT_PERMITTED_CAMERA,
                                0);
                    }
                } else {
                    // A location denial also stores 3, but permissionCheckShowArDisp reads
                    // location through the system grant rather than this setting.
                    getMainActivity().setAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION, 3);
                    Log.d("PermissionsResult", Manifest.permission.ACCESS_FINE_LOCATION + " : 3  TOP");
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The lifecycle overrides only add log lines under the Permission tag around the base
        // class behaviour.
        Log.d("Permission", "TopMenuFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Permission", "TopMenuFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Permission", "TopMenuFragment onPause");
    }

    @Override
    public boolean hasNavigationBar() {
        // Reports that the top menu has no navigation bar.
        return false;
    }

    private boolean checkForSensorPresence(int sensorType) {
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Any non-empty list counts as present, whatever its length.
        return (sensorManager.getSensorList(sensorType).size() > 0);
    }
}

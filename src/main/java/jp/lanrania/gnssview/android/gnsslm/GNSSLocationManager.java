/*
 * Keeps one shared fused-location listener that receives high-accuracy position updates and
 * exposes the latest latitude and longitude. A caller gets the instance through sharedManager,
 * calls resume with a Context to store it and subscribe, and calls pause to unsubscribe. Each
 * onLocationResult copies the last fix into static fields. getLatitude and getLongitude return
 * those fields only while a client exists and the GPS provider is enabled; otherwise they return
 * the -999.0 sentinels. When neither location permission is granted, startLocationUpdates shows a
 * dialog instead of subscribing.
 */
package jp.lanrania.gnssview.android.gnsslm;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.nec.android.qzss.gnssview.R;

import jp.lanrania.gnssview.android.MainActivity;
import jp.lanrania.gnssview.android.common.Const;

// GNSS関連
public class GNSSLocationManager
        extends LocationCallback
{
    /**
     * Created lazily inside sharedManager under lock, so concurrent first calls still produce one
     * instance.
     */
    private static GNSSLocationManager sharedInstance = null;
    private FusedLocationProviderClient fusedLocationProviderClient = null;

    /**
     * Monitor shared by instance creation and the two coordinate getters.
     */
    private static Object lock = new Object();

    private Context context = null;

    /**
     * Sets the context that startLocationUpdates, isGPSEnabled and DispAlertDlg all read. Context
     * starts null, so this must run before any of them.
     */
    public void resume(Context _context, Boolean isGNSSSetting) {
        context = _context;
        startLocationUpdates();

    }

    public void onLocationResult(LocationResult locationResult){
        super.onLocationResult(locationResult);
        Location loc = locationResult.getLastLocation();
        // Stored in static fields, so every caller sees the most recent fix until the next result
        // overwrites it.
        dLatitude = loc.getLatitude();
        dLongitude = loc.getLongitude();
        Log.d("FusedLocation", loc.getLatitude() + ": " + loc.getLongitude());
    }

    public static GNSSLocationManager sharedManager() {
        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance = new GNSSLocationManager();
            }
        }
        return sharedInstance;
    }

    public void startLocationUpdates() {

        // Subscribing needs only one of fine or coarse permission. Only when both are missing does
        // it show the dialog and return without requesting updates.
        if ((ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            Log.d("New GNSSLocationManager", "startLocationUpdates Permission required.");
            DispAlertDlg(context);
            return;
        }

        // Created once and reused, so pause removes the registration made on this same client.
        if(fusedLocationProviderClient == null)
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

        LocationRequest locationRequest = LocationRequest.create();
        // Updates are requested every 10 000 ms but accepted as often as every 5 000 ms, with
        // high-accuracy priority, and this instance is the callback.
        locationRequest.setInterval(10*1000);
        locationRequest.setFastestInterval(5*1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, this, null);

    }

    public void pause() {
        if(fusedLocationProviderClient != null)
            fusedLocationProviderClient.removeLocationUpdates(this);
    }

    /**
     * Returns false until startLocationUpdates has created the client. After that it follows the
     * system GPS provider switch, whether or not a fix has arrived yet.
     */
    private Boolean isGPSEnabled() {
        if(fusedLocationProviderClient == null)
            return false;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return false;
        else
            return true;
    }

    public boolean getDataValid() {
        return isGPSEnabled();
    }
    /**
     * With GPS enabled but no fix received, this still returns -999.0, because the field starts at
     * the sentinel.
     */
    public double getLatitude() {
        synchronized (lock) {
            double dValue;
            if (isGPSEnabled())
                dValue =  dLatitude;
            else
                dValue = GNSS_INVALID_LATIUDE;
            return dValue;
        }
    }

    public double getLongitude() {
        synchronized (lock) {
            double dValue;
            if (isGPSEnabled())
                dValue = dLongitude;
            else
                dValue = GNSS_INVALID_LONGITUDE;
            return dValue;
        }
    }

    /**
     * Casts the context to MainActivity. The dialog appears only on the top, AR or base screens,
     * and only when the activity's stored fine-location setting is 1. The positive button just
     * closes it; the negative one opens the system location source settings.
     */
    public void DispAlertDlg(final Context _context) {
        MainActivity activity = (MainActivity)_context;
        int currentDisp = activity.getActiveDispNo();
        if(currentDisp != Const.DISP_NO_TOP && currentDisp != Const.DISP_NO_AR && currentDisp != Const.DISP_NO_BASE) {
            return;
        }
        if(activity.getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION) != 1) {
            return;
        }

        String dlgMsg = _context.getString(R.string.ar_location_alarm_set_msg);
        String dlgBtnR = _context.getString(R.string.ar_location_btn_set_right);
        String dlgBtnL = _context.getString(R.string.ar_location_btn_set_left);

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setMessage(dlgMsg)
                .setCancelable(false)
                .setPositiveButton(dlgBtnR, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(dlgBtnL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                _context.startActivity(intent);
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * -999.0 lies outside every valid latitude and longitude, so callers can recognise "no
     * position".
     */
    public static final double GNSS_INVALID_LATIUDE = -999.0;
    public static final double GNSS_INVALID_LONGITUDE = -999.0;

    private static double dLatitude = GNSS_INVALID_LATIUDE;
    private static double dLongitude = GNSS_INVALID_LONGITUDE;

}

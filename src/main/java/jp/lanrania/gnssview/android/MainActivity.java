/*
 * Hosts the whole app in one activity. It builds a hidden navigation bar above a container for
 * fragments, opens the database, and shows a splash fragment. After a delay it swaps in the top
 * menu and loads orbit data on a worker thread behind a spinner. Location, camera and storage
 * permission states are kept in default SharedPreferences as 0 unset, 1 granted, 2 request showing
 * and 3 denied. onResume turns them into a permission flag that it passes to the location manager,
 * which it resumes and pauses with the activity. Screens are swapped in the single container by
 * showFragment. Navigation bar taps, back presses and broadcast messages go to the current or
 * registered fragments. Uncaught exceptions end in an error dialog whose OK exits the process.
 */
package jp.lanrania.gnssview.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.nec.android.qzss.gnssview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.lanrania.gnssview.android.ar.ArDisplayFragment;
import jp.lanrania.gnssview.android.common.BaseFragment;
import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.DataBaseHelper;
import jp.lanrania.gnssview.android.common.DataSupport;
import jp.lanrania.gnssview.android.common.DbUtils;
import jp.lanrania.gnssview.android.common.NavigationBarView;
import jp.lanrania.gnssview.android.common.SettingInfo;
import jp.lanrania.gnssview.android.common.Utils;
import jp.lanrania.gnssview.android.gnsslm.GNSSLocationManager;
import jp.lanrania.gnssview.android.main.BaseConditionFragment;
import jp.lanrania.gnssview.android.main.CalcSupport;
import jp.lanrania.gnssview.android.main.PositionRadarFragment;
import jp.lanrania.gnssview.android.main.SelectItemListFragment;
import jp.lanrania.gnssview.android.main.SelectSatelliteFragment;
import jp.lanrania.gnssview.android.main.SplashFragment;
import jp.lanrania.gnssview.android.main.TopMenuFragment;

public class MainActivity extends FragmentActivity
{
    /** ビューID */
    private static int FRAGMENT_VIEW_ID = R.id.fragment_view_id;

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread; it
     * carries the splash delay and the result of the background load.
     */
    private Handler     m_objHandler = new Handler();
    /**
     * Kept so that onDestroy can remove the delayed splash step if the activity goes away before
     * the delay ends.
     */
    private Runnable    m_objSplashRunnable = null;

    private NavigationBarView m_objNavigationBar;   //ナビゲーションバー
    private RelativeLayout    m_objFragmentView;    //フラグメントのView

    private SQLiteDatabase  m_objDb = null;
    private DbUtils         m_objDbUtil = null;

    /**
     * Becomes true when the delayed splash step runs.
     */
    private boolean m_bShowSplashFlag = false;
    /**
     * Guards startApplication, so the data load starts at most once for each activity instance.
     */
    private boolean m_bInitializeFlag = false;
    /**
     * Non-null only while the loading spinner is showing; show and hide use it so that spinners
     * never stack.
     */
    private ProgressDialog  m_objProgressDialog = null;

    private boolean mbBackground = false;
    private GNSSLocationManager m_objLmManager;
    /**
     * Set to this activity when startApplication runs; the Allow listener of the pre-permission
     * dialog hands it to the location manager.
     */
    private MainActivity m_objThis = null;

    /**
     * Passed to requestPermissions; onRequestPermissionsResult handles only this code and forwards
     * any other code to the superclass.
     */
    static final int REQUEST_CODE =1;   //許認可ダイアログの戻り値処理用

    /**
     * Read by onResume, where display numbers 0 and 1 run the full location permission check on
     * every resume.
     */
    public int getActiveDispNo(){
        return m_activeDispNo;
    }
    public void setActiveDispNo(int dispNo){
        m_activeDispNo = dispNo;
    }

    private Messenger       m_objMessenger;
    private Messenger       m_objReplyMessanger;
    private boolean         m_isServiceBound;

    /** create
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Installed first, so any throwable that no code catches on any thread afterwards ends in
        // the error dialog of CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));

        Log.d("Permmision","MainActivity onCreate");
        // A resume count of 0 makes the first onResume run the full permission check whatever the
        // display number is.
        m_activeDispNo=0;
        m_resumeCount=0;

        // On API 30 and later every launch resets the stored location and camera states to 0, and
        // the storage state too unless it is granted. The next permission request then skips the
        // rationale check in showPermissionDialog and asks the system again.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            setAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION,0);
            setAccessSetting(Manifest.permission.CAMERA,0);
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                setAccessSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE,0);
            }
        }

        // Any exception in setup lands in the catch below, which shows a database or system
        // message chosen by createErrorMessage and finishes on OK.
        try{
            // ユーティリティの設定
            Utils.setup(this);

            // DBのセットアップ
            setupDB();
            // Needs the DbUtils that setupDB has just built, so the order of these two calls
            // matters.
            DataSupport.get().initInstance(m_objDbUtil);

            // シングルトンの初期化
            SettingInfo.get().initInstance();

            // LocationManager取得
            m_objLmManager = GNSSLocationManager.sharedManager();

            // レイアウトの作成
            LinearLayout objMainLayout = Utils.createLinearLayout(this, false);
            {
                // ナビゲーションバー追加
                m_objNavigationBar = new NavigationBarView(this);
                // Full width and 52 dp high, converted to pixels by Utils.d2p.
                objMainLayout.addView(m_objNavigationBar, Utils.LLLP_FN(Utils.d2p(52.0F)));

                // Starts hidden; fragments reach the bar through getNavigationBarView.
                m_objNavigationBar.setVisibility(View.GONE);

                // フラグメントのView追加
                {
                    m_objFragmentView = new RelativeLayout(this);
                    m_objFragmentView.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_MAIN));
                    // The id lets the FragmentManager find this container.
                    m_objFragmentView.setId(FRAGMENT_VIEW_ID);
                    objMainLayout.addView(m_objFragmentView, Utils.LLLP_FF());
                }
            }

            // ビュー設定
            setContentView(objMainLayout);

            // Only on a fresh start; after recreation the FragmentManager restores the fragments
            // it had, and adding new ones would stack duplicates.
            if (savedInstanceState == null) {
                // スプラッシュ表示(初回のみ)
                if (m_bShowSplashFlag == false) {
                    // The splash is added without a back stack entry; the top menu later replaces
                    // it, so Back cannot return to the splash.
                    showFragment(new SplashFragment(), true, false, null);
                }
                else {
                    showFragment(new TopMenuFragment(), false, false, null);
                    startApplication();
                }
            }

            // スプラッシュ以降の処理をセット
            if (m_bShowSplashFlag == false && m_objSplashRunnable == null) {
                m_objSplashRunnable = new Runnable() {
                    public void run() {
                        m_bShowSplashFlag = true;
                        // On recreation the restored fragments stay; only the data is loaded.
                        if (savedInstanceState == null) {
                            showFragment(new TopMenuFragment(), false, false, null);
                        }
                        startApplication();
                    }
                };
                // Removed in onDestroy if it is still pending.
                m_objHandler.postDelayed(m_objSplashRunnable, Const.SPLAH_DELAY_MS);
            }
        }
        catch (Exception e) {
            // Not cancelable, so the only way out is OK, which finishes the activity.
            AlertDialog.Builder objDialog = new AlertDialog.Builder(this);
            objDialog.setMessage(CustomExceptionHandler.createErrorMessage(this, e));
            objDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            objDialog.setCancelable(false);
            objDialog.create().show();
        }
    }

    /** 起動処理
     *
     */
    protected void startApplication()
    {
        // A second call on the same instance does nothing.
        if (m_bInitializeFlag == false){
            m_bInitializeFlag = true;
            m_objThis = this;

            // 初回起動データ読み込み
            showProgressDialog("Loading");
            Runnable task = new Runnable() {
                public void run() {
                    // Filled on the worker thread and read on the main thread only after the post
                    // below, so the two threads never touch the list at the same time.
                    final List<Integer> aryErrorCode = new ArrayList<Integer>();
                    {
                        // The file load runs off the UI thread. CalcSupport.isError judges the
                        // result, and a failure records code 1.
                        if (CalcSupport.isError(CalcSupport.loadFile(MainActivity.this))) {
                            aryErrorCode.add(1);   //軌道データ読み込みエラー
                        }
                    }
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The activity may be destroyed while the file loads; no dialog is
                            // shown then.
                            if (isDestroyed()) {
                                return;
                            }
                            hideProgressDialog();
                            if (aryErrorCode.size() > 0) {
                                StringBuffer objBuffer = new StringBuffer();
                                // Each code becomes one line, with newlines between them. For
                                // example, the list [1] gives only the orbit message, and a code 5
                                // would give "Unknown error : 5".
                                for (int nCode : aryErrorCode) {
                                    if (objBuffer.length() > 0) {
                                        objBuffer.append("\n");
                                    }
                                    switch (nCode) {
                                        case 1:
                                            objBuffer.append("Failed to get the orbit data. Use the data on Mar. 28, 2022.");
                                            break;

                                        default:
                                            objBuffer.append(String.format("Unknown error : %d", nCode));
                                            break;
                                    }
                                }
                                // Shown as a non-error dialog, so OK only closes it and the app
                                // keeps running.
                                showAlertDialog(null, objBuffer.toString(), false);
                            }
                        }
                    };
                    // Hands the result back to the main thread, where dialogs may be shown.
                    m_objHandler.post(runnable);
                }
            };
            new Thread(task).start();
        }
    }

    public void showProgressDialog(String strMessage)
    {
        // Does nothing while a spinner is already showing, so the message of a second call is
        // ignored.
        if (m_objProgressDialog == null) {
            m_objProgressDialog = new ProgressDialog(this);
            m_objProgressDialog.setMessage(strMessage);
            m_objProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_objProgressDialog.show();
        }
    }

    public void hideProgressDialog()
    {
        // Does nothing when no spinner is showing, so both onDestroy and the load callback can
        // call it.
        if (m_objProgressDialog != null) {
            m_objProgressDialog.dismiss();
            m_objProgressDialog = null;
        }
    }

    /**
     * Opens the database only once per instance and returns true. Any exception is rethrown to the
     * catch in onCreate.
     */
    protected boolean setupDB() throws Exception
    {
        try {
            // Databaseのセットアップ
            if (m_objDb == null) {
                DataBaseHelper objDbHelper = new DataBaseHelper(this);
                // The helper's create step runs before opening. DbUtils then wraps the open
                // database, and its debugInitialize runs on every first setup.
                objDbHelper.createEmptyDataBase();
                m_objDb = objDbHelper.openDataBase();
                m_objDbUtil = new DbUtils(m_objDb);
                m_objDbUtil.debugInitialize();
            }
            return true;
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * With bError true, OK finishes the activity; otherwise OK only closes the dialog. The dialog
     * is not stored, so alertDialogClose cannot dismiss it.
     */
    public void showAlertDialog(String strTitle, String strMessage, boolean bError) {
        AlertDialog.Builder objDialog = new AlertDialog.Builder(this);
        objDialog.setIcon(android.R.drawable.ic_dialog_alert);
        if (strTitle != null) {
            objDialog.setTitle(strTitle);
        }
        objDialog.setMessage(strMessage);
        if(bError == true) {
            objDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        else {
            objDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        objDialog.show();
    }

    private AlertDialog m_objAlertDialog = null;
    /**
     * Works like showAlertDialog, but keeps the dialog in m_objAlertDialog so that
     * alertDialogClose, called from onPause, can dismiss it.
     */
    public void showAlertDialogPermission(String strTitle, String strMessage, boolean bError) {
        AlertDialog.Builder objDialog = new AlertDialog.Builder(this);
        objDialog.setIcon(android.R.drawable.ic_dialog_alert);
        if (strTitle != null) {
            objDialog.setTitle(strTitle);
        }
        objDialog.setMessage(strMessage);
        if(bError == true) {
            objDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        else {
            objDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        if (m_objAlertDialog != null) {
            m_objAlertDialog = null;
        }
        m_objAlertDialog = objDialog.create();
        m_objAlertDialog.show();
    }

    /*
     * 使用許可がOKかチェック
     */
    private boolean permissionCheckStart(boolean dialogChk) {
        // Returns true unless location access is missing. With dialogChk true, a missing
        // permission also shows the not-permitted dialog.
        boolean requestpermission = true;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, location counts as missing only when neither fine nor coarse
            // location is granted.
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //許認可がNGの場合
                 requestpermission = false;
                Log.d("Permission", "permissionCheckStart(" + dialogChk + ")");
                if(dialogChk){
                    showAlertDialogPermission(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_LOCATION,false);
                }
            }
        }
        else{
            // Below API 23, permissions are granted at install, so only an app-op denial of coarse
            // location counts as missing.
            if(PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_DENIED_APP_OP){
                requestpermission = false;
                Log.d("Permission", "permissionCheckStart(" + dialogChk + ")");
                if(dialogChk) {
                    showAlertDialogPermission(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_LOCATION,false);
                }
             }
        }
        Log.d("Permission", "permissionCheckStart2(" + requestpermission + ")");
        return requestpermission;
    }
    /*
     * 許認可ダイアログを表示
     */
    public void showPermissionDialog(String strMessage){
        String verifi_key = "";
        String stralarm = "";
        // Maps the message constant to the permission to request and the warning text shown if the
        // request is blocked.
        switch (strMessage){
            case Const.MSG_ACCESS_LOCATION:
                verifi_key = Manifest.permission.ACCESS_FINE_LOCATION;
                stralarm = Const.MSG_NOT_PERMITTED_LOCATION;
                break;
            case Const.MSG_ACCESS_CAMERA:
                verifi_key = Manifest.permission.CAMERA;
                stralarm = Const.MSG_NOT_PERMITTED_CAMERA;
                break;
            case Const.MSG_ACCESS_SAVEIMG:
                verifi_key = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                stralarm = Const.MSG_NOT_PERMITTED_SAVEIMG;
                break;
        }
        //許認可チェック(未設定以外の場合)
        int requeststatus = getAccessSetting(verifi_key);
        // A request was made before; the state is nonzero. If the permission is still not granted
        // and the system would show no rationale, the warning is shown instead of a new request.
        if (requeststatus!=0){
            if (ActivityCompat.checkSelfPermission(this,verifi_key) != PackageManager.PERMISSION_GRANTED) {
                boolean request = ActivityCompat.shouldShowRequestPermissionRationale(this,verifi_key);
                if(request==false){
                    showAlertDialog("",stralarm,false);
                    return;
                }
            }
        }
        // The key is remembered for a cancelled result. The state is stored as 2 while the system
        // dialog is up, and onRequestPermissionsResult overwrites it with 1 or 3.
        if (ActivityCompat.checkSelfPermission(this,verifi_key) != PackageManager.PERMISSION_GRANTED) {
            m_strRequestKey = verifi_key;
            ActivityCompat.requestPermissions(this, new String[]{verifi_key}, REQUEST_CODE);
            setAccessSetting(verifi_key,2);   //許認可ダイアログ表示中
        }
    }

    /** The permission that showPermissionDialog asked for last. */
    private String m_strRequestKey = null;

    /*
 * 許認可ダイアログ表示の返答を受け取る
 */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Logs only whether a rationale would now be shown for the first permission.
        Log.d("PermissionsResult", "chk:" + (permissions.length > 0 && shouldShowRequestPermissionRationale(permissions[0])));

        switch (requestCode) {
            case REQUEST_CODE:
                // Every request made here asks for a single permission. A cancelled request brings
                // empty arrays; it counts as a denial of the permission asked for last and stores 3.
                String key = (permissions.length > 0) ? permissions[0] : m_strRequestKey;
                // For example, when the user denies the camera, permissions[0] is CAMERA and
                // grantResults[0] is DENIED, so 3 is stored under the camera key.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAccessSetting(key, 1);   //許可
                    Log.d("PermissionsResult", key + " : " + 1);
                } else {
                    setAccessSetting(key, 3);   //不許可
                    Log.d("PermissionsResult", key + " : " + 3);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /* pre-permission※本来の許可ダイアログの表示前に
     * コンテキストを踏まえた説明（許可指定の背景を伝える）ダイアログの表示 */
    private AlertDialog m_objAccessAlertDialog = null;

    /**
     * Shows the explanation dialog before the system request. Both Const.MSG_ACCESS_APLNAME and
     * Const.MSG_ACCESS_DEATIL must occur in message, because indexOf gives -1 otherwise and
     * setSpan rejects a negative start.
     */
    public void showAccessDialog(String title, String message,DialogInterface.OnClickListener listener) {
        // 一部文字列の書式変更用
        StyleSpan bsStyle = new StyleSpan(Typeface.BOLD);                       //文字スタイル：太字指定
        RelativeSizeSpan rRelativeSizeSpan = new RelativeSizeSpan(0.9f);  //サイズ：90％指定
        int startIndex = message.indexOf(Const.MSG_ACCESS_APLNAME);
        // For example, a name found at index 10 with length 8 makes the bold span cover characters
        // 10 through 17; the smaller text runs from the detail constant to the end.
        int endIndex = startIndex + Const.MSG_ACCESS_APLNAME.length();
        int startIndex2 = message.indexOf(Const.MSG_ACCESS_DEATIL);
        int endIndex2 = message.length();

        SpannableStringBuilder ssb = new SpannableStringBuilder();  //表示メッセージに書式設定
        ssb.append(message);
        ssb.setSpan(bsStyle, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(rRelativeSizeSpan, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView alertText = new TextView(this);
        alertText.setTextColor(Color.BLACK);
        alertText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        alertText.setPadding(50,20,50,20);
        alertText.setText(ssb);

        AlertDialog.Builder objDialog = new AlertDialog.Builder(this);
        objDialog.setIcon(android.R.drawable.ic_dialog_alert);
        if (title != null) {
            objDialog.setTitle(title);
        }
        objDialog.setView(alertText);

        // The positive button has no listener, so "Don't allow" only closes the dialog; the
        // negative "Allow" button runs the caller's listener.
        objDialog.setPositiveButton("Don\u2019t allow", null);  //「許可しない」
        objDialog.setNegativeButton("Allow", listener);        //「許可」
        if (m_objAccessAlertDialog != null) {
            m_objAccessAlertDialog = null;
        }
        m_objAccessAlertDialog = objDialog.create();
        m_objAccessAlertDialog.show();
    }

    /**
     * pre-permissionのダイアログを閉じる
     */
    public void alertDialogClose(){
        // Dismisses both kept dialogs; onPause calls this so that neither stays open while the
        // activity is paused.
        if (m_objAccessAlertDialog != null) {
            m_objAccessAlertDialog.dismiss();
            m_objAccessAlertDialog = null;
        }
        if (m_objAlertDialog != null) {
            m_objAlertDialog.dismiss();
            m_objAlertDialog = null;
        }
    }

    /**
     * 許認可の設定状態を取得
     * (0:未設定 1:許可 2:許認可ダイアログ表示中 3:不許可)
     * @param key　許認可対象のキー
     * @return　　　設定状態値
     */
    public int getAccessSetting(String key){
        // The key is the permission name itself; a key that was never stored reads as 0, which
        // means unset.
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
        int accessPermission = prefer.getInt(key,0);     //許認可設定状態取得
        return accessPermission;
    }
    /**
     * 許認可を保存する
     * @param  key 許認可対象のキー
     *         permission　状態値(1:許認可済）
     */
    public void setAccessSetting(String key,int permission){
        // commit writes synchronously, so a getAccessSetting call right afterwards sees the new
        // value.
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(key, permission);
        editor.commit();
    }

    /**
     * Set through setActiveDispNo; onResume treats 0 and 1 differently from the other displays.
     */
    private int m_activeDispNo=0;//アクティブなディスプレイ指定
    /**
     * Counts finished onResume calls; it is raised at the end of onResume, so the first resume
     * sees 0.
     */
    private int m_resumeCount=0;
    /**
     * Filled by registFragment and emptied by removeFragment; broadcastMessage sends to the
     * fragments in registration order.
     */
    protected List<BaseFragment> m_aryFragments = new ArrayList<BaseFragment>();

    /** resume
     *
     */
    @Override
    protected void onResume()
    {
        mbBackground = false;

        boolean hasPermission = false;
        int dispNo = getActiveDispNo();
        Log.d("Permission", "onResume　dispNo(" + dispNo + ") resumecnt(" + m_resumeCount + ")");
        //許認可チェック
        int permissionChk = getAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION);
        // The full check runs on displays 0 and 1 and on the first resume. Trace on API 23 and
        // later with state 0: showPermissionDialog requests the permission and stores 2, then the
        // check returns false because nothing is granted yet. When the answer arrives and the
        // activity resumes, the stored state is 1 or 3.
        if (dispNo==0||dispNo==1||m_resumeCount<1){
            // With the state at 1, the check shows the not-permitted dialog if location access has
            // since been removed.
            if (permissionChk==1){
                hasPermission = permissionCheckStart(true);
            }
            else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A denied state is checked quietly and never requested again from here.
                    if(permissionChk==3){
                        hasPermission = permissionCheckStart(false);
                    }
                    else{
                        // Only an unset state triggers a request; state 2 means a request is
                        // already showing, so it is only checked.
                        if (permissionChk==0) {
                            showPermissionDialog(Const.MSG_ACCESS_LOCATION);
                        }
                        hasPermission = permissionCheckStart(false);
                    }
                }
                else{
                    // Below API 23 there is no runtime request. The explanation dialog's Allow
                    // stores 1, checks again with the warning enabled, and resumes the location
                    // manager with the new result.
                    showAccessDialog(Const.MSG_ACCESS_TITLE, Const.MSG_ACCESS_LOCATION,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setAccessSetting(Manifest.permission.ACCESS_FINE_LOCATION,1);
                                boolean hasPermission = permissionCheckStart(true);
                                if (m_objLmManager != null) {
                                    m_objLmManager.resume(m_objThis, hasPermission);
                                }
                            }
                        });
                    hasPermission = permissionCheckStart(false);
                }
            }
        }
        else{   //各エリア遷移時
            // On other displays after the first resume, only a stored 1 is checked; any other
            // state leaves hasPermission false.
            if (permissionChk==1) { //各エリア遷移：位置情報許可済時
                hasPermission = permissionCheckStart(false);
            }
        }
        // The location manager is resumed on every resume with the flag computed above.
        if (m_objLmManager != null) {
            m_objLmManager.resume(this, hasPermission);
        }

        Log.d("Permission", "MainActivity onResume");
        super.onResume();
        // Raised after super.onResume, so the count covers only completed resumes.
        m_resumeCount++;
    }

    /** pause
     *
     */
    @Override
    protected void onPause()
    {
        mbBackground = true;

        super.onPause();
        Log.d("Permission", "MainActivity onPause");
        // Location updates pause before the kept dialogs are closed.
        if (m_objLmManager != null) {
            m_objLmManager.pause();
        }

        alertDialogClose();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }
    @Override
    protected void onRestart(){
        super.onRestart();
    }

    /** destroy
     *
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.d("Permission", "MainActivity onDestroy");
        hideProgressDialog();

        if (m_objHandler != null) {
            // Removing the pending splash step keeps it from replacing fragments or starting the
            // load on a destroyed activity.
            if (m_objSplashRunnable != null) {
                m_objHandler.removeCallbacks(m_objSplashRunnable);
                m_objSplashRunnable = null;
            }
        }

        // DBの破棄
        if (m_objDb != null) {
            // DbUtils is closed before the database it wraps.
            m_objDbUtil.close();
            m_objDbUtil = null;

            m_objDb.close();
            m_objDb = null;
        }
    }

    /** コンフィグレーション変更時処理
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public NavigationBarView getNavigationBarView()
    {
        return m_objNavigationBar;
    }

    /**
     * The one- and two-argument forms always replace the content and push a back stack entry, so
     * Back returns to the previous screen.
     */
    private void showFragment(BaseFragment targetFragment) {

        showFragment(targetFragment, false, true, null);
    }

    private void showFragment(BaseFragment targetFragment, Bundle bundle) {
        showFragment(targetFragment, false, true, bundle);
    }

    /**
     * Hides the keyboard, attaches the bundle when one is given, then adds or replaces in the
     * container. Only a replace with addBackStack gets a back stack entry and an open animation.
     * For example, the splash uses (true, false) and is added, while the top menu uses (false,
     * false) and replaces it with no entry.
     */
    private void showFragment(Fragment targetFragment, boolean isAdd, boolean addBackStack, Bundle bundle) {

        Utils.hideSoftKeyboard(this, m_objFragmentView);

        FragmentTransaction objTrans = getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            targetFragment.setArguments(bundle);
        }
        if (isAdd) {
            objTrans.add(FRAGMENT_VIEW_ID, targetFragment);
        }
        else {
            objTrans.replace(FRAGMENT_VIEW_ID, targetFragment);
            if (addBackStack == true) {
                objTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                objTrans.addToBackStack(null);
            }
        }
        // Allows committing after the state has been saved, accepting that the transaction may be
        // lost on restore.
        objTrans.commitAllowingStateLoss();
    }

    public void popBackView()
    {
        Utils.hideSoftKeyboard(this, m_objFragmentView);

        // Undoes the last replace that showFragment pushed; FragmentManager runs the pop
        // asynchronously.
        getSupportFragmentManager().popBackStack();
    }

    public void showRadarPositionView()
    {
        // The date and time settings are reset before the radar and AR screens open.
        SettingInfo.get().initializeDateTimeInfo();
        showFragment(new PositionRadarFragment());
    }

    public void showArDisplayView()
    {
        SettingInfo.get().initializeDateTimeInfo();
        showFragment(new ArDisplayFragment());
    }

    public void showSelectSatelliteView()
    {
        showFragment(new SelectSatelliteFragment());
    }

    public void showBaseConditionView(int nMode)
    {
        Bundle objArgs = new Bundle();
        // The mode reaches the fragment through its arguments under BC_MODE_KEY.
        objArgs.putInt(BaseConditionFragment.BC_MODE_KEY, nMode);
        showFragment(new BaseConditionFragment(), objArgs);
    }

    public void showSelectItemListFragment(int nListMode, Set<Integer> aryIds, int nOptionInt, BaseFragment targetFragment) {

        showSelectItemListFragment_(nListMode, aryIds, nOptionInt, targetFragment);
    }

    /**
     * Packs the list mode, the option value and the selected ids (as an ArrayList built by
     * DataSupport) into arguments. The caller is set as target fragment with request code 0, so
     * the list can report back to it.
     */
    protected void showSelectItemListFragment_(int nListMode, Set<Integer> aryIds, int nOptionInt, BaseFragment targetFragment)
    {
        Bundle objArgs = new Bundle();
        objArgs.putInt(SelectItemListFragment.MODE_KEY, nListMode);
        objArgs.putInt(SelectItemListFragment.OPTION_INT_KEY, nOptionInt);
        objArgs.putIntegerArrayList(
                SelectItemListFragment.SELECTED_ID_SET_KEY,
                DataSupport.convertSelectedIdSetToArrayList(aryIds)
        );
        final SelectItemListFragment objSelectItemListFragment = new SelectItemListFragment();
        objSelectItemListFragment.setTargetFragment(targetFragment, 0);

        showFragment(
                objSelectItemListFragment,
                objArgs
        );
    }

    @Override
    public void onBackPressed()
    {
        // The current screen sees Back first; super then pops the back stack or finishes the
        // activity.
        BaseFragment mainViewFragment = getMainViewFragment();
        if (mainViewFragment != null) {
            mainViewFragment.onBackPressed();
        }

        super.onBackPressed();
    }

    public DbUtils getDbUtils() { return m_objDbUtil; }

    public GNSSLocationManager getLocationManager() { return m_objLmManager; }

    /**
     * Returns the fragment now in the container, or null when there is none or it is not a
     * BaseFragment.
     */
    private BaseFragment getMainViewFragment()
    {
        BaseFragment result = null;
        Fragment baseView = getSupportFragmentManager().findFragmentById(FRAGMENT_VIEW_ID);
        if ( (baseView != null) && (baseView instanceof BaseFragment) ) {
            result = (BaseFragment)baseView;
        }
        return result;
    }

    public void onTapNavigationBarLeftButton() {

        // Navigation bar taps go only to the fragment now in the container.
        BaseFragment mainViewFragment = getMainViewFragment();
        if (mainViewFragment != null) {
            mainViewFragment.onTapNavigationBarLeftButton();
        }
    }

    public void onTapNavigationBarRightButton()
    {
        BaseFragment mainViewFragment = getMainViewFragment();
        if (mainViewFragment != null) {
            mainViewFragment.onTapNavigationBarRightButton();
        }
    }

    /**
     * Acts only when the AR screen is showing; otherwise the call does nothing.
     */
    public void glNextEntry() {
        BaseFragment mainViewFragment = getMainViewFragment();
        if (mainViewFragment != null) {
            if (mainViewFragment instanceof ArDisplayFragment) {
                ((ArDisplayFragment) (mainViewFragment)).glNextEntry();
            }
        }
    }

    public void registFragment(BaseFragment fragment) {
        // Duplicates are not checked, so a fragment registered twice gets each message twice.
        m_aryFragments.add(fragment);
        Log.d("debug","regist f : "+ m_aryFragments.size());
    }

    public void removeFragment(BaseFragment fragment) {
        // Removes only the first matching entry.
        m_aryFragments.remove(fragment);
        Log.d("debug","remove f : "+ m_aryFragments.size());
    }

    /**
     * Builds the message from the context, shows it as a blocking dialog, and ends the process
     * with exit status 0.
     */
    public static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler
    {
        private Context m_objCtx;

        public CustomExceptionHandler(Context objCtx) {
            m_objCtx = objCtx;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                // Logs the stack of the current call, taken from a new Throwable.
                StackTraceElement[] statk=new Throwable().getStackTrace();
                for(StackTraceElement sta:statk){
                    Log.d("Permission",""+sta);
                }
                final String strErrorMsg = createErrorMessage(m_objCtx, e);
                // The dialog is shown on a fresh thread that prepares its own Looper, because a
                // dialog needs a message queue on its thread; Looper.loop then keeps that thread
                // alive until the process exits.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Looper.prepare();
                            AlertDialog objDialog = createDialog(m_objCtx, strErrorMsg);
                            objDialog.show();

                            Looper.loop();
                        }
                        catch (Exception e) {
                            // If the dialog cannot be built or shown, the process ends at once.
                            System.exit(0);
                        }
                    }
                };
                t.start();
            }
            catch (Exception ex) {
                System.exit(0);
            }
        }

        /**
         * The dialog is not cancelable, and OK ends the process.
         */
        public static AlertDialog createDialog(Context objCtx, String strMessage) {

            AlertDialog.Builder objDialog = new AlertDialog.Builder(objCtx);
            objDialog.setMessage(strMessage);
            objDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            objDialog.setCancelable(false);
            return objDialog.create();
        }

        /**
         * Picks the database error text when an SQLException occurs anywhere in the cause chain
         * searched by checkDbError, and the system error text otherwise.
         */
        public static String createErrorMessage(Context objCtx, Throwable e) {
            return objCtx.getString(
                    (checkDbError(e, 0) == true) ? R.string.ar_db_error : R.string.ar_system_error
            );
        }

        /**
         * Starts at level 0 and follows getCause while the level is under 10, so at most 11
         * throwables are checked. For example, a RuntimeException whose cause is an SQLException
         * returns true at level 1.
         */
        protected static boolean checkDbError(Throwable e, int nLevel) {

            boolean result = false;
            if (e != null) {
                if (e instanceof SQLException) {
                    result = true;
                }
                else {
                    Throwable e2 = e.getCause();
                    if ( (e2 != null) && (nLevel < 10 /** 原因の最大探索段数 **/)) {
                        result = checkDbError(e2, nLevel + 1);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu objMenu) { return false; }

    public void broadcastMessage(int msg) {
        // Iterates over a copy, so receiveMessage may register or remove fragments without
        // breaking the loop.
        for (BaseFragment fragment : new ArrayList<BaseFragment>(m_aryFragments)) {
            fragment.receiveMessage(msg);
        }
    }
}

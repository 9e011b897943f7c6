/*
 * Shows a live rear-camera preview with an OpenGL view (GLView) layered over it, which draws
 * satellite positions turned by the rotation-vector sensor, plus a shutter button, a
 * satellite-selection button and a local-time label. onCreateView checks permissions and builds
 * the controls without attaching them. onResume binds CameraX, creates the GL view, loads view and
 * time settings from the database and starts GNSS; it then runs CalcSatPos at once if a fix is
 * valid, or polls every second with ARCalcTimerTask until one is. The GL render callback
 * glNextEntry attaches the preview and controls 1.5 s later. A shot needs two callbacks, the
 * camera picture and the GL frame; whichever arrives second calls SaveCapture, which layers both
 * with the layout's drawing cache and saves a PNG.
 */
package jp.lanrania.gnssview.android.ar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.google.common.util.concurrent.ListenableFuture;
import com.nec.android.qzss.gnssview.R;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lanrania.gnssview.android.CalcSatPosition.CSP_Arguments_t;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_output_t;
import jp.lanrania.gnssview.android.common.BaseFragment;
import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.DataBaseHelper;
import jp.lanrania.gnssview.android.common.Utils;
import jp.lanrania.gnssview.android.gnsslm.GNSSLocationManager;
import jp.lanrania.gnssview.android.main.BaseConditionFragment;

/**
 * Implementing Executor lets capture pass this::execute to takePicture, so the capture callbacks
 * run on the activity's UI thread. The fields below are filled in onCreateView and onResume and
 * are cleared or detached again in onPause.
 */
public class ArDisplayFragment extends BaseFragment implements SensorEventListener, View.OnClickListener, GLView.OnCaptureListener, Executor {

    //ローカル時間
    public static Calendar mLocalTime;
    //GLのViewクラス
    private GLView mGLSurfaceView = null;
    //カメラオブジェクト・プレビュー
    private PreviewView mCamSurfaceView = null;
    //センサマネージャ
    private SensorManager mSensorManager = null;
    //ベースとなるレイアウト
    private FrameLayout mFrameLayout = null;
    //キャプチャーボタン
    private ImageButton mCaptureBtn = null;
    //選択衛星ボタン
    private ImageButton mSatSettingBtn = null;
    //デバック・時間表示テキスト
    private TextView mTimeTxt = null;
    //キャプチャーボタンの位置情報
    private FrameLayout.LayoutParams mBtnLayout = null;
    //選択衛星ボタンの位置情報
    private FrameLayout.LayoutParams mSatBtnLayout = null;
    //時間表示テキストの位置情報
    private FrameLayout.LayoutParams mTxtLayout = null;
    //カメラオブジェクト
    private Camera mCamera = null;
    //全ての描画準備完了フラグ
    private boolean camEntry = false;
    //ハンドラ(UIスレッド操作用)
    private Handler mHandler = new Handler();
    //センサーの種類
    private Sensor mRotationVectorSensor = null;
    //キャプチャ―ボタンの状態
    private Boolean mBtnEnable = true;
    //カメラの撮影フラグ
    private Boolean mCamImg = false;
    //GLの撮影フラグ
    private Boolean mGlImg = false;
    //カメラ撮影イメージ
    private Bitmap mCamBitmap = null;
    //GL撮影イメージ
    private Bitmap mGlBitmap = null;
    //キャプチャーサウンド
    private MediaActionSound mSound = null;

    //カメラサービスバインド用
    private ImageCapture mImageCapture = null;
    private ExecutorService mCameraExecutor = Executors.newSingleThreadExecutor();

    /**
     * Obtained from GNSSLocationManager.sharedManager() in onCreateView. onResume resumes it,
     * onPause pauses it, and ARCalcTimerTask polls it from the timer thread.
     */
    private GNSSLocationManager mGnssLManager = null;
    ProgressDialog mProgressDialog = null;
    /**
     * The invalid value lies outside every valid latitude and longitude and marks that no fix
     * has been read yet. Because the field is static, the last fix carries over to later
     * instances.
     */
    private static double mLatitude = GNSSLocationManager.GNSS_INVALID_LATIUDE;
    /**
     * Written together with mLatitude, either in onResume or in ARCalcTimerTask, and always from
     * the same valid fix.
     */
    private static double mLongitude = GNSSLocationManager.GNSS_INVALID_LONGITUDE;

    /**
     * Created in onResume only when no valid fix is available yet. It is cancelled either by its
     * own task on the first valid fix or by onPause, which also drops the reference. A cancelled
     * java.util.Timer cannot be scheduled again, so each such resume needs a new one.
     */
    private Timer arcalcTimer;
    private ARCalcTimerTask arcalcTimerTask;

    //位置情報が有効になるまで待ち、有効になったら衛星位置を演算する
    public class ARCalcTimerTask extends TimerTask {
        public ARCalcTimerTask() {

        }

        /**
         * Runs on the Timer's own background thread, once a second. It does nothing until
         * getDataValid() turns true, so the coordinates are never copied from an invalid fix.
         */
        @Override
        public void run() {
            if (ArDisplayFragment.this.mGnssLManager.getDataValid()) {
                // Cancelling first stops any later runs. The current run still finishes, so the
                // fix is copied and CalcSatPos is posted exactly once.
                arcalcTimer.cancel();
                ArDisplayFragment.mLatitude = ArDisplayFragment.this.mGnssLManager.getLatitude();
                ArDisplayFragment.mLongitude = ArDisplayFragment.this.mGnssLManager.getLongitude();
                //演算はUIスレッドで実行
                ArDisplayFragment.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //演算の実行（演算完了後の処理はCallBackで実行）
                        CalcSatPos();
                    }
                });
            }
        }
    }

    /**
     * The four navigation-bar methods return this screen's button titles and state drawables. An
     * empty right title leaves only the settings icon.
     */
    @Override
    public String getNavigationBarLeftButtonTitle() {
        return "Main";
    }

    @Override
    public Drawable getNavigationBarLeftButtonIcon() {
        return Utils.createStateDrawable(getMainActivity(), R.drawable.navibar_back_icon_off, R.drawable.navibar_back_icon_on);
    }

    @Override
    public String getNavigationBarRightButtonTitle() {
        return "";
    }

    @Override
    public Drawable getNavigationBarRightButtonIcon() {
        return Utils.createStateDrawable(getMainActivity(), R.drawable.navibar_setting_button_off, R.drawable.navibar_setting_button_on);
    }

    @Override
    public String getTitle() {
        return "AR Display";
    }

    /**
     * Opens the shared base-condition screen in AR mode; the settings made there are read back
     * from the database in the next onResume.
     */
    @Override
    public void onTapNavigationBarRightButton() {
        getMainActivity().showBaseConditionView(BaseConditionFragment.BC_MODE_AR);
    }

    /**
     * Posts the command to the UI thread. When the fragment is detached and getActivity() returns
     * null, the command is not run at all.
     */
    @Override
    public void execute(Runnable command) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(command);
        }
    }

    /**
     * Returns null, so no view is shown, when the camera permission or every location permission
     * is missing. Otherwise it inflates the frame and builds the preview, buttons and time label,
     * but leaves them detached; glNextEntry adds them to mFrameLayout later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Activity activity = getActivity();
        Log.d("Permission", "ARFragment onCreateView");

        // From API 23 on, runtime grants are checked. Here either fine or coarse location is
        // enough, but the camera is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //  位置情報使用の許可がOFFにあった場合、AR画面を表示しない
            //  カメラの使用の許可がOFFにあった場合、AR画面を表示しない
            if (ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                Log.d("Permission", "ARFragment カメラ OFF");
                return null;
            }
            else if (ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                Log.d("Permission", "ARFragment 位置 OFF");
                return null;
            }
        } else {
            //  位置情報使用の許可がOFFにあった場合、AR画面を表示しない
            //  カメラの使用の許可がOFFにあった場合、AR画面を表示しない
            if (PermissionChecker.checkSelfPermission(getMainActivity(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED_APP_OP)
            {
                Log.d("Permission", "ARFragment カメラ OFF");
                return null;
            }
            else if (PermissionChecker.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_DENIED_APP_OP)
            {
                Log.d("Permission", "ARFragment 位置 OFF");
                return null;
            }
        }

        // Records on the main activity that the AR screen is the active display.
        getMainActivity().setActiveDispNo(Const.DISP_NO_AR);
        View view = inflater.inflate(R.layout.ar_main, container, false);//viewのroot指定

        //画面を消灯さない様にする
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The rotation-vector sensor obtained here is registered in onResume and unregistered in
        // onPause.
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        //センサ種類指定
        mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        //GNSS設定
        mGnssLManager = GNSSLocationManager.sharedManager();
        //カメラサーフェス
        mCamSurfaceView = new PreviewView(activity);
        //ベースレイアウトインスタンス化
        mFrameLayout = view.findViewById(R.id.ArFrame);
        //キャプチャーボタンインスタンス化
        mCaptureBtn = new ImageButton(activity);
        //キャプチャーボタンイメージ指定
        mCaptureBtn.setImageResource( android.R.drawable.ic_menu_camera);
        //キャプチャーボタンリスナ登録
        mCaptureBtn.setOnClickListener(this);
        //キャプチャーボタンリソースセット
        mCaptureBtn.setBackgroundResource(R.drawable.ar_capbtn);
        //キャプチャーボタンの位置情報を取得
        mBtnLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        //位置変更
        mBtnLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        //ディスプレイ幅を取得
        WindowManager wm = (WindowManager) getMainActivity().getSystemService(Context.WINDOW_SERVICE);
        // Display sizes are in pixels. On a 1080 x 1920 display the satellite button becomes 432 x
        // 115 px (40 % and 6 %), with a bottom margin of 192 px (10 % of the height).
        Display disp = wm.getDefaultDisplay();
        int dispWidthInt = disp.getWidth();
        //選択衛星画面へ遷移するボタンインスタンス化
        mSatSettingBtn = new ImageButton(activity);
        //選択衛星画面へ遷移するボタンイメージ指定
        mSatSettingBtn.setImageResource(R.drawable.btn_satellite);
        // A fully transparent background, so only the button image is visible over the camera
        // preview.
        mSatSettingBtn.setBackgroundColor(Color.argb(0,0,0,0));
        mSatSettingBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //選択衛星画面へ遷移するボタンを押した時の処理をセット
        mSatSettingBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //選択衛星画面へ遷移
                getMainActivity().showSelectSatelliteView();
            }
        });

        // 選択衛星画面へ遷移するボタンの位置情報を取得
        mSatBtnLayout = new FrameLayout.LayoutParams( (int)( dispWidthInt * 0.4 ), (int)( disp.getHeight() * 0.06 ));
        //位置変更
        mSatBtnLayout.gravity=Gravity.RIGHT | Gravity.BOTTOM;
        // The 10 px right margin is fixed, while the bottom margin scales with the display height.
        mSatBtnLayout.rightMargin = 10;
        mSatBtnLayout.bottomMargin=(int)( disp.getHeight() * 0.1 );

        //時間表示テキストビューインスタンス化
        mTimeTxt = new TextView(activity);
        //テキスト色指定
        mTimeTxt.setTextColor(Color.argb(255, 0, 255, 255));
        //テキスト位置指定
        mTimeTxt.setGravity(Gravity.CENTER);
        //時間表示テキストビューの位置情報を取得
        mTxtLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        //位置変更
        mTxtLayout.topMargin = 60;
        // The label spans the full width, with its text centred 60 px below the top edge.
        mTxtLayout.gravity=Gravity.TOP;
        //ローカル時間のインスタンス化
        mLocalTime = Calendar.getInstance( TimeZone.getDefault() );

        return view;
    }

    /**
     * Releases the shutter-sound player that SaveCapture creates lazily, so a later instance
     * starts with none.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Permission", "ARFragment onDestroy");
        if (mSound != null) {
            mSound.release();
            mSound = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Permission", "ARFragment onDestroyView");
    }

    /**
     * Uses the same permission gates as onCreateView and onPause. When this returns early, no GL
     * view is created and nothing is registered, and onPause returns early on the same checks, so
     * the three sets of checks need to stay identical.
     */
    @Override
    public void onResume() {

        super.onResume();

        FragmentActivity activity;

        Log.d("Permission", "ARFragment onResume");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //  位置情報使用の許可がOFFにあった場合、AR画面を表示しない
            //  カメラの使用の許可がOFFにあった場合、AR画面を表示しない
            if (ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                //画面表示しない
                Log.d("Permission", "ARFragment カメラ OFF");
                return;
            }
            else if (ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                Log.d("Permission", "ARFragment 位置 OFF2");
                return;
            }
        } else {
            //  位置情報使用の許可がOFFにあった場合、AR画面を表示しない
            //  カメラの使用の許可がOFFにあった場合、AR画面を表示しない
            if (PermissionChecker.checkSelfPermission(getMainActivity(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED_APP_OP)
            {
                return;
            }
            else if (PermissionChecker.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_DENIED_APP_OP)
            {
                Log.d("Permission", "ARFragment 位置 OFF2");
                return;
            }
        }

        //バインド設定
        try {
            // Any exception from startCamera is ignored here. The binding itself finishes later,
            // on the main executor, in the listener that startCamera adds.
            startCamera();
        } catch (Exception e) {
        }

        //GLのViewクラスの生成
        activity=getActivity();
        // A new GLView is made on each resume because onPause removes every child of mFrameLayout,
        // the old GL view included.
        mGLSurfaceView = new GLView(activity);
        //撮影リクエストのコールバックセット
        mGLSurfaceView.setOnCaptureListener(this);
        //回転行列のインスタンス化
        mGLSurfaceView.mRenderer.mRotationMatrix = new float[16];
        //初期値セット
        mGLSurfaceView.mRenderer.mRotationMatrix[0] = 1;
        // Indices 0, 5, 10 and 15 are the diagonal of a 4 x 4 matrix, so the renderer starts from
        // identity until the first sensor event overwrites it.
        mGLSurfaceView.mRenderer.mRotationMatrix[5] = 1;
        mGLSurfaceView.mRenderer.mRotationMatrix[10] = 1;
        mGLSurfaceView.mRenderer.mRotationMatrix[15] = 1;
        //コンテクストをデータベースのヘルパークラスで取得
        DataBaseHelper dbHelper = new DataBaseHelper(activity);
        //データベースをnullで初期化
        SQLiteDatabase database = null;

        // Each failure (a negative result from loadDBSetting or loadLocalTime, or an SQLException)
        // shows the same alert, and the method carries on with whatever settings are already in
        // place.
        try {
            //データベースオープン
            database = dbHelper.openDataBase();
            //AR画像　画角・ズーム　設定
            int result = mGLSurfaceView.mRenderer.loadDBSetting(database);
            if (result < 0) {
                showAlertDialog(getString(R.string.ar_alarm_title), getString(R.string.ar_db_error), true);
                Log.d("ArActivity", "onResume loadDBSetting : error");
            }
            //現在の時間の画面表示　設定
            result = loadLocalTime(database);
            if (result < 0) {
                showAlertDialog(getString(R.string.ar_alarm_title), getString(R.string.ar_db_error), true);
                Log.d("ArActivity", "onResume loadLocalTime : error");
            }
        } catch (SQLException e) {
            //エラーアラート表示（共通処理）
            showAlertDialog(getString(R.string.ar_alarm_title), getString(R.string.ar_db_error), true);
            Log.d("ArActivity", "onResume SQLException : " + e.toString());
        }
        // Closes the database as soon as both settings are read; nothing below needs it.
        if (database != null) {
            database.close();
        }

        //GLサーフェス実行
        mGLSurfaceView.onResume();

        //位置情報監視開始
        mGnssLManager.resume(activity, true);

        //画面表示
        boolean dataValid;
        // With a valid fix the coordinates are taken at once. Without one, the renderer's shared
        // output count is zeroed, so no satellite entries are counted, and the timer polls every
        // 1000 ms after a first delay of 1000 ms.
        dataValid = mGnssLManager.getDataValid();
        if( dataValid == true ) {
            mLatitude = mGnssLManager.getLatitude();
            mLongitude = mGnssLManager.getLongitude();
        }
        else {
            if( (GLRenderer.outPut) != null ) {
                (GLRenderer.outPut).satDatCnt = 0;  //衛星表示データ数をクリア
            }
            arcalcTimer = new Timer();
            arcalcTimerTask = new ARCalcTimerTask();
            arcalcTimer.schedule( arcalcTimerTask, 1000, 1000 );
        }

        // Until a fix arrives only the time label is filled in; CalcSatPos also refreshes it.
        if( dataValid == true ) {
            //画面表示　位置情報を渡して、衛星の情報表示
            CalcSatPos();
        }
        else {
            //位置情報未取得時は時間のみ表示
            DispLocalTime();
        }

        //センサーリスナのセット
        mSensorManager.registerListener(this, mRotationVectorSensor, 10000);	//回転行列検出
        //ZオーダーTrue設定
        mGLSurfaceView.setZOrderOnTop(true);
        //GLのViewクラスへ追加
        mFrameLayout.addView(mGLSurfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * After the same permission gate as onResume, this undoes that method's work. Views are
     * removed, camEntry is reset so the next GL render callback attaches the controls again, and
     * the timer is cancelled. The camera stays bound to the main activity's lifecycle through
     * bindToLifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d("Permission", "ARFragment onPause");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //  位置情報使用の許可がOFFにあった場合、AR画面を表示しない
            //  カメラの使用の許可がOFFにあった場合、AR画面を表示しない
            if (ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                //画面表示しない
                return;
            }
            else if (ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                //画面表示しない
                return;
            }
        } else {
            //  位置情報使用の許可がOFFにあった場合、AR画面を表示しない
            //  カメラの使用の許可がOFFにあった場合、AR画面を表示しない
            if (PermissionChecker.checkSelfPermission(getMainActivity(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED_APP_OP)
            {
                return;
            }
            else if (PermissionChecker.checkSelfPermission(getMainActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_DENIED_APP_OP)
            {
                Log.d("Permission", "ARFragment 位置 OFF2");
                return;
            }
        }

        //GLサーフェス停止
        mGLSurfaceView.onPause();
        //位置情報監視停止
        mGnssLManager.pause();
        //ベースレイアウトから消去
        mFrameLayout.removeAllViews();

        //描画準備完了フラグをリセット
        camEntry = false;

        // Stops the rotation updates, which write straight into the GL renderer's matrix.
        mSensorManager.unregisterListener(this);

        //タイマーとタスクのクリア・nullのセット
        if (arcalcTimer != null) {
            arcalcTimer.cancel();
        }
        arcalcTimer = null;
        arcalcTimerTask = null;
    }

    /**
     * Writes into the renderer's 16-element array in place. With a 16-element array,
     * getRotationMatrixFromVector fills a 4 x 4 matrix, which the renderer reads for its next
     * frame. Other sensor types are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        int eventType = event.sensor.getType();
        switch (eventType) {
            case Sensor.TYPE_ROTATION_VECTOR:
                //回転行列の取得
                SensorManager.getRotationMatrixFromVector(mGLSurfaceView.mRenderer.mRotationMatrix, event.values);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //GLView.onrenderCall
    public void glNextEntry() {
        //1回目のみ進入
        if (camEntry == false) {
            // Called from the GL render callback. Views are added only while camEntry is false,
            // and onPause resets it.
            //1.5秒待機
            // The preview and controls are added on mHandler's thread 1.5 s later, without
            // blocking it meanwhile.
            mHandler.postDelayed(new Runnable() {
                // Runs 1.5 s after the first render callback. The preview goes in before the
                // controls, so the buttons and label are drawn over it.
                public void run() {
                    //ベースのレイアウトにカメラサーフェスViewを追加
                    mFrameLayout.addView(mCamSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    //ベースのレイアウトにキャプチャーボタンを追加
                    mFrameLayout.addView(mCaptureBtn, mBtnLayout);
                    //ベースのレイアウトに選択衛星ボタンを追加
                    mFrameLayout.addView(mSatSettingBtn, mSatBtnLayout);
                    //ベースのレイアウトにデバック用テキストを追加
                    mFrameLayout.addView(mTimeTxt, mTxtLayout);
                    // Set only once all four views are added, which re-arms the check in
                    // glNextEntry only after the next onPause.
                    camEntry = true;
                }
            }, 1500);
        }
    }

    //キャプチャーボタン押下
    @Override
    public void onClick(View v) {
        // mBtnEnable blocks further taps while a capture is in progress. Any stored access setting
        // other than 1 leads to asking for the storage permission before capturing.
        if ((v == mCaptureBtn) && (mBtnEnable == true)) {
            Log.d("ArCamera", "onClick");
            //「保存」の権限を持っている？
            if (getMainActivity().getAccessSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE) != 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Uses request code 0, which onRequestPermissionsResult handles. That handler
                    // only stores the outcome, so after granting, the user has to tap the button
                    // again to capture.
                    callRequestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Const.MSG_NOT_PERMITTED_SAVEIMG, 0);
                } else {
                    //その場で許可を求める
                    getMainActivity().showAccessDialog(Const.MSG_ACCESS_TITLE,
                    Const.MSG_ACCESS_SAVEIMG,
                    new DialogInterface.OnClickListener() {
                        // Accepting the dialog before API 23 stores the value 1 and goes straight
                        // on to the system-level check and the capture.
                        public void onClick(DialogInterface dialog, int which) {
                            getMainActivity().setAccessSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                            permissionCheckCaptuer();
                        }
                    });
                }
            }
            else {
                permissionCheckCaptuer();
            }
        }
    }

    /**
     * A final check against the system's permission state. When writing to external storage is not
     * granted, an alert is shown and no capture starts, even if the stored setting says 1.
     */
    private void permissionCheckCaptuer()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getMainActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getMainActivity().showAlertDialog(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_SAVEIMG, false);
                return;
            }
        }
        else {
            if (PermissionChecker.checkSelfPermission(getMainActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                getMainActivity().showAlertDialog(Const.MSG_NOT_PERMITTED_TITLE, Const.MSG_NOT_PERMITTED_SAVEIMG, false);
                return;
            }
        }
        capture();
    }

    /**
     * A grant stores 1 under the requested permission, while a denial stores 3 under the
     * write-storage permission. Both are read back through getAccessSetting in onClick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 0) {
            // An empty result array, from a cancelled request, is treated as a denial of the one
            // permission asked for.
            if (0 < grantResults.length && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getMainActivity().setAccessSetting(permissions[0], 1);
                Log.d("PermissionsResult", permissions[0] + " : 1  AR");
            }
            else {
                getMainActivity().setAccessSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
                Log.d("PermissionsResult", Manifest.permission.WRITE_EXTERNAL_STORAGE + " : 3  AR");
            }
        }
    }

    //capture処理(1)
    private void capture() {
        // No camera was bound (getting the camera provider failed), so there is no picture to take.
        if (mImageCapture == null) {
            return;
        }
        // Cleared before the storage check; every exit path below that does not start a capture
        // sets it back to true.
        mBtnEnable = false;
        //SDカードは書き込み可能か調べる
        String state = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state allows writing. Any other state, read-only included, ends
        // in the error branch.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            // 書き込み可能
            //カメラ・GLのスクリーンキャプチャリセット
            mCamImg = false;
            // Both flags are cleared before either request goes out, so SaveCapture waits until
            // both a new camera image and a new GL frame have arrived.
            mGlImg = false;
            //GLSurfaceViewにリクエスト送信(2)

            mGLSurfaceView.requestCapture();

            Log.d("ArCamera", "capture start");
            // The camera picture arrives in memory as an ImageProxy, not as a file. Its callbacks
            // run through execute, that is on the UI thread.
            mImageCapture.takePicture(this::execute, new ImageCapture.OnImageCapturedCallback() {
                @Override
                public void onCaptureSuccess(@NonNull ImageProxy image) {
                    super.onCaptureSuccess(image);
                    Log.d("ArCamera", "mCamImg = true1");
                    // The image is converted to a Bitmap before close(), because closing the
                    // ImageProxy releases its buffer.
                    mCamBitmap = ImageMediaUtils.imageToBitmap(image.getImage());
                    mCamImg = true;
                    Log.d("ArCamera", "mCamImg = true2");
                    // Whichever of the two callbacks completes the pair triggers the save. This
                    // one fires only if the GL frame is already there.
                    if ((mGlImg == true) && (mCamImg == true)) {
                        //保存(3)
                        SaveCapture();
                    }
                    image.close();
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    Log.d("ArCamera", "takePicture error");
                    super.onError(exception);
                    // A camera error re-enables the button so that a new capture can be started.
                    mBtnEnable = true;
                    mCaptureBtn.setEnabled(true);
                }
            });
            // The button stays disabled until SaveCapture or onError turns it back on.
            mCaptureBtn.setEnabled(false);
        }
        else
        {
            // The specific SD-card message is only logged; the user sees the generic system-error
            // alert.
            String errStr = "SDカードでエラーが発生しました";
            // 書き込み不可能
            if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                errStr = "SDカードが読み取り専用に設定されています";
            }
            else if (state.equals(Environment.MEDIA_REMOVED)) {
                errStr = "SDカードが挿入されていません";
            }
            else if (state.equals(Environment.MEDIA_UNMOUNTED)) {
                errStr = "SDカードが認識できません";
            }

            //エラーアラート表示（共通処理）
            showAlertDialog(getString(R.string.ar_alarm_title), getString(R.string.ar_system_error), true);
            Log.d("ArActivity", "SD Error : " + errStr);

            //ボタンオン
            mBtnEnable = true;
        }
    }

    //glCapture(2)
    @Override
    public void onCapture(Bitmap capture) {
        //撮影したビットマップコピー
        mGlBitmap = capture;
        // Stores the GL frame and, if the camera image is already in, completes the pair by
        // saving.
        mGlImg = true;
        Log.d("ArCamera", "mGlImg = true");
        if ((mGlImg == true) && (mCamImg == true)) {
            //保存(3)
            SaveCapture();
        }
    }

    //Save(3)
    public void SaveCapture() {
        //キャプチャーサウンド
        // One player serves every capture; onDestroy releases it.
        if (mSound == null) {
            mSound = new MediaActionSound();
            mSound.load(MediaActionSound.SHUTTER_CLICK);
        }
        mSound.play(MediaActionSound.SHUTTER_CLICK);

        // The two buttons are hidden while the drawing cache is rebuilt, so they are left out of
        // the saved image. They are shown again right after the cache is taken.
        Log.d("ArCamera", "SaveCapture 1");
        //キャプチャーボタン非表示
        mCaptureBtn.setVisibility(View.INVISIBLE);
        //選択衛星ボタン非表示
        mSatSettingBtn.setVisibility(View.INVISIBLE);
        //描画キャッシュ許可（最新の表示を保存）
        mFrameLayout.setDrawingCacheEnabled(true);
        //ベースレイアウトの描画キャッシュを破棄
        mFrameLayout.destroyDrawingCache();
        //ベースレイアウトからビットマップを取得
        Bitmap fluImg = mFrameLayout.getDrawingCache();
        //キャプチャーボタン表示
        mCaptureBtn.setVisibility(View.VISIBLE);
        //選択衛星ボタン表示
        mSatSettingBtn.setVisibility(View.VISIBLE);
        //表示のコピー格納ビットマップ
        Bitmap cmpImg;
        //ビットマップのインスタンス化
        cmpImg = Bitmap.createBitmap(mCamBitmap.getWidth(), mCamBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //キャンバスのインスタンス化格納ビットマップ使用
        Canvas offscreen = new Canvas(cmpImg);
        //各キャンパスを構築
        offscreen.drawBitmap(mCamBitmap, null, new Rect(0, 0, mCamBitmap.getWidth(), mCamBitmap.getHeight()), null); //背景に最初に書き込み
        // Layers are drawn in order (camera, then GL, then the frame layout's cache with the time
        // label), and each is scaled to the camera bitmap's size. For example, a 1080 x 1920 GL
        // frame over a 1200 x 1600 camera image is stretched to 1200 x 1600.
        offscreen.drawBitmap(mGlBitmap, null, new Rect(0, 0, mCamBitmap.getWidth(), mCamBitmap.getHeight()), null); //背景に次に書き込み
        offscreen.drawBitmap(fluImg, null, new Rect(0, 0, mCamBitmap.getWidth(), mCamBitmap.getHeight()), null); //背景に次に書き込み

        Log.d("ArCamera", "SaveCapture 2");
        //画像保存
        try {
            // savePngImage returns null when the image could not be stored. That case and any
            // exception show the same alert, and the bitmaps below are freed either way.
            Uri uri = ImageMediaUtils.savePngImage(getActivity().getApplicationContext(), cmpImg);
            if(uri == null) {
                //エラーアラート表示（共通処理）
                showAlertDialog(getString(R.string.ar_alarm_title), getString(R.string.ar_system_error), true);
                Log.d("ArActivity" , "Faild : savePngImage");
            }
        } catch (Exception e) {
            //エラーアラート表示（共通処理）
            showAlertDialog(getString(R.string.ar_alarm_title), getString(R.string.ar_system_error), true);
            Log.d("ArActivity","SaveCapture Exception : " + e.toString());
        }

        Log.d("ArCamera", "SaveCapture 3");

        //ビットマップ開放
        cmpImg.recycle();
        // The camera and GL bitmaps are recycled and set to null, so the next capture has to fill
        // both again before saving.
        mCamBitmap.recycle();
        mCamBitmap = null;
        mGlBitmap.recycle();
        mGlBitmap = null;
        fluImg.recycle();
        // Re-enabling the button here ends the capture that began in capture().
        mBtnEnable = true;
        mCaptureBtn.setEnabled(true);
    }

    //CalcSatPos(5)
    private void CalcSatPos() {

        //演算結果から表示するデータの選択
        CalcThread mCalcstackThread = new CalcThread();

        //アクセスワード設定
        mCalcstackThread.mRender = mGLSurfaceView.mRenderer;
        // The calculation gets the GL renderer and the activity context and builds fresh argument
        // and output objects for every run.
        mCalcstackThread.context = getActivity();

        //演算のインスタンス化
        mCalcstackThread.cspCmlArgs = new CSP_Arguments_t();
        mCalcstackThread.outPut = new CSP_output_t();
        //latitude
        double lat = mLatitude;
        // Only a strictly positive value counts as north. A value of 0 falls to the south branch,
        // where flipping the sign leaves it 0.
        if (lat > 0) {
            mCalcstackThread.cspCmlArgs.lat.type = CSP_Arguments_t.TYPE_NORTH_LATITUDE;   //北緯
        }
        else {
            mCalcstackThread.cspCmlArgs.lat.type = CSP_Arguments_t.TYPE_SOUTH_LATITUDE;   //南緯
            lat = lat * (-1);   //南緯の場合は符号反転
        }

        //度分秒へ変更
        double dMinutes;
        double dSecond;
        // Degrees, minutes and seconds are each truncated, not rounded. For example, 35.6895 gives
        // 35 degrees; 0.6895 x 60 = 41.37 gives 41 minutes; and 0.37 x 60 = 22.2 gives 22 seconds.
        mCalcstackThread.cspCmlArgs.lat.degree = (int)lat;
        dMinutes = (lat - mCalcstackThread.cspCmlArgs.lat.degree) * 60.0;
        mCalcstackThread.cspCmlArgs.lat.minute = (int)dMinutes;
        dSecond = (dMinutes - mCalcstackThread.cspCmlArgs.lat.minute) * 60.0;
        mCalcstackThread.cspCmlArgs.lat.second = (int)dSecond;
        //longitude
        double lon = mLongitude;
        // Only a strictly positive longitude is east; 0 is passed as west.
        if (lon > 0) {
            mCalcstackThread.cspCmlArgs.lon.type=CSP_Arguments_t.TYPE_EAST_LONGITUDE;   //東経
        }
        else{
            mCalcstackThread.cspCmlArgs.lon.type=CSP_Arguments_t.TYPE_WEST_LONGITUDE;   //西経
            lon = lon * (-1);   //西経の場合は符号反転
        }
        //度分秒へ変更
        mCalcstackThread.cspCmlArgs.lon.degree=(int)lon;
        // For example, 139.6917 gives 139 degrees; 0.6917 x 60 = 41.502 gives 41 minutes; and
        // 0.502 x 60 = 30.12 gives 30 seconds.
        dMinutes=(lon - mCalcstackThread.cspCmlArgs.lon.degree) * 60.0;
        mCalcstackThread.cspCmlArgs.lon.minute=(int)dMinutes;
        dSecond=(dMinutes - mCalcstackThread.cspCmlArgs.lon.minute)*60.0;
        mCalcstackThread.cspCmlArgs.lon.second=(int)dSecond;
        //ローカル時間のクローンを作成しUTCへ変換
        mCalcstackThread.cspCmlArgs.observTm = (Calendar)mLocalTime.clone();
        mCalcstackThread.cspCmlArgs.observTm.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        int hour = mCalcstackThread.cspCmlArgs.observTm.get(Calendar.HOUR_OF_DAY);
        //高度
        mCalcstackThread.cspCmlArgs.height = 0;
        //仰角マスク
        mCalcstackThread.cspCmlArgs.elevationMask = 0;

        //計算実行
        mCalcstackThread.start();

        // The time label is updated right away; it does not wait for the calculation started
        // above.
        DispLocalTime();

    }

    //画面にローカル時間を表示
    private void DispLocalTime() {

        //ローカル時間表示
        MessageFormat messageFormat = new MessageFormat(getString(R.string.ar_time_format));
        // The label shows mLocalTime, which comes from the database setting, formatted by the
        // ar_time_format pattern and placed after the localtime prefix.
        Object arguments[]= {mLocalTime.getTime()	};
        String sCalendar = messageFormat.format(arguments);

        String wksTimeText = getString(R.string.ar_time_text_view_localtime);
        wksTimeText = wksTimeText + sCalendar;

        mTimeTxt.setText(wksTimeText);

    }


    //データベースからローカル時間　設定
    public int loadLocalTime(SQLiteDatabase database) {

        // Stays -1 when the table has no row or an exception is thrown; onResume treats a negative
        // value as a database error.
        int result = -1;

        try
        {

            //フィールド
            String[] columns = {
                    Const.FN_LT_YEAR,
                    Const.FN_LT_MONTH,
                    Const.FN_LT_DATE,
                    Const.FN_LT_HOUR,
                    Const.FN_LT_MINUTE
            };
            //クエリ
            Cursor cursor = database.query(Const.TN_BASE_SETTING, columns, null, null, null, null, null);
            // Only the first row of the base-setting table is read.
            if (cursor.moveToFirst())
            {
                //データ取得
                int localYear = cursor.getInt(cursor.getColumnIndex(columns[0]));
                int localMonth = cursor.getInt(cursor.getColumnIndex(columns[1]));
                int localDate = cursor.getInt(cursor.getColumnIndex(columns[2]));
                int localHour = cursor.getInt(cursor.getColumnIndex(columns[3]));
                int localMinute = cursor.getInt(cursor.getColumnIndex(columns[4]));

                mLocalTime.set(Calendar.YEAR, localYear);
                // Calendar months start at 0, so a stored 4 (April) is set as 3.
                mLocalTime.set(Calendar.MONTH, localMonth-1);
                mLocalTime.set(Calendar.DATE, localDate);
                mLocalTime.set(Calendar.HOUR_OF_DAY, localHour);
                mLocalTime.set(Calendar.MINUTE, localMinute);
                // Seconds are zeroed so that the time starts at the stored minute; other Calendar
                // fields are left as they were.
                mLocalTime.set(Calendar.SECOND, 0);

                int hour = mLocalTime.get(Calendar.HOUR_OF_DAY);

                result = 0;
            }
            cursor.close();
        } catch (Exception e)
        {
            // On an exception the result is still -1 unless the row had already been applied.
            return result;
        }
        return result;
    }


    //カメラ構築
    @SuppressLint("RestrictedApi")
    private void bindPreview(ProcessCameraProvider cameraProvider) {

        //割り当てれるカメラサイズを取得
        Size mSize = getCamerSize();
        // CAMERA UNBIND
        cameraProvider.unbindAll();
        //プレビュー取得
        Preview mPreview = new Preview.Builder().build();
        //カメラ方向指定
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        //キャプチャ。割り当て
        mImageCapture = new ImageCapture.Builder().setTargetResolution(new Size(mSize.getHeight() , mSize.getWidth() )).build();
        //カメラ割り当て
        mCamera = cameraProvider.bindToLifecycle(getMainActivity(), cameraSelector, mImageCapture, mPreview);
        //カメラサーフェス実装指定（SurfaceView or TextureView）
        mCamSurfaceView.setPreferredImplementationMode(PreviewView.ImplementationMode.TEXTURE_VIEW);
        //プレビュー画面にカメラサーフェス割り当て（TextureView）
        mPreview.setSurfaceProvider( mCamSurfaceView.createSurfaceProvider(mCamera.getCameraInfo()) );
    }

    //カメラバインド
    private void startCamera() throws ExecutionException, InterruptedException {
        //前提条件を設ける（ライフサイクル）
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());
        // The listener runs on the main thread once the camera provider is ready, so binding
        // happens after onResume has returned.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (Exception e) {
                // If getting the provider or binding fails, only a stack trace is printed.
                // mImageCapture then stays null, and capture returns without taking a picture.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(getMainActivity()));
    }

    //カメラのサイズを取得
    private android.util.Size getCamerSize () {

        //デフォルトサイズ指定
        android.util.Size mSize = new Size(480, 720);

        // Starts from a default of 480 wide by 720 high and keeps that if listing the cameras
        // fails. The caller passes the result's height as width to setTargetResolution, and its
        // width as height.
        try {
            CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            //ID取得
            String[] ids = manager.getCameraIdList();

            for (String id : ids) {
                //カメラの特性
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                //背面カメラのみ取得
                if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_BACK) {
                    // Only cameras facing back are considered.
                    continue;
                }
                //背面カメラのマップ情報を取得
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                final int size = map.getOutputSizes(SurfaceTexture.class).length;
                for (int i = 0; i < size; i++) {
                    final Size size2 = map.getOutputSizes(SurfaceTexture.class)[i];
                    // The pixel count is divided by 1024 x 1024. For example, 1920 x 1080 =
                    // 2,073,600 gives about 1.98, which is under the limit of 2.
                    float calpi = size2.getHeight() * size2.getWidth() / 1024f / 1024f;
                    //カメラサイズ最大２メガピクセルまで取得とする
                    if ((calpi <= 2f) && (size2.getWidth() > mSize.getWidth()) && (size2.getHeight() > mSize.getHeight())){
                        mSize = size2;
                    }
                    Log.d("ArCamera", "size w:" + size2.getWidth() + " h:" + size2.getHeight() + " calpi:" + calpi);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // When no size passes the test, the 480 x 720 default is returned.
        Log.d("ArCamera", "w:" + mSize.getWidth() + " h:" + mSize.getHeight());
        return mSize;
    }
}

/*
 * Draws an augmented-reality sky view with OpenGL ES 1.x: a grid on a sphere of radius AR_RADIUS,
 * grey bands below the mask elevation, compass and elevation labels, and one icon plus one name
 * label per satellite taken from the static outPut. The constructor precomputes unit-sphere grid
 * points and small label squares centred on the x/y origin at a fixed z. onSurfaceCreated turns
 * drawables and assets into texture IDs, including per-PRN textures, but only for entries already
 * in mSatelliteCodeList, so loadDBSetting has to run before the surface is created for those
 * textures to exist. onDrawFrame applies the sensor rotation matrix each frame, then rotates the
 * label and satellite squares with CSP_main.rotateSquare, scales them by AR_RADIUS and draws them
 * as textured triangle strips. CheckDisplay decides each satellite's visibility and name texture
 * from the mDispSat and mDispSignal bit flags loaded from SQLite.
 */
package jp.lanrania.gnssview.android.ar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;

import com.nec.android.qzss.gnssview.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.lanrania.gnssview.android.CalcSatPosition.CSP_Postion3D_t;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_Square3D_t;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_main;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_oneTimeOutputData_t;
import jp.lanrania.gnssview.android.MainActivity;
import jp.lanrania.gnssview.android.common.Const;

/**
 * 描画を行うクラス
 */
public class GLRenderer implements GLSurfaceView.Renderer {

    // 定数定義
    private final float AR_RADIUS = 5.0f;                    // 半径（WORLD SPACE）

    /**
     * Each channel is the 0–255 value divided by 255, for example 38/255 ≈ 0.149 and 185/255 ≈
     * 0.72549, because glColor-style calls take floats in 0..1.
     */
    private final float LINE_CLR_R = 0.149f;                // RGB 38 185 255
    private final float LINE_CLR_G = 0.72549f;
    private final float LINE_CLR_B = 1.0f;
    private final float LINE_CLR_A = 1.0f;                    // アルファ

    private final float STR_CLR_A = 1.0f;                    // アルファ

    /**
     * Colour for the quads drawn over sphere bands below mMaskElvVal; with the alpha of 0.65 and
     * the blend function set in onSurfaceCreated, the grid behind the band stays partly visible.
     */
    private final float MASK_CLR_R = 0.49f;    // マスクの色
    private final float MASK_CLR_G = 0.49f;
    private final float MASK_CLR_B = 0.49f;
    private final float MASK_CLR_A = 0.65f;    // マスクのアルファ

    public float orientDegree = 0; // 方位角
    public float inclinatoinDegree = 0; // 傾斜角
    public float roll = 0; // ローリング
    /**
     * When non-null, onDrawFrame passes it to glMultMatrixf at offset 0, so it has to hold at
     * least 16 floats in OpenGL column-major order; null leaves the view unrotated.
     */
    public float[] mRotationMatrix = null; // 回転行列

    /**
     * Sizes are in unit-sphere space and makeVertexBuffer multiplies them by AR_RADIUS, so a width
     * of 0.075 becomes 0.375 world units; the z of 0.98 places the square just inside the unit
     * sphere before rotation.
     */
    private final double AZ_SQ_WIDTH = 0.075;
    private final double AZ_SQ_HEIGHT = 0.075;
    private final double AZ_SQ_Z_POS = 0.98;

    private final double DEG_SQ_WIDTH = 0.075;
    private final double DEG_SQ_HEIGHT = 0.075;
    private final double DEG_SQ_Z_POS = 0.98;

    /**
     * A width of 0.1 becomes 0.5 world units after scaling by AR_RADIUS; the icon squares sit at z
     * 0.95, slightly nearer the centre than the compass and degree labels at 0.98.
     */
    private final double GPS_SQ_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double GPS_SQ_HEIGHT = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double GPS_SQ_Z_POS = 0.95;

    private final double GPS_SQ_NAME_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    /**
     * The name height is one third of the name width, so each name quad has a 3:1 aspect ratio and
     * the name bitmap is stretched to fit that shape.
     */
    private final double GPS_SQ_NAME_HEIGHT = 0.03333333333333333;
    private final double GPS_SQ_NAME_Z_POS = 0.95;                // GPS側の値と同じに

    private final double QZS_SQ_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double QZS_SQ_HEIGHT = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double QZS_SQ_Z_POS = 0.95;

    /**
     * 2.2 times the normal name width, for the single combined PRN 199 / PRN 137 label image; with
     * the same height its aspect ratio is 6.6:1.
     */
    private final double QZSSBS_SQ_NAME_WIDTH = 0.22000000000000003;
    private final double QZSSBS_SQ_NAME_HEIGHT = 0.03333333333333333;
    private final double QZSSBS_SQ_NAME_Z_POS = 0.95;                // QZS側の値と同じに

    private final double QZS_SQ_NAME_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double QZS_SQ_NAME_HEIGHT = 0.03333333333333333;
    private final double QZS_SQ_NAME_Z_POS = 0.95;                // QZS側の値と同じに

    private final double GLO_SQ_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double GLO_SQ_HEIGHT = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double GLO_SQ_Z_POS = 0.95;

    private final double GLO_SQ_NAME_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double GLO_SQ_NAME_HEIGHT = 0.03333333333333333;
    private final double GLO_SQ_NAME_Z_POS = 0.95;                // GLO側の値と同じに

    private final double BDS_SQ_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double BDS_SQ_HEIGHT = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double BDS_SQ_Z_POS = 0.95;

    private final double BDS_SQ_NAME_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double BDS_SQ_NAME_HEIGHT = 0.03333333333333333;
    private final double BDS_SQ_NAME_Z_POS = 0.95;                // BDS側の値と同じに

    private final double GAL_SQ_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double GAL_SQ_HEIGHT = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double GAL_SQ_Z_POS = 0.95;

    private final double GAL_SQ_NAME_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double GAL_SQ_NAME_HEIGHT = 0.03333333333333333;
    private final double GAL_SQ_NAME_Z_POS = 0.95;                // GAL側の値と同じに

    private final double SBS_SQ_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double SBS_SQ_HEIGHT = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double SBS_SQ_Z_POS = 0.95;

    private final double SBS_SQ_NAME_WIDTH = 0.1; /* 2*10[步]/200[指定文字の座標幅] */
    private final double SBS_SQ_NAME_HEIGHT = 0.03333333333333333;
    private final double SBS_SQ_NAME_Z_POS = 0.95;                // SBS側の値と同じに

    // 衛星計算結果
    public static CSP_oneTimeOutputData_t outPut;

    // ３D計算用データ
    private CSP_Square3D_t mDegSq = new CSP_Square3D_t();

    /**
     * These are template squares passed as the input of CSP_main.rotateSquare; each frame writes
     * the rotated copy into a separate output square, and that copy is what gets drawn.
     */
    private CSP_Square3D_t mAzSq = new CSP_Square3D_t();
    private CSP_Square3D_t mGpsSq = new CSP_Square3D_t();

    private CSP_Square3D_t mQzsSq = new CSP_Square3D_t();
    private CSP_Square3D_t mGloSq = new CSP_Square3D_t();
    private CSP_Square3D_t mBdsSq = new CSP_Square3D_t();
    private CSP_Square3D_t mGalSq = new CSP_Square3D_t();
    private CSP_Square3D_t mSbsSq = new CSP_Square3D_t();

    private CSP_Square3D_t mGpsNameSq = new CSP_Square3D_t();
    private CSP_Square3D_t mQzsNameSq = new CSP_Square3D_t();
    private CSP_Square3D_t mGloNameSq = new CSP_Square3D_t();
    private CSP_Square3D_t mBdsNameSq = new CSP_Square3D_t();
    private CSP_Square3D_t mGalNameSq = new CSP_Square3D_t();
    private CSP_Square3D_t mSbsNameSq = new CSP_Square3D_t();

    /**
     * Name square used for a QZSS satellite while m199_137Disp is true, so that the wider combined
     * label texture is not squeezed into the normal name width.
     */
    private CSP_Square3D_t mQzsNameSq199Sb137 = new CSP_Square3D_t();

    // 描画範囲の幅と高さ
    private float mGLWidth = 4.0f;
    /**
     * The width stays fixed at 4 world units and onSurfaceChanged derives the height from the
     * aspect ratio; for a 1080×1920 surface the height becomes 4 × 1920 / 1080 ≈ 7.11.
     */
    private float mGLHeigh = 4.0f;

    // テクスチャー ID
    // GPS
    private int mGpsEnableTextureId;
    private int mGpsDisableTextureId;
    // QZSS
    private int mQzsEnableTextureId;
    private int mQzsDisableTextureId;
    // GLO
    private int mGloEnableTextureId;
    private int mGloDisableTextureId;
    // BDS
    private int mBdsEnableTextureId;
    private int mBdsDisableTextureId;
    // GAL
    private int mGalEnableTextureId;
    private int mGalDisableTextureId;
    // SBS
    private int mSbsEnableTextureId;
    private int mSbsDisableTextureId;

    /**
     * Label textures bound in onDrawFrame: four compass letters placed at azimuths 0, 90, 180 and
     * 270, and six elevation labels from 0 to 75 degrees in steps of 15.
     */
    private int mNTextureId;
    private int mETextureId;
    private int mSTextureId;
    private int mWTextureId;
    private int mDeg0TextureId;
    private int mDeg15TextureId;
    private int mDeg30TextureId;
    private int mDeg45TextureId;
    private int mDeg60TextureId;
    private int mDeg75TextureId;

    /**
     * Set in onSurfaceChanged and used by capture to size its pixel buffer and read region; both
     * stay 0 until the first size change.
     */
    private int screenW;
    private int screenH;

    /**
     * Texture for the combined PRN 199 / PRN 137 label; it stays 0 when the asset cannot be
     * opened, and binding 0 binds no image.
     */
    public int m199_137TextureId;

    // テクスチャ貼り付け用座標
    private FloatBuffer uvBuffer;

    /**
     * Filled once in the constructor; each entry holds the unit-sphere points of one line, and
     * onDrawFrame joins consecutive points with segments.
     */
    VerticalLinesPoint_t[] mVerticalLinesPoint = new VerticalLinesPoint_t[VerticalLinesPoint_t.VERTICAL_LINE_NUM];

    HorizontalLinesPoint_t[] mHorizontalLinesPoint = new HorizontalLinesPoint_t[HorizontalLinesPoint_t.HORIZONTAL_LINE_NUM];

    /**
     * mMaskElv is a code read from the base-setting table; loadMaskAngle looks that code up in
     * MASK_ANGLE to get mMaskElvVal in degrees, which keeps 15 until a load succeeds.
     */
    public int mMaskElv = 0x01;            // マスク角度コード
    public int mMaskElvVal = 15;        // マスク角度

    /**
     * Bit flags that CheckDisplay tests against the Const SS_* masks; a satellite type or signal
     * counts as selected only when all bits of its mask are set.
     */
    public int mDispSat = 0x0001;        // 衛星タイプ表示・非表示
    public int mDispSignal = 0x0000;    // 表示信号

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that builds the
     * renderer; capture posts its callback to that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Has to be a MainActivity, because onSurfaceCreated casts it to call glNextEntry.
     */
    private Context activity;

    /**
     * Kept from the latest surface callback so that capture can call glReadPixels outside of
     * onDrawFrame.
     */
    private GL10 mGl10 = null;

    // 衛星コード一覧
    public SatelliteCode mSatelliteCodeList[] = null;

    /**
     * True while the satellite being drawn is PRN 199 matched with both QZSS and SBS shown.
     */
    public  boolean m199_137Disp = false;

    /**
     * コンストラクタ
     */
    public GLRenderer(Context activity) {
        this.activity = activity;

        // StartPos gets z = 1 and is the single point rotated to produce every grid point, so
        // every grid point lies on the unit sphere.
        CSP_Postion3D_t StartPos = new CSP_Postion3D_t();

        int framecount = 0;
        int loopCount = 0;

        // モデルの初期化を行う。
        StartPos.z = 1.0f;
        double currentLon = 0;
        double currentLat = 0;

        // 経度は垂直なので３６０度分２２．５刻み
        for (loopCount = 0; loopCount < VerticalLinesPoint_t.VERTICAL_LINE_NUM; loopCount++) {

            // Each vertical line has a fixed azimuth; the inner loop raises the elevation by
            // VERTICAL_ANGLE_STEP and passes 90 minus it as the first angle, the same convention
            // onDrawFrame uses with 90 - elv for satellites.
            mVerticalLinesPoint[loopCount] = new VerticalLinesPoint_t();
            // The elevation is reset for each line, so every vertical line starts at the horizon
            // rather than where the previous line ended.
            currentLat = 0;

            // 緯度は５度刻み
            for (framecount = 0; framecount < VerticalLinesPoint_t.VERTICAL_LINE_POINT; framecount++) {
                CSP_main.rotatePostion(StartPos, 90 - currentLat, 0, currentLon, mVerticalLinesPoint[loopCount].mLinesPoint[framecount]);
                currentLat = currentLat + VerticalLinesPoint_t.VERTICAL_ANGLE_STEP;
            }

            // The azimuth advances only after a whole line is built, so all points of one line
            // share a single azimuth.
            currentLon = currentLon + VerticalLinesPoint_t.VERTICAL_LINE_STEP;
        }

        // 垂直方向は０から９０度の天頂まで
        currentLat = 0;
        for (loopCount = 0; loopCount < HorizontalLinesPoint_t.HORIZONTAL_LINE_NUM; loopCount++) {

            // Each horizontal ring has a fixed elevation; the azimuth is reset to 0 for each ring
            // and walks around it in HORIZONTAL_ANGLE_STEP steps.
            mHorizontalLinesPoint[loopCount] = new HorizontalLinesPoint_t();
            currentLon = 0;

            // 経度は７．５度刻み
            for (framecount = 0; framecount < HorizontalLinesPoint_t.HORIZONTAL_LINE_POINT; framecount++) {
                CSP_main.rotatePostion(StartPos, 90 - currentLat, 0, currentLon, mHorizontalLinesPoint[loopCount].mLinesPoint[framecount]);
                currentLon = currentLon + HorizontalLinesPoint_t.HORIZONTAL_ANGLE_STEP;
            }

            // Ring index times HORIZONTAL_LINE_STEP is the ring's elevation, and onDrawFrame
            // recomputes it the same way to decide which rings to draw and which to mask.
            currentLat = currentLat + HorizontalLinesPoint_t.HORIZONTAL_LINE_STEP;
        }
        // =================================================================== //
        // 文字表示用
        mDegSq.leftTop.x = -((DEG_SQ_WIDTH / 2));
        mDegSq.leftTop.y = -((DEG_SQ_HEIGHT / 2));
        mDegSq.leftTop.z = DEG_SQ_Z_POS;

        mDegSq.leftBottom.x = -((DEG_SQ_WIDTH / 2));
        mDegSq.leftBottom.y = (DEG_SQ_HEIGHT / 2);
        mDegSq.leftBottom.z = DEG_SQ_Z_POS;

        mDegSq.rightTop.x = (DEG_SQ_WIDTH / 2);
        mDegSq.rightTop.y = -((DEG_SQ_HEIGHT / 2));
        mDegSq.rightTop.z = DEG_SQ_Z_POS;

        mDegSq.rightBottom.x = (DEG_SQ_WIDTH / 2);
        mDegSq.rightBottom.y = (DEG_SQ_HEIGHT / 2);
        mDegSq.rightBottom.z = DEG_SQ_Z_POS;

        // Same layout as mDegSq; used for the N/E/S/W letters rotated near the horizon.
        mAzSq.leftTop.x = -((AZ_SQ_WIDTH / 2));
        mAzSq.leftTop.y = -((AZ_SQ_HEIGHT / 2));
        mAzSq.leftTop.z = AZ_SQ_Z_POS;

        mAzSq.leftBottom.x = -((AZ_SQ_WIDTH / 2));
        mAzSq.leftBottom.y = (AZ_SQ_HEIGHT / 2);
        mAzSq.leftBottom.z = AZ_SQ_Z_POS;

        mAzSq.rightTop.x = (AZ_SQ_WIDTH / 2);
        mAzSq.rightTop.y = -((AZ_SQ_HEIGHT / 2));
        mAzSq.rightTop.z = AZ_SQ_Z_POS;

        mAzSq.rightBottom.x = (AZ_SQ_WIDTH / 2);
        mAzSq.rightBottom.y = (AZ_SQ_HEIGHT / 2);
        mAzSq.rightBottom.z = AZ_SQ_Z_POS;

        // シンボル表示用
        mGpsSq.leftTop.x = -((GPS_SQ_WIDTH / 2));
        mGpsSq.leftTop.y = -((GPS_SQ_HEIGHT / 2));
        mGpsSq.leftTop.z = GPS_SQ_Z_POS;

        mGpsSq.leftBottom.x = -((GPS_SQ_WIDTH / 2));
        mGpsSq.leftBottom.y = (GPS_SQ_HEIGHT / 2);
        mGpsSq.leftBottom.z = GPS_SQ_Z_POS;

        mGpsSq.rightTop.x = (GPS_SQ_WIDTH / 2);
        mGpsSq.rightTop.y = -((GPS_SQ_HEIGHT / 2));
        mGpsSq.rightTop.z = GPS_SQ_Z_POS;

        mGpsSq.rightBottom.x = (GPS_SQ_WIDTH / 2);
        mGpsSq.rightBottom.y = (GPS_SQ_HEIGHT / 2);
        mGpsSq.rightBottom.z = GPS_SQ_Z_POS;

        mQzsSq.leftTop.x = -((QZS_SQ_WIDTH / 2));
        mQzsSq.leftTop.y = -((QZS_SQ_HEIGHT / 2));
        mQzsSq.leftTop.z = QZS_SQ_Z_POS;

        mQzsSq.leftBottom.x = -((QZS_SQ_WIDTH / 2));
        mQzsSq.leftBottom.y = (QZS_SQ_HEIGHT / 2);
        mQzsSq.leftBottom.z = QZS_SQ_Z_POS;

        mQzsSq.rightTop.x = (QZS_SQ_WIDTH / 2);
        mQzsSq.rightTop.y = -((QZS_SQ_HEIGHT / 2));
        mQzsSq.rightTop.z = QZS_SQ_Z_POS;

        mQzsSq.rightBottom.x = (QZS_SQ_WIDTH / 2);
        mQzsSq.rightBottom.y = (QZS_SQ_HEIGHT / 2);
        mQzsSq.rightBottom.z = QZS_SQ_Z_POS;

        mGloSq.leftTop.x = -((GLO_SQ_WIDTH / 2));
        mGloSq.leftTop.y = -((GLO_SQ_HEIGHT / 2));
        mGloSq.leftTop.z = GLO_SQ_Z_POS;

        mGloSq.leftBottom.x = -((GLO_SQ_WIDTH / 2));
        mGloSq.leftBottom.y = (GLO_SQ_HEIGHT / 2);
        mGloSq.leftBottom.z = GLO_SQ_Z_POS;

        mGloSq.rightTop.x = (GLO_SQ_WIDTH / 2);
        mGloSq.rightTop.y = -((GLO_SQ_HEIGHT / 2));
        mGloSq.rightTop.z = GLO_SQ_Z_POS;

        mGloSq.rightBottom.x = (GLO_SQ_WIDTH / 2);
        mGloSq.rightBottom.y = (GLO_SQ_HEIGHT / 2);
        mGloSq.rightBottom.z = GLO_SQ_Z_POS;

        mBdsSq.leftTop.x = -((BDS_SQ_WIDTH / 2));
        mBdsSq.leftTop.y = -((BDS_SQ_HEIGHT / 2));
        mBdsSq.leftTop.z = BDS_SQ_Z_POS;

        mBdsSq.leftBottom.x = -((BDS_SQ_WIDTH / 2));
        mBdsSq.leftBottom.y = (BDS_SQ_HEIGHT / 2);
        mBdsSq.leftBottom.z = BDS_SQ_Z_POS;

        mBdsSq.rightTop.x = (BDS_SQ_WIDTH / 2);
        mBdsSq.rightTop.y = -((BDS_SQ_HEIGHT / 2));
        mBdsSq.rightTop.z = BDS_SQ_Z_POS;

        mBdsSq.rightBottom.x = (BDS_SQ_WIDTH / 2);
        mBdsSq.rightBottom.y = (BDS_SQ_HEIGHT / 2);
        mBdsSq.rightBottom.z = BDS_SQ_Z_POS;

        mGalSq.leftTop.x = -((GAL_SQ_WIDTH / 2));
        mGalSq.leftTop.y = -((GAL_SQ_HEIGHT / 2));
        mGalSq.leftTop.z = GAL_SQ_Z_POS;

        mGalSq.leftBottom.x = -((GAL_SQ_WIDTH / 2));
        mGalSq.leftBottom.y = (GAL_SQ_HEIGHT / 2);
        mGalSq.leftBottom.z = GAL_SQ_Z_POS;

        mGalSq.rightTop.x = (GAL_SQ_WIDTH / 2);
        mGalSq.rightTop.y = -((GAL_SQ_HEIGHT / 2));
        mGalSq.rightTop.z = GAL_SQ_Z_POS;

        mGalSq.rightBottom.x = (GAL_SQ_WIDTH / 2);
        mGalSq.rightBottom.y = (GAL_SQ_HEIGHT / 2);
        mGalSq.rightBottom.z = GAL_SQ_Z_POS;

        mSbsSq.leftTop.x = -((SBS_SQ_WIDTH / 2));
        mSbsSq.leftTop.y = -((SBS_SQ_HEIGHT / 2));
        mSbsSq.leftTop.z = SBS_SQ_Z_POS;

        mSbsSq.leftBottom.x = -((SBS_SQ_WIDTH / 2));
        mSbsSq.leftBottom.y = (SBS_SQ_HEIGHT / 2);
        mSbsSq.leftBottom.z = SBS_SQ_Z_POS;

        mSbsSq.rightTop.x = (SBS_SQ_WIDTH / 2);
        mSbsSq.rightTop.y = -((SBS_SQ_HEIGHT / 2));
        mSbsSq.rightTop.z = SBS_SQ_Z_POS;

        mSbsSq.rightBottom.x = (SBS_SQ_WIDTH / 2);
        mSbsSq.rightBottom.y = (SBS_SQ_HEIGHT / 2);
        mSbsSq.rightBottom.z = SBS_SQ_Z_POS;

        // Name squares span ±0.05 in x and ±0.01667 in y at z 0.95; onDrawFrame rotates them 4
        // degrees lower than the icon at the same azimuth.
        mGpsNameSq.leftTop.x = -((GPS_SQ_NAME_WIDTH / 2));
        mGpsNameSq.leftTop.y = -((GPS_SQ_NAME_HEIGHT / 2));
        mGpsNameSq.leftTop.z = GPS_SQ_NAME_Z_POS;

        mGpsNameSq.leftBottom.x = -((GPS_SQ_NAME_WIDTH / 2));
        mGpsNameSq.leftBottom.y = (GPS_SQ_NAME_HEIGHT / 2);
        mGpsNameSq.leftBottom.z = GPS_SQ_NAME_Z_POS;

        mGpsNameSq.rightTop.x = (GPS_SQ_NAME_WIDTH / 2);
        mGpsNameSq.rightTop.y = -((GPS_SQ_NAME_HEIGHT / 2));
        mGpsNameSq.rightTop.z = GPS_SQ_NAME_Z_POS;

        mGpsNameSq.rightBottom.x = (GPS_SQ_NAME_WIDTH / 2);
        mGpsNameSq.rightBottom.y = (GPS_SQ_NAME_HEIGHT / 2);
        mGpsNameSq.rightBottom.z = GPS_SQ_NAME_Z_POS;

        mQzsNameSq.leftTop.x = -((QZS_SQ_NAME_WIDTH / 2));
        mQzsNameSq.leftTop.y = -((QZS_SQ_NAME_HEIGHT / 2));
        mQzsNameSq.leftTop.z = QZS_SQ_NAME_Z_POS;

        mQzsNameSq.leftBottom.x = -((QZS_SQ_NAME_WIDTH / 2));
        mQzsNameSq.leftBottom.y = (QZS_SQ_NAME_HEIGHT / 2);
        mQzsNameSq.leftBottom.z = QZS_SQ_NAME_Z_POS;

        mQzsNameSq.rightTop.x = (QZS_SQ_NAME_WIDTH / 2);
        mQzsNameSq.rightTop.y = -((QZS_SQ_NAME_HEIGHT / 2));
        mQzsNameSq.rightTop.z = QZS_SQ_NAME_Z_POS;

        mQzsNameSq.rightBottom.x = (QZS_SQ_NAME_WIDTH / 2);
        mQzsNameSq.rightBottom.y = (QZS_SQ_NAME_HEIGHT / 2);
        mQzsNameSq.rightBottom.z = QZS_SQ_NAME_Z_POS;

        // Spans ±0.11 in x with the normal name height, so the combined label is wider than the
        // other names but still centred on the same azimuth.
        mQzsNameSq199Sb137.leftTop.x = -((QZSSBS_SQ_NAME_WIDTH / 2));
        mQzsNameSq199Sb137.leftTop.y = -((QZSSBS_SQ_NAME_HEIGHT / 2));
        mQzsNameSq199Sb137.leftTop.z = QZSSBS_SQ_NAME_Z_POS;

        mQzsNameSq199Sb137.leftBottom.x = -((QZSSBS_SQ_NAME_WIDTH / 2));
        mQzsNameSq199Sb137.leftBottom.y = (QZSSBS_SQ_NAME_HEIGHT / 2);
        mQzsNameSq199Sb137.leftBottom.z = QZSSBS_SQ_NAME_Z_POS;

        mQzsNameSq199Sb137.rightTop.x = (QZSSBS_SQ_NAME_WIDTH / 2);
        mQzsNameSq199Sb137.rightTop.y = -((QZSSBS_SQ_NAME_HEIGHT / 2));
        mQzsNameSq199Sb137.rightTop.z = QZSSBS_SQ_NAME_Z_POS;

        mQzsNameSq199Sb137.rightBottom.x = (QZSSBS_SQ_NAME_WIDTH / 2);
        mQzsNameSq199Sb137.rightBottom.y = (QZSSBS_SQ_NAME_HEIGHT / 2);
        mQzsNameSq199Sb137.rightBottom.z = QZSSBS_SQ_NAME_Z_POS;

        mGloNameSq.leftTop.x = -((GLO_SQ_NAME_WIDTH / 2));
        mGloNameSq.leftTop.y = -((GLO_SQ_NAME_HEIGHT / 2));
        mGloNameSq.leftTop.z = GLO_SQ_NAME_Z_POS;

        mGloNameSq.leftBottom.x = -((GLO_SQ_NAME_WIDTH / 2));
        mGloNameSq.leftBottom.y = (GLO_SQ_NAME_HEIGHT / 2);
        mGloNameSq.leftBottom.z = GLO_SQ_NAME_Z_POS;

        mGloNameSq.rightTop.x = (GLO_SQ_NAME_WIDTH / 2);
        mGloNameSq.rightTop.y = -((GLO_SQ_NAME_HEIGHT / 2));
        mGloNameSq.rightTop.z = GLO_SQ_NAME_Z_POS;

        mGloNameSq.rightBottom.x = (GLO_SQ_NAME_WIDTH / 2);
        mGloNameSq.rightBottom.y = (GLO_SQ_NAME_HEIGHT / 2);
        mGloNameSq.rightBottom.z = GLO_SQ_NAME_Z_POS;

        mBdsNameSq.leftTop.x = -((BDS_SQ_NAME_WIDTH / 2));
        mBdsNameSq.leftTop.y = -((BDS_SQ_NAME_HEIGHT / 2));
        mBdsNameSq.leftTop.z = BDS_SQ_NAME_Z_POS;

        mBdsNameSq.leftBottom.x = -((BDS_SQ_NAME_WIDTH / 2));
        mBdsNameSq.leftBottom.y = (BDS_SQ_NAME_HEIGHT / 2);
        mBdsNameSq.leftBottom.z = BDS_SQ_NAME_Z_POS;

        mBdsNameSq.rightTop.x = (BDS_SQ_NAME_WIDTH / 2);
        mBdsNameSq.rightTop.y = -((BDS_SQ_NAME_HEIGHT / 2));
        mBdsNameSq.rightTop.z = BDS_SQ_NAME_Z_POS;

        mBdsNameSq.rightBottom.x = (BDS_SQ_NAME_WIDTH / 2);
        mBdsNameSq.rightBottom.y = (BDS_SQ_NAME_HEIGHT / 2);
        mBdsNameSq.rightBottom.z = BDS_SQ_NAME_Z_POS;

        mGalNameSq.leftTop.x = -((GAL_SQ_NAME_WIDTH / 2));
        mGalNameSq.leftTop.y = -((GAL_SQ_NAME_HEIGHT / 2));
        mGalNameSq.leftTop.z = GAL_SQ_NAME_Z_POS;

        mGalNameSq.leftBottom.x = -((GAL_SQ_NAME_WIDTH / 2));
        mGalNameSq.leftBottom.y = (GAL_SQ_NAME_HEIGHT / 2);
        mGalNameSq.leftBottom.z = GAL_SQ_NAME_Z_POS;

        mGalNameSq.rightTop.x = (GAL_SQ_NAME_WIDTH / 2);
        mGalNameSq.rightTop.y = -((GAL_SQ_NAME_HEIGHT / 2));
        mGalNameSq.rightTop.z = GAL_SQ_NAME_Z_POS;

        mGalNameSq.rightBottom.x = (GAL_SQ_NAME_WIDTH / 2);
        mGalNameSq.rightBottom.y = (GAL_SQ_NAME_HEIGHT / 2);
        mGalNameSq.rightBottom.z = GAL_SQ_NAME_Z_POS;

        mSbsNameSq.leftTop.x = -((SBS_SQ_NAME_WIDTH / 2));
        mSbsNameSq.leftTop.y = -((SBS_SQ_NAME_HEIGHT / 2));
        mSbsNameSq.leftTop.z = SBS_SQ_NAME_Z_POS;

        mSbsNameSq.leftBottom.x = -((SBS_SQ_NAME_WIDTH / 2));
        mSbsNameSq.leftBottom.y = (SBS_SQ_NAME_HEIGHT / 2);
        mSbsNameSq.leftBottom.z = SBS_SQ_NAME_Z_POS;

        mSbsNameSq.rightTop.x = (SBS_SQ_NAME_WIDTH / 2);
        mSbsNameSq.rightTop.y = -((SBS_SQ_NAME_HEIGHT / 2));
        mSbsNameSq.rightTop.z = SBS_SQ_NAME_Z_POS;

        mSbsNameSq.rightBottom.x = (SBS_SQ_NAME_WIDTH / 2);
        mSbsNameSq.rightBottom.y = (SBS_SQ_NAME_HEIGHT / 2);
        mSbsNameSq.rightBottom.z = SBS_SQ_NAME_Z_POS;
    }

    /**
     * Surface生成時の設定
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Vertex and texture-coordinate arrays are enabled once here, and every glDrawArrays call
        // in onDrawFrame relies on them staying enabled.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Texturing stays enabled for all later drawing, so onDrawFrame binds texture 0 before the
        // grid and mask so that they do not pick up a label image.
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // テクスチャをビットマップイメージから作成
        // GPS
        Bitmap bitmapGpsEnable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gps_icon);
        mGpsEnableTextureId = this.makeTexture(gl, bitmapGpsEnable);
        Bitmap bitmapGpsDisable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gps_no_icon);
        mGpsDisableTextureId = this.makeTexture(gl, bitmapGpsDisable);
        // QZSS
        Bitmap bitmapQzsEnable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.qzss_icon);
        mQzsEnableTextureId = this.makeTexture(gl, bitmapQzsEnable);
        Bitmap bitmapQzsDisable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gps_no_icon);
        mQzsDisableTextureId = this.makeTexture(gl, bitmapQzsDisable);
        // GLO
        Bitmap bitmapGloEnable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.glo_icon);
        mGloEnableTextureId = this.makeTexture(gl, bitmapGloEnable);
        Bitmap bitmapGloDisable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gps_no_icon);
        mGloDisableTextureId = this.makeTexture(gl, bitmapGloDisable);
        // BDS
        Bitmap bitmapBdsEnable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bds_icon);
        mBdsEnableTextureId = this.makeTexture(gl, bitmapBdsEnable);
        Bitmap bitmapBdsDisable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gps_no_icon);
        mBdsDisableTextureId = this.makeTexture(gl, bitmapBdsDisable);
        // GAL
        Bitmap bitmapGalEnable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gal_icon);
        mGalEnableTextureId = this.makeTexture(gl, bitmapGalEnable);
        Bitmap bitmapGalDisable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gps_no_icon);
        mGalDisableTextureId = this.makeTexture(gl, bitmapGalDisable);
        // SBS
        Bitmap bitmapSbsEnable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sbs_icon);
        mSbsEnableTextureId = this.makeTexture(gl, bitmapSbsEnable);
        Bitmap bitmapSbsDisable = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gps_no_icon);
        mSbsDisableTextureId = this.makeTexture(gl, bitmapSbsDisable);

        Bitmap bitmapN = BitmapFactory.decodeResource(activity.getResources(), R.drawable.n1);
        mNTextureId = this.makeTexture(gl, bitmapN);
        Bitmap bitmapE = BitmapFactory.decodeResource(activity.getResources(), R.drawable.e1);
        mETextureId = this.makeTexture(gl, bitmapE);
        Bitmap bitmapS = BitmapFactory.decodeResource(activity.getResources(), R.drawable.s1);
        mSTextureId = this.makeTexture(gl, bitmapS);
        Bitmap bitmapW = BitmapFactory.decodeResource(activity.getResources(), R.drawable.w1);
        mWTextureId = this.makeTexture(gl, bitmapW);
        Bitmap bitmap0Deg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.deg0);
        mDeg0TextureId = this.makeTexture(gl, bitmap0Deg);
        Bitmap bitmap15Deg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.deg15);
        mDeg15TextureId = this.makeTexture(gl, bitmap15Deg);
        Bitmap bitmap30Deg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.deg30);
        mDeg30TextureId = this.makeTexture(gl, bitmap30Deg);
        Bitmap bitmap45Deg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.deg45);
        mDeg45TextureId = this.makeTexture(gl, bitmap45Deg);
        Bitmap bitmap60Deg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.deg60);
        mDeg60TextureId = this.makeTexture(gl, bitmap60Deg);
        Bitmap bitmap75Deg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.deg75);
        mDeg75TextureId = this.makeTexture(gl, bitmap75Deg);

        // One stream variable is reused for every asset read below; each read closes it before the
        // next open.
        InputStream assetsIS = null;
        try {
            // Loads the combined PRN 199 / PRN 137 label from assets rather than from drawables;
            // on IOException the texture ID becomes 0.
            assetsIS = activity.getResources().getAssets().open("QZS_199-SBS_137.png");
            Bitmap map = BitmapFactory.decodeStream(assetsIS);
            assetsIS.close();
            m199_137TextureId = this.makeTexture(gl, map);
        } catch (IOException e1) {
            m199_137TextureId = 0;
            e1.printStackTrace();
        }

        // 衛星マークのテクスチャ
        if (mSatelliteCodeList != null) {

            // アセットから読み込み
            for (int ii = 0; ii < mSatelliteCodeList.length; ii++) {

                if (mSatelliteCodeList[ii] == null) {
                    continue;
                }

                Bitmap bitmapPrn = null;

                try {
                    // A named icon is read from assets; a null name, or an IOException while
                    // opening or reading it, leaves bitmapPrn null so that the fallback image is
                    // used.
                    if ( !(mSatelliteCodeList[ii].mPRNIconName == null || mSatelliteCodeList[ii].mPRNIconName == "")) {
                        assetsIS = activity.getResources().getAssets().open(mSatelliteCodeList[ii].mPRNIconName);
                        bitmapPrn = BitmapFactory.decodeStream(assetsIS);
                        assetsIS.close();
                    }
                    else {
                        bitmapPrn = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmapPrn = null;
                }

                if (bitmapPrn != null) {
                    // After texImage2D has uploaded the pixels to GL, the bitmap is no longer
                    // needed, so it is recycled right away.
                    mSatelliteCodeList[ii].mTextureId = this.makeTexture(gl, bitmapPrn);
                    bitmapPrn.recycle();
                } else {
                    try {
                        // Entries without a usable icon get the shared noName.png image, each in
                        // its own texture.
                        assetsIS = activity.getResources().getAssets().open("noName.png");
                        bitmapPrn = BitmapFactory.decodeStream(assetsIS);
                        assetsIS.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mSatelliteCodeList[ii].mTextureId = this.makeTexture(gl, bitmapPrn);
                    bitmapPrn.recycle();
                }
            }
        }

        // Standard alpha blending, which the mask colour's 0.65 alpha and any transparent pixels
        // in icons and labels depend on.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // テクスチャ座標を作成
        uvBuffer = this.makeUVBuffer();

        // DrawGL receives the GL object here because onDrawFrame uses its static helpers for the
        // grid lines and mask squares.
        DrawGL.setGL(gl);
        DrawGL.setLineWidth(5.0f);

        // These were recycled only after every texture had been created; the per-satellite bitmaps
        // were recycled inside the loop.
        bitmapGpsEnable.recycle();
        bitmapGpsDisable.recycle();
        bitmapQzsEnable.recycle();
        bitmapQzsDisable.recycle();
        bitmapGloEnable.recycle();
        bitmapGloDisable.recycle();
        bitmapBdsEnable.recycle();
        bitmapBdsDisable.recycle();
        bitmapGalEnable.recycle();
        bitmapGalDisable.recycle();
        bitmapSbsEnable.recycle();
        bitmapSbsDisable.recycle();
        bitmapN.recycle();
        bitmapE.recycle();
        bitmapS.recycle();
        bitmapW.recycle();
        bitmap0Deg.recycle();
        bitmap15Deg.recycle();
        bitmap30Deg.recycle();
        bitmap45Deg.recycle();
        bitmap60Deg.recycle();
        bitmap75Deg.recycle();

        // ＧＬを保持
        mGl10 = gl;

        ((MainActivity) activity).glNextEntry();
    }

    /**
     * Surfaceのサイズ変更時の設定
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport follows the new size in pixels, while the projection keeps its own
        // world-unit extents based on mGLWidth and mGLHeigh.
        gl.glViewport(0, 0, width, height);

        // Saved for capture, which reads exactly this many pixels.
        screenW = width;
        screenH = height;

        // 画面の縦横比に合わせて描画範囲の高さを決める
        mGLHeigh = mGLWidth * ((float) height / width);

        // Keeps the latest GL object for capture, in case it differs from the one saved in
        // onSurfaceCreated.
        mGl10 = gl;
    }

    /**
     * Surfaceに描画 毎フレーム呼ばれる
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // ＧＬ処理
        // クリア色をセット
        gl.glClearColor(0, 0, 0, 0);

        // The clear colour has alpha 0, so every pixel not covered by the grid, labels or icons is
        // cleared to fully transparent black.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        int ii;
        int jj;
        int kk;

        // The orthographic projection is loaded into the modelview matrix, and the rotation is
        // then multiplied after it, so each vertex is first rotated by the sensor matrix and then
        // projected.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // x is limited to ±2 and y to ±mGLHeigh/2 on a sphere of radius 5, so only a window of the
        // sphere is shown; near 0 and far 5 keep only eye-space z between -5 and 0, that is, the
        // half of the sphere in front of the viewer.
        gl.glOrthof(0.0f - (mGLWidth / 2), 0.0f + (mGLWidth / 2), 0.0f - (mGLHeigh / 2), 0.0f + (mGLHeigh / 2), 0.0f, AR_RADIUS);

        // センサーのデータによる向きを適用Androidの標準のセンサー機能から取得された向きから生成された回転行列を渡す
        if (mRotationMatrix != null) {
            // Multiplying after glOrthof means the product is Ortho × R, so R acts on the
            // world-space sphere points before projection.
            gl.glMultMatrixf(mRotationMatrix, 0);
        }
        // テクスチャ座標をセット
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);

        // テクスチャをアクティブ／バインド
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        // Texture 0 is bound so that the grid lines and mask squares are not textured with the
        // last label image.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

        // 以下は球体に格子を貼り付け
        DrawGL.setColor(LINE_CLR_R, LINE_CLR_G, LINE_CLR_B, LINE_CLR_A);
        int linecount;

        // A line of N points gives N−1 segments, each joining point k to point k+1, with
        // unit-sphere coordinates scaled out to AR_RADIUS.
        for (linecount = 0; linecount < VerticalLinesPoint_t.VERTICAL_LINE_NUM; linecount++) {
            for (int framecount = 0; framecount < VerticalLinesPoint_t.VERTICAL_LINE_POINT - 1; framecount++) {
                DrawGL.drawLine((float) (mVerticalLinesPoint[linecount].mLinesPoint[framecount].x * AR_RADIUS),
                        (float) (mVerticalLinesPoint[linecount].mLinesPoint[framecount].y * AR_RADIUS),
                        (float) (mVerticalLinesPoint[linecount].mLinesPoint[framecount].z * AR_RADIUS),
                        (float) (mVerticalLinesPoint[linecount].mLinesPoint[framecount + 1].x * AR_RADIUS),
                        (float) (mVerticalLinesPoint[linecount].mLinesPoint[framecount + 1].y * AR_RADIUS),
                        (float) (mVerticalLinesPoint[linecount].mLinesPoint[framecount + 1].z * AR_RADIUS));
            }
        }

        for (linecount = 0; linecount < HorizontalLinesPoint_t.HORIZONTAL_LINE_NUM; linecount++) {
            // The ring's elevation truncated to whole degrees; it decides both whether the ring is
            // drawn (a multiple of HORIZONTAL_DISP_LINE_STEP) and whether the band above it is
            // masked.
            int inRadius = ((int) (linecount * HorizontalLinesPoint_t.HORIZONTAL_LINE_STEP));
            for (int framecount = 0; framecount < HorizontalLinesPoint_t.HORIZONTAL_LINE_POINT - 1; framecount++) {
                // The colour is reset for every segment because the mask branch below switches it
                // to the mask colour.
                DrawGL.setColor(LINE_CLR_R, LINE_CLR_G, LINE_CLR_B, LINE_CLR_A);
                // 15度ごとに線を書く
                if ((inRadius % HorizontalLinesPoint_t.HORIZONTAL_DISP_LINE_STEP) == 0) {
                    DrawGL.drawLine((float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount].x * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount].y * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount].z * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount + 1].x * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount + 1].y * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount + 1].z * AR_RADIUS));
                }

                // マスク領域の表示
                // 指定角度より小さい場合
                if (inRadius < mMaskElvVal) {
                    DrawGL.setColor(MASK_CLR_R, MASK_CLR_G, MASK_CLR_B, MASK_CLR_A);
                    DrawGL.drawSquare(
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount].x * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount].y * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount].z * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount + 1].x * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount + 1].y * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount].mLinesPoint[framecount + 1].z * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount + 1].mLinesPoint[framecount].x * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount + 1].mLinesPoint[framecount].y * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount + 1].mLinesPoint[framecount].z * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount + 1].mLinesPoint[framecount + 1].x * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount + 1].mLinesPoint[framecount + 1].y * AR_RADIUS),
                            (float) (mHorizontalLinesPoint[linecount + 1].mLinesPoint[framecount + 1].z * AR_RADIUS));
                }
            }
        }
        DrawGL.setWhite();
        // One output square is reused for all four compass letters; makeVertexBuffer copies its
        // values into a new buffer before each draw.
        CSP_Square3D_t sqFrameOut = new CSP_Square3D_t();

        DrawGL.setColor(LINE_CLR_R, LINE_CLR_G, LINE_CLR_B, LINE_CLR_A);

        // jj selects both the letter texture and the azimuth 90 × jj, giving N at 0, E at 90, S at
        // 180 and W at 270.
        for (jj = 0; jj < 4; jj++) {
            switch (jj) {
                case 0:
                    gl.glActiveTexture(GL10.GL_TEXTURE0);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, mNTextureId);
                    break;
                case 1:
                    gl.glActiveTexture(GL10.GL_TEXTURE0);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, mETextureId);
                    break;
                case 2:
                    gl.glActiveTexture(GL10.GL_TEXTURE0);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, mSTextureId);
                    break;
                case 3:
                    gl.glActiveTexture(GL10.GL_TEXTURE0);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, mWTextureId);
                    break;
            }

            // 地平線に沿わせて貼るようにわずかに下へ　（1.8デグリー）
            CSP_main.rotateSquare(mAzSq, 90.0f + 1.8f, 0, (90 * jj), sqFrameOut);
            // 頂点座標をセット
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.makeVertexBuffer(sqFrameOut));
            // 描画＃２
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }

        DrawGL.setWhite();

        DrawGL.setColor(LINE_CLR_R, LINE_CLR_G, LINE_CLR_B, LINE_CLR_A);
        // 15度刻みの角度表示
        CSP_Square3D_t degFrameOut = new CSP_Square3D_t();

        // kk selects the 0–75 degree label in steps of 15; only the north column (jj == 0) draws
        // 75, so each frame draws 6 + 3 × 5 = 21 elevation labels.
        for (jj = 0; jj < 4; jj++) {
            for (kk = 0; kk < 6; kk++) {
                // 北以外は75度を描画しない
                if (jj != 0) {
                    if (kk == 5) {
                        continue;
                    }
                }

                switch (kk) {
                    case 0:
                        gl.glActiveTexture(GL10.GL_TEXTURE0);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDeg0TextureId);

                        break;
                    case 1:
                        gl.glActiveTexture(GL10.GL_TEXTURE0);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDeg15TextureId);
                        break;
                    case 2:
                        gl.glActiveTexture(GL10.GL_TEXTURE0);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDeg30TextureId);
                        break;
                    case 3:
                        gl.glActiveTexture(GL10.GL_TEXTURE0);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDeg45TextureId);
                        break;
                    case 4:
                        gl.glActiveTexture(GL10.GL_TEXTURE0);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDeg60TextureId);
                        break;
                    case 5:
                        gl.glActiveTexture(GL10.GL_TEXTURE0);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDeg75TextureId);
                        break;
                    default:
                        break;
                }

                // 貼り付け←ちょっと右にずらしてから貼り付け
                CSP_main.rotateSquare(mDegSq, (90 - 15 * kk) - 1.8f, 0, (90 * jj) + (kk * 1.2f + 1.5f), degFrameOut);
                // 頂点座標をセット
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.makeVertexBuffer(degFrameOut));
                // 描画＃２
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            }
        }

        // Output squares reused for every satellite, one for the icon and one for the name.
        DrawGL.setWhite();
        // ここから衛星の描画
        CSP_Square3D_t	satFrameOut = new CSP_Square3D_t();
        CSP_Square3D_t	satNameOut = new CSP_Square3D_t();

        // 衛星の計算が正常
        if(outPut != null)
        {
            // Only the first satDatCnt entries of satDataList are read.
            for(ii = 0;ii < outPut.satDatCnt;ii++)
            {
                // A fresh result object starts with mDisp false, so a satellite is skipped
                // whenever CheckDisplay returns without finding a displayable PRN match.
                SatDisplayInfo satDispInfo = new SatDisplayInfo();

                // QZS199/SBS137 の表示フラグ
                // m199_137Disp is cleared for each satellite. CheckDisplay sets it for PRN 199
                // before the switch below reads it.
                m199_137Disp = false;

                // The PRN is trimmed before it is matched against mPRN.
                String tmpPrn = String.format("%s", outPut.satDataList[ii].prn);
                // CheckDisplay fills satDispInfo and may set m199_137Disp; both are read right
                // after this call.
                CheckDisplay(tmpPrn.trim(), outPut.satDataList[ii].fileExist, satDispInfo);

                if(satDispInfo.mDisp)
                {
                    Boolean disableMarker = false;
                    //衛星が見えない「マスク角度」か確認
                    if(outPut.satDataList[ii].elv < mMaskElvVal)
                    {
                        disableMarker = true;
                    }
                    else
                    {
                        disableMarker = false;
                    }

                    // The type copied from the matching list entry chooses the texture pair and
                    // the icon and name templates; both QZSS types share one branch.
                    switch(satDispInfo.mType){
                        case Const.SATELLITE_TYPE_GPS:
                            if ( disableMarker )
                            {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mGpsDisableTextureId);
                            }	else	{
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mGpsEnableTextureId);
                            }
                            // The name uses a first angle 4 degrees larger, which places it 4
                            // degrees lower in elevation at the same azimuth; for elv 40 the icon
                            // gets 50 and the name gets 54.
                            CSP_main.rotateSquare(mGpsSq,90 -  outPut.satDataList[ii].elv,0,outPut.satDataList[ii].az,satFrameOut);
                            CSP_main.rotateSquare(mGpsNameSq,(90 -  outPut.satDataList[ii].elv) + 4.0,0,outPut.satDataList[ii].az,satNameOut);
                            break;
                        case Const.SATELLITE_TYPE_QZSS_ALREADY:
                        case Const.SATELLITE_TYPE_QZSS_PLAN:
                            if ( disableMarker )
                            {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mQzsDisableTextureId);
                            }	else	{
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mQzsEnableTextureId);
                            }
                            CSP_main.rotateSquare(mQzsSq,90 -  outPut.satDataList[ii].elv,0,outPut.satDataList[ii].az,satFrameOut);

                            // Set by CheckDisplay only for PRN 199 while both QZSS and SBS are
                            // selected; it picks the wider square that fits the combined label
                            // texture.
                            if (m199_137Disp)
                            {
                                CSP_main.rotateSquare(mQzsNameSq199Sb137,(90 -  outPut.satDataList[ii].elv) + 4.0,0,outPut.satDataList[ii].az,satNameOut);
                            }
                            else
                            {
                                CSP_main.rotateSquare(mQzsNameSq,(90 -  outPut.satDataList[ii].elv) + 4.0,0,outPut.satDataList[ii].az,satNameOut);
                            }
                            break;
                        case Const.SATELLITE_TYPE_GLO:
                            if ( disableMarker )
                            {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mGloDisableTextureId);
                            }   else    {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mGloEnableTextureId);
                            }
                            CSP_main.rotateSquare(mGloSq,90 -  outPut.satDataList[ii].elv,0,outPut.satDataList[ii].az,satFrameOut);
                            CSP_main.rotateSquare(mGloNameSq,(90 -  outPut.satDataList[ii].elv) + 4.0,0,outPut.satDataList[ii].az,satNameOut);
                            break;
                        case Const.SATELLITE_TYPE_BDS:
                            if ( disableMarker )
                            {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mBdsDisableTextureId);
                            }   else    {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mBdsEnableTextureId);
                            }
                            CSP_main.rotateSquare(mBdsSq,90 -  outPut.satDataList[ii].elv,0,outPut.satDataList[ii].az,satFrameOut);
                            CSP_main.rotateSquare(mBdsNameSq,(90 -  outPut.satDataList[ii].elv) + 4.0,0,outPut.satDataList[ii].az,satNameOut);
                            break;
                        case Const.SATELLITE_TYPE_GAL:
                            if ( disableMarker )
                            {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mGalDisableTextureId);
                            }   else    {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mGalEnableTextureId);
                            }
                            CSP_main.rotateSquare(mGalSq,90 -  outPut.satDataList[ii].elv,0,outPut.satDataList[ii].az,satFrameOut);
                            CSP_main.rotateSquare(mGalNameSq,(90 -  outPut.satDataList[ii].elv) + 4.0,0,outPut.satDataList[ii].az,satNameOut);
                            break;
                        case Const.SATELLITE_TYPE_SBS:
                            if ( disableMarker )
                            {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mSbsDisableTextureId);
                            }   else    {
                                gl.glActiveTexture(GL10.GL_TEXTURE0);
                                gl.glBindTexture(GL10.GL_TEXTURE_2D, mSbsEnableTextureId);
                            }
                            CSP_main.rotateSquare(mSbsSq,90 -  outPut.satDataList[ii].elv,0,outPut.satDataList[ii].az,satFrameOut);
                            CSP_main.rotateSquare(mSbsNameSq,(90 -  outPut.satDataList[ii].elv) + 4.0,0,outPut.satDataList[ii].az,satNameOut);
                            break;
                        default:
                            break;
                    }
                    // 頂点座標をセット
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.makeVertexBuffer(satFrameOut));
                    // 描画＃２
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

                    // 衛星名のテクスチャをバインド
                    gl.glActiveTexture(GL10.GL_TEXTURE0);
                    // The name texture comes from CheckDisplay: the combined label ID for PRN 199,
                    // otherwise the matching list entry's texture.
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, satDispInfo.mTextureId);

                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.makeVertexBuffer(satNameOut));
                    // 描画＃２
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

                }
            }
        }
    }

    /**
     * テクスチャーを作成する
     *
     * @return テクスチャID
     */
    private int makeTexture(GL10 gl, Bitmap bitmap) {
        // Generates one texture name and leaves it bound on unit 0 when the method returns.
        int[] textures = new int[1];

        gl.glGenTextures(1, textures, 0);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        // Only mip level 0 is uploaded, taking its size and format from the bitmap.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // GL's default minification filter uses mipmaps, and with only level 0 uploaded the
        // texture would be incomplete, so NEAREST is set for both filters.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);

        return textures[0];
    }

    //---------------------------------------------------------------------
    // テクスチャ座標バッファーを作成
    // UV座標
    private FloatBuffer makeUVBuffer() {

        // The UV pairs follow the same corner order as makeVertexBuffer: leftTop (0,0), leftBottom
        // (0,1), rightTop (1,0), rightBottom (1,1).
        float ar[] = {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };

        return this.makeFloatBuffer(ar);

    }

    /**
     * Scales the rotated unit-sphere square by AR_RADIUS into 12 floats, for example z 0.95
     * becoming 4.75; each call allocates a new direct buffer, so every quad allocates one per
     * frame.
     */
    private FloatBuffer makeVertexBuffer(CSP_Square3D_t vartVal) {

        float ar[] = {
                (float) (vartVal.leftTop.x * AR_RADIUS),
                (float) (vartVal.leftTop.y * AR_RADIUS),
                (float) (vartVal.leftTop.z * AR_RADIUS),
                (float) (vartVal.leftBottom.x * AR_RADIUS),
                (float) (vartVal.leftBottom.y * AR_RADIUS),
                (float) (vartVal.leftBottom.z * AR_RADIUS),
                (float) (vartVal.rightTop.x * AR_RADIUS),
                (float) (vartVal.rightTop.y * AR_RADIUS),
                (float) (vartVal.rightTop.z * AR_RADIUS),
                (float) (vartVal.rightBottom.x * AR_RADIUS),
                (float) (vartVal.rightBottom.y * AR_RADIUS),
                (float) (vartVal.rightBottom.z * AR_RADIUS)
        };

        return this.makeFloatBuffer(ar);
    }

    //---------------------------------------------------------------------
    // FloatBufferオブジェクトを作成
    private FloatBuffer makeFloatBuffer(float[] arr) {

        // A direct buffer with 4 bytes per float, in native byte order, so that GL reads the
        // floats correctly from native memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        // put advances the position to the end, so it is rewound to 0 for GL to read from the
        // first float.
        fb.position(0);

        return fb;

    }

    /**
     * 画面をキャプチャしてコールバックに渡す
     */
    void capture(final GLView.OnCaptureListener callback) throws NullPointerException {

        // The null check runs before any pixels are read, so a missing listener costs no read.
        if (callback == null) {
            throw new NullPointerException("OnCaptureListener must not be null.");
        }

        // glReadPixels works on the GL context current on the calling thread, so this has to be
        // called on the renderer's GL thread.
        final Bitmap bitmap = capture();
        // The bitmap is handed to the listener on the thread that owns mHandler, not on the GL
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCapture(bitmap);
            }
        });

    }

    /**
     * 画面のピクセルを読み取りビットマップを作成する
     */
    private Bitmap capture() {

        // One int per pixel holds the four RGBA bytes that glReadPixels writes; a 1080×1920
        // surface needs 2,073,600 ints.
        int b[] = new int[screenW * screenH];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        Bitmap bitmap = null;
        try {
            // Blocks the calling thread for 100 ms before reading; an interrupt only prints the
            // stack trace and the read still happens.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reads the whole surface starting at the lower-left origin, so the rows arrive bottom-up
        // in the array.
        mGl10.glReadPixels(0, 0, screenW, screenH, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        bitmap = GLUserUtils.createBitmap(b, screenW, screenH, Bitmap.Config.ARGB_8888);

        return bitmap;
    }

    /*
    -----------------------------------------------------------------------
        表示非表示の判定結果
    -----------------------------------------------------------------------
    */
    class SatDisplayInfo
    {
        /**
         * mDisp becomes true only when CheckDisplay accepts the satellite; mType and mTextureId
         * are filled whenever a PRN match is found, even if it is not displayed.
         */
        public boolean mDisp = false;
        public int mType = 0;
        public int mTextureId = 0;
        public SatDisplayInfo()
        {
            mDisp = false;
            mType = 0;
        }
    };

    /*
    -----------------------------------------------------------------------
        表示非表示をチェック
    -----------------------------------------------------------------------
    */
    private void CheckDisplay(/*(in)PRN*/String prn,/*(in)ファイル有無*/int file,/*(out)*/SatDisplayInfo satDispInfo)
    {
        // signal collects the filtering flags for every display-signal option that is switched on;
        // several can be on at once.
        int signal = 0;

        Boolean is199 = false;

        // Without a loaded list the result keeps mDisp false, so no satellite is drawn.
        if(mSatelliteCodeList == null)
            return;

        // 画面表示の時のデータから表示信号を判断
        if((mDispSignal & Const.SS_SIGNAL_L1CA) == Const.SS_SIGNAL_L1CA)
        {
            signal |= Const.SIGNAL_FILTERING_FLAG_L1CA;
        }

        if((mDispSignal & Const.SS_SIGNAL_L1CA_L2C) == Const.SS_SIGNAL_L1CA_L2C)
        {
            signal |= Const.SIGNAL_FILTERING_FLAG_L1CA_L2C;
        }

        if((mDispSignal & Const.SS_SIGNAL_L1CA_L2C_L5) == Const.SS_SIGNAL_L1CA_L2C_L5)
        {
            signal |= Const.SIGNAL_FILTERING_FLAG_L1CA_L2C_L5;
        }

        if((mDispSignal & Const.SS_SIGNAL_L1_L2) == Const.SS_SIGNAL_L1_L2)
        {
            signal |= Const.SIGNAL_FILTERING_FLAG_L1_L2;
        }

        if((mDispSignal & Const.SS_SIGNAL_L1_L2_L3) == Const.SS_SIGNAL_L1_L2_L3)
        {
            signal |= Const.SIGNAL_FILTERING_FLAG_L1_L2_L3;
        }

        // Linear search by PRN string over the list; null slots are skipped.
        for(int ii = 0;ii < mSatelliteCodeList.length;ii++)
        {
            if(mSatelliteCodeList[ii] == null)
                continue;

            if(prn.equals(mSatelliteCodeList[ii].mPRN))
            {
                // 該当衛星
                int signalMask = 0;
                int satType = 0;
                int dispEnable = 0;
                // QZSS
                if((mDispSat & Const.SS_QZSSGPS_QZSS) == Const.SS_QZSSGPS_QZSS)
                {
                    // A QZSS entry of type SATELLITE_TYPE_QZSS_ALREADY is enabled only when file
                    // is non-zero.
                    if((mSatelliteCodeList[ii].mType == Const.SATELLITE_TYPE_QZSS_ALREADY) && (file != 0))
                    {
                        dispEnable = 1;
                        satType = 1;
                    }
                }

                // GPS
                if((mDispSat & Const.SS_QZSSGPS_GPS) == Const.SS_QZSSGPS_GPS)
                {
                    if((mSatelliteCodeList[ii].mType == Const.SATELLITE_TYPE_GPS))
                    {
                        signalMask = Const.SIGNAL_FILTERING_MASK_FLAG_QZSSGPS;
                        dispEnable = 1;
                    }
                }

                // GLO：
                if((mDispSat & Const.SS_QZSSGPS_GLONASS) == Const.SS_QZSSGPS_GLONASS)
                {
                    if((mSatelliteCodeList[ii].mType == Const.SATELLITE_TYPE_GLO))
                    {
                        signalMask = Const.SIGNAL_FILTERING_MASK_FLAG_GLONASS;
                        dispEnable = 1;
                    }
                }

                // BDS：
                if((mDispSat & Const.SS_QZSSGPS_BEIDOUT) == Const.SS_QZSSGPS_BEIDOUT)
                {
                    if((mSatelliteCodeList[ii].mType == Const.SATELLITE_TYPE_BDS))
                    {
                        dispEnable = 1;
                        satType = 1;
                    }
                }

                // Gal：
                if((mDispSat & Const.SS_QZSSGPS_GALILEO) == Const.SS_QZSSGPS_GALILEO)
                {
                    if((mSatelliteCodeList[ii].mType == Const.SATELLITE_TYPE_GAL))
                    {
                        dispEnable = 1;
                        satType = 1;
                    }
                }

                // SBS：
                if((mDispSat & Const.SS_QZSSGPS_SBAS) == Const.SS_QZSSGPS_SBAS)
                {
                    if((mSatelliteCodeList[ii].mType == Const.SATELLITE_TYPE_SBS))
                    {
                        dispEnable = 1;
                        satType = 1;
                    }
                }

                // QZSSとSBSの表示が両方セットされている場合は199にまとめて表示し137は表示しない
                if(((mDispSat & Const.SS_QZSSGPS_QZSS) == Const.SS_QZSSGPS_QZSS)
                        && ((mDispSat & Const.SS_QZSSGPS_SBAS) == Const.SS_QZSSGPS_SBAS))
                {
                    // When both QZSS and SBS are selected, PRN 199 takes the combined label and
                    // PRN 137 is suppressed, so the pair appears as one marker.
                    if(prn.equals("199"))
                    {
                        is199 = true;
                        // onDrawFrame resets this flag before each satellite. The QZS case
                        // reads it right after this call returns, to choose the wider name square.
                        m199_137Disp = true;
                    }
                    if(prn.equals("137"))
                    {
                        dispEnable = 0;
                    }
                }

                // The test keeps an entry when its mSignal bits within the chosen filter equal the
                // chosen filter restricted to signalMask; for example, if signal is A|B and
                // signalMask covers only A, the entry needs A but not B. When signal is 0, both
                // sides are 0 and the entry passes.
                if((dispEnable != 0) && (satType == 0))
                {
                    // 信号の条件を確認
                    if((mSatelliteCodeList[ii].mSignal & signal) == (signal & signalMask))
                    {
                        satType = 1;
                    }
                }

                if((dispEnable != 0) && (satType != 0))
                {
                    satDispInfo.mDisp = true;
                }
                // The type is copied even when mDisp stays false; onDrawFrame reads it only when
                // mDisp is true.
                satDispInfo.mType = mSatelliteCodeList[ii].mType;
                if ( is199 )
                {
                    satDispInfo.mTextureId = m199_137TextureId;
                }
                else
                {
                    satDispInfo.mTextureId = mSatelliteCodeList[ii].mTextureId;
                }
                // The first entry whose mPRN matches decides the result. Later entries with the
                // same PRN are never consulted.
                return;
            }
        }
    }

    /*
    	-----------------------------------------------------------------------
    		初期化のためのロードDB
    	-----------------------------------------------------------------------
    */
    public int loadDBSetting(/*(in)*/SQLiteDatabase db)
    {
        // The loads run in a chain and stop at the first negative result; the order matters
        // because loadMaskAngle uses the mMaskElv read by loadBaseSetting. The return value is 0
        // on full success, otherwise -1.
        int ret = -1;
        // 設定取得
        ret = loadBaseSetting(db);
        // マスク角取得
        if(ret >= 0)
        {
            ret = loadMaskAngle(db);
        }
        // 衛星種別、信号取得
        if(ret >= 0)
        {
            ret = loadSatelliteCode(db);
        }
        return ret;
    }

    /*
        -----------------------------------------------------------------------
            設定取得
        -----------------------------------------------------------------------
    */
    private int loadBaseSetting(/*(in)*/SQLiteDatabase db)
    {
        Cursor cursor;
        int index = 0;
        int i = -1;
        try{
            String[] from = {Const.FN_MASK_ANGLE,Const.FN_SATELLITE_TYPE,Const.FN_SATELLITE_SIGNAL};
            cursor = db.query(Const.TN_BASE_SETTING, from, null, null, null, null, null);
            // Only the first row is read; index walks the from array in order, so its column order
            // has to match the three assignments. An empty table or any exception returns -1 and
            // leaves the fields unchanged.
            if(cursor.moveToFirst())
            {
                this.mMaskElv = cursor.getInt(cursor.getColumnIndex(from[index++]));
                this.mDispSat = cursor.getInt(cursor.getColumnIndex(from[index++]));
                this.mDispSignal = cursor.getInt(cursor.getColumnIndex(from[index++]));
                i = 0;
            }
            cursor.close();
        }
        catch (Exception e) {}
        return i;
    }

    /*
        -----------------------------------------------------------------------
            マスク角取得
        -----------------------------------------------------------------------
    */
    private int loadMaskAngle(/*(in)*/SQLiteDatabase db)
    {
        Cursor cursor;
        int i = -1;
        try{
            String[] cols = {"Angle"};
            // The selection is built from the integer code, for example "Code = 1"; only the first
            // matching row's Angle is used.
            String sel = "Code = " + String.valueOf(this.mMaskElv);
            cursor = db.query("MASK_ANGLE", cols, sel, null, null, null, null);
            if(cursor.moveToFirst())
            {
                this.mMaskElvVal = cursor.getInt(cursor.getColumnIndex(cols[0]));
                i = 0;
            }
            cursor.close();
        }
        catch (Exception e) {}
        return i;
    }

    /*
        -----------------------------------------------------------------------
            衛星タイプ、信号取得
        -----------------------------------------------------------------------
    */
    private int loadSatelliteCode(/*(in)*/SQLiteDatabase db)
    {
        Cursor cursor;
        int index = 0;
        int i = -1;
        try{
            String[] cols = {"PRN","Type","Orbit","Signal","PRNIconName"};
            cursor = db.query("SATELLITE_CODE", cols, null, null, null, null, null);
            if(cursor.moveToFirst())
            {
                index = 0;
                // The array is sized to the row count and replaces any earlier list; index is
                // reset after each row so that every row reads the five columns in the same order.
                this.mSatelliteCodeList = new SatelliteCode[cursor.getCount()];
                for(int ii = 0; ii < mSatelliteCodeList.length; ii++){
                    this.mSatelliteCodeList[ii] = new SatelliteCode();
                    this.mSatelliteCodeList[ii].mPRN = cursor.getString(cursor.getColumnIndex(cols[index++]));
                    this.mSatelliteCodeList[ii].mType = cursor.getInt(cursor.getColumnIndex(cols[index++]));
                    this.mSatelliteCodeList[ii].mOrbit = cursor.getInt(cursor.getColumnIndex(cols[index++]));
                    this.mSatelliteCodeList[ii].mSignal = cursor.getInt(cursor.getColumnIndex(cols[index++]));
                    this.mSatelliteCodeList[ii].mPRNIconName =  cursor.getString(cursor.getColumnIndex(cols[index++]));
                    cursor.moveToNext();
                    index = 0;
                }
                // 0 is returned only when at least one row was read; an empty table leaves the
                // previous list in place and returns -1.
                i = 0;
            }
            cursor.close();
        }
        catch (Exception e) {}
        return i;
    }
}

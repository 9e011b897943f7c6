/*
 * Turns the satellite-position engine's results into radar plot entries and derives horizontal and
 * vertical dilution of precision from them. loadFile loads almanac and TLE data. calcPositionRadar
 * runs CSP_main.calc for the configured observer and time, then maps each satellite to a
 * RadarSatelliteInfo whose position is rescaled from a 1000-unit drawing box to -1..1. calcHDOP
 * builds a geometry matrix G from elevations and azimuths, forms GᵀG with transposeMatrix and
 * multiplyMatix, and inverts it with inverseMatrix. Matrices are MATRIX_MAX-square arrays whose
 * sizeR and sizeC mark the used region.
 */
package jp.lanrania.gnssview.android.main;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.lanrania.gnssview.android.CalcSatPosition.CSP_Arguments_t;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_define;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_error;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_main;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_output_t;
import jp.lanrania.gnssview.android.CalcSatPosition.CSP_satOutputData_t;
import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.DataSupport;
import jp.lanrania.gnssview.android.common.SettingInfo;
import jp.lanrania.gnssview.android.common.Utils;

// GNSS関連

public class CalcSupport {

    /**
     * Both loads always run. The almanac result wins unless it is 0 and the TLE result is nonzero.
     * Example: almanac 0, TLE 5 gives 5; almanac 3, TLE 5 gives 3.
     */
    public static int loadFile(Activity activity) {
        int nRet;
        Calendar objCal;
        objCal = Utils.createCalendar();

        nRet = CSP_main.getAlmanacFile(objCal, activity);
        int nTleRet = CSP_main.getTleFile(objCal, activity);

        if ((0 == nRet) && (0 != nTleRet)) {
            nRet = nTleRet;
        }

        return nRet;
    }

    public static boolean isError(int nRet) {
        return CSP_error.IS_ERR(nRet);
    }

    /**
     * Column count of the geometry matrix: three direction components plus a constant 1 column.
     * GᵀG is therefore always 4×4.
     */
    static final int INVERSE_MATRIX_SIZE = 4;

    public static List<RadarSatelliteInfo> calcPositionRadar(Calendar objCal, SettingInfo objSettingInfo,
                                                             DataSupport objDataSupport, Activity activity) {
        List<RadarSatelliteInfo> objList = new ArrayList<RadarSatelliteInfo>();

        CSP_Arguments_t objArg = new CSP_Arguments_t();

        // The observer is built from the stored degree/minute settings, with seconds and height
        // fixed at 0.
        objArg.lat.degree = objSettingInfo.getBcLatDegree();
        objArg.lat.minute = objSettingInfo.getBcLatMinute();
        objArg.lat.second = 0;
        objArg.lat.type = Const.LAT_DIRECTION_NORTH == objSettingInfo.getBcLatDirection() ? CSP_Arguments_t.TYPE_NORTH_LATITUDE : CSP_Arguments_t.TYPE_SOUTH_LATITUDE;
        objArg.lon.degree = objSettingInfo.getBcLonDegree();
        objArg.lon.minute = objSettingInfo.getBcLonMinute();
        objArg.lon.second = 0;
        objArg.lon.type = Const.LON_DIRECTION_EAST == objSettingInfo.getBcLonDirection() ? CSP_Arguments_t.TYPE_EAST_LONGITUDE : CSP_Arguments_t.TYPE_WEST_LONGITUDE;
        objArg.height = 0.0d;
        objArg.elevationMask = objDataSupport.getMaskAngleValue(objSettingInfo);
        objArg.observTm = objCal;
        objArg.drawLeft = 0;
        objArg.drawTop = 0;
        // A 1000×1000 box centred on (500, 500), which the rescaling below relies on.
        objArg.drawWidth = 1000;
        objArg.drawHeight = 1000;

        CSP_output_t objOutput = new CSP_output_t();
        int nRet = CSP_main.calc(objArg, objOutput, activity);

        // Extra entry reported as PRN 137. It copies the position, elevation and azimuth of PRN
        // 199 and is added right after it.
        RadarSatelliteInfo qzss137Info = new RadarSatelliteInfo();

        if (!isError(nRet) ) {
            // Clamps the satellite count to between 0 and MATRIX_MAX before indexing satDataList.
            int count = Math.min(CSP_define.MATRIX_MAX,objOutput.output[0].satDatCnt);
            count = Math.max(count,0);
            for (int idx = 0; idx < count; idx++) {
                CSP_satOutputData_t objOutputData = objOutput.output[0].satDataList[idx];

                // Formats and trims the PRN so the DataSupport lookup uses it without padding.
                String sPrnNo = String.format("%s", objOutputData.prn);
                sPrnNo = sPrnNo.trim();
                float fDrawX = (float) objOutputData.elvLinearPos.x;
                float fDrawY = (float) objOutputData.elvLinearPos.y;

                RadarSatelliteInfo objSatelliteInfo = new RadarSatelliteInfo();
                objSatelliteInfo.setPrnNumber(sPrnNo);
                // Maps 0..1000 onto -1..1 with the box centre at 0. For example, x = 750 gives 0.5
                // and x = 0 gives -1.
                objSatelliteInfo.setPosX((fDrawX - 500) / 500);
                objSatelliteInfo.setPosY((fDrawY - 500) / 500);

                objSatelliteInfo.setEL(objOutputData.elv);
                objSatelliteInfo.setAZ(objOutputData.az);

                DataSupport.SatelliteCodeInfo objCodeInfo = objDataSupport.getSatelliteInfoByPrn(sPrnNo);
                objSatelliteInfo.setFileExist(objOutputData.fileExist);

                // For an unknown PRN the entry keeps its defaults: type 0, orbit 1, signal 0.
                if (null != objCodeInfo) {
                    objSatelliteInfo.setType(objCodeInfo.getType());
                    objSatelliteInfo.setOrbit(objCodeInfo.getOrbit());
                    objSatelliteInfo.setSignal(objCodeInfo.getSignal());
                }

                objList.add(objSatelliteInfo);

                if (objOutputData.prn.equals("199")) {
                    String sPrnNo137 = String.format("%s", 137);
                    qzss137Info.setPrnNumber(sPrnNo137);
                    qzss137Info.setPosX((fDrawX - 500) / 500);
                    qzss137Info.setPosY((fDrawY - 500) / 500);
                    qzss137Info.setEL(objOutputData.elv);
                    qzss137Info.setAZ(objOutputData.az);

                    DataSupport.SatelliteCodeInfo objCodeInfo137 = objDataSupport.getSatelliteInfoByPrn(sPrnNo137);

                    if (null != objCodeInfo137) {
                        qzss137Info.setType(objCodeInfo137.getType());
                        qzss137Info.setOrbit(objCodeInfo137.getOrbit());
                        qzss137Info.setSignal(objCodeInfo137.getSignal());
                    }

                    objList.add(qzss137Info);
                }
            }
        }

        return objList;
    }

    /**
     * -1 means the DOP could not be computed.
     */
    static class H_V_DOP_Val {
        public float fHdop = -1;
        public float fVdop = -1;
    }

    /**
     * Sorts the caller's list in place. It then drops entries whose elevation and azimuth equal
     * the previous entry's. With fewer than four distinct entries, or if a matrix step reports an
     * error, it returns -1/-1.
     */
    public static H_V_DOP_Val calcHDOP(List<RadarSatelliteInfo> objSatelliteInfoList) {

        H_V_DOP_Val objReturnVal = new H_V_DOP_Val();

        List<RadarSatelliteInfo> objListSatelliteInfo = new ArrayList<>();

        Collections.sort(objSatelliteInfoList, new RadarSatelliteInfo.RadarSatelliteInfoComparator());

        // Skip satellites whose elevation and azimuth equal the previous one
        double dEl = Double.MIN_VALUE;
        // The start markers are the smallest positive double, so the first entry is kept unless
        // both its values equal that.
        double dAz = Double.MIN_VALUE;
        for (RadarSatelliteInfo objSatelliteInfo : objSatelliteInfoList) {
            // Sorting places equal elevation/azimuth pairs next to each other, so comparing with
            // the previous entry alone removes repeats, such as the PRN 137 copy of PRN 199.
            if (objSatelliteInfo.getEL() == dEl && objSatelliteInfo.getAZ() == dAz) {
                continue;
            }
            objListSatelliteInfo.add(objSatelliteInfo);
            dEl = objSatelliteInfo.getEL();
            dAz = objSatelliteInfo.getAZ();
        }

        // Four unknowns need at least four distinct directions.
        if (objListSatelliteInfo.size() < 4) {
            return objReturnVal;
        }

        matrix_t objMat1 = new matrix_t();
        matrix_t objMat2 = new matrix_t();
        matrix_t objMat3 = new matrix_t();
        matrix_t objMat4 = new matrix_t();

        objMat1.sizeC = INVERSE_MATRIX_SIZE;
        objMat1.sizeR = objListSatelliteInfo.size();

        int count = objListSatelliteInfo.size();
        for (int idx = 0; idx < count; idx++) {
            RadarSatelliteInfo objSatelliteInfo = objListSatelliteInfo.get(idx);
            double dElRad = RADIANS(objSatelliteInfo.getEL());
            double dAzRad = RADIANS(objSatelliteInfo.getAZ());
            // Each row is the unit line-of-sight vector plus 1. Example: elevation 90° gives
            // roughly (0, 0, 1, 1); elevation 0° with azimuth 90° gives roughly (0, 1, 0, 1).
            objMat1.elm[idx][0] = Math.cos(dElRad) * Math.cos(dAzRad);
            objMat1.elm[idx][1] = Math.cos(dElRad) * Math.sin(dAzRad);
            objMat1.elm[idx][2] = Math.sin(dElRad);
            objMat1.elm[idx][3] = 1.0d;
        }

        // objMat2 becomes Gᵀ (4×n) and objMat3 becomes GᵀG (4×4). A nonzero result means a size
        // check failed.
        int res = transposeMatrix(objMat2, objMat1);
        if (0 != res) {
            return objReturnVal;
        }

        res = multiplyMatix(objMat2, objMat1, objMat3);
        if (0 != res) {
            return objReturnVal;
        }

        // Writes the inverse into objMat4 and leaves objMat3 reduced in place.
        inverseMatrix(objMat4, objMat3, INVERSE_MATRIX_SIZE);

        // HDOP is the square root of the first two diagonal terms summed; VDOP is the square root
        // of the third. Example: diagonal values 0.5, 0.5 and 2 give HDOP 1.0 and VDOP about
        // 1.414.
        float fHdop = (float) Math.sqrt(objMat4.elm[0][0] + objMat4.elm[1][1]);
        float fVdop = (float) Math.sqrt(objMat4.elm[2][2]);
        objReturnVal.fHdop = fHdop;
        objReturnVal.fVdop = fVdop;

        return objReturnVal;
    }

    /**
     * Returns 1 and sets the destination size to 0×0 when a source dimension falls outside
     * 0..MATRIX_MAX; otherwise it returns 0. The destination must be a separate object from the
     * source.
     */
    public static int transposeMatrix(matrix_t objDst, matrix_t objSrc) {
        if ((CSP_define.MATRIX_MAX < objSrc.sizeR) || (0 > objSrc.sizeR) || (CSP_define.MATRIX_MAX < objSrc.sizeC) || (0 > objSrc.sizeC)) {
            objDst.sizeR = 0;
            objDst.sizeC = 0;

            return 1;
        }
        objDst.sizeR = (objSrc.sizeC);
        objDst.sizeC = (objSrc.sizeR);
        for (int r = 0; r < objSrc.sizeR; r++) {
            for (int c = 0; c < objSrc.sizeC; c++) {
                objDst.elm[c][r] = objSrc.elm[r][c];
            }
        }
        return 0;
    }

    /**
     * Returns 1 with a 0×0 destination when a size is out of range or the inner dimensions differ.
     * Example: 4×n times n×4 gives 4×4.
     */
    public static int multiplyMatix(matrix_t objSrc1, matrix_t objSrc2, matrix_t objDst) {
        if ((CSP_define.MATRIX_MAX < objSrc1.sizeR) || (0 > objSrc1.sizeR) || (CSP_define.MATRIX_MAX < objSrc1.sizeC) || (0 > objSrc1.sizeC) ||
                (CSP_define.MATRIX_MAX < objSrc2.sizeR) || (0 > objSrc2.sizeR) || (CSP_define.MATRIX_MAX < objSrc2.sizeC) || (0 > objSrc2.sizeC)) {
            objDst.sizeR = 0;
            objDst.sizeC = 0;
            return 1;
        }

        if (objSrc1.sizeC != objSrc2.sizeR) {
            objDst.sizeR = 0;
            objDst.sizeC = 0;

            return 1;
        }

        int nLoopNum = objSrc1.sizeC;
        objDst.sizeR = (objSrc1.sizeR);
        objDst.sizeC = (objSrc2.sizeC);

        // The destination is cleared first because the loop below accumulates into it. For that
        // reason it must not be one of the sources.
        for (int r = 0; r < objDst.sizeR; r++) {
            for (int c = 0; c < objDst.sizeC; c++) {
                objDst.elm[r][c] = 0.0d;
            }
        }

        for (int r = 0; r < objDst.sizeR; r++) {
            for (int c = 0; c < objDst.sizeC; c++) {
                for (int n = 0; n < nLoopNum; n++) {
                    objDst.elm[r][c] = objDst.elm[r][c] + (objSrc1.elm[r][n] * objSrc2.elm[n][c]);
                }
            }
        }

        return 0;
    }

    /**
     * Example: 180 gives π.
     */
    protected static double RADIANS(double deg) {
        return ((deg) * Math.PI / 180);
    }

    // Gauss-Jordan elimination; objSrc is overwritten
    public static void inverseMatrix(matrix_t objDst, matrix_t objSrc, int nSize) {
        // Starts the destination as the identity. Applying the same row operations to both
        // matrices turns the source into the identity and the destination into the inverse. Pivots
        // are taken from the diagonal in order, with no row exchange.
        objDst.sizeR = nSize;
        objDst.sizeC = nSize;

        for (int r = 0; r < nSize; r++) {
            for (int c = 0; c < nSize; c++) {
                if (r == c) {
                    objDst.elm[r][c] = 1.0d;
                } else {
                    objDst.elm[r][c] = 0.0d;
                }
            }
        }
        for (int r = 0; r < nSize; r++) {
            // Scales row r so its pivot becomes 1.
            double dNorm = 1.0d / objSrc.elm[r][r];
            for (int c = 0; c < nSize; c++) {
                objSrc.elm[r][c] = objSrc.elm[r][c] * dNorm;
                objDst.elm[r][c] = objDst.elm[r][c] * dNorm;
            }
            for (int r2 = 0; r2 < nSize; r2++) {
                if (r != r2) {
                    // Takes row r2's entry in column r and subtracts that multiple of row r,
                    // zeroing column r outside the pivot row.
                    dNorm = objSrc.elm[r2][r];
                    for (int c = 0; c < nSize; c++) {
                        objSrc.elm[r2][c] = objSrc.elm[r2][c] - (objSrc.elm[r][c] * dNorm);
                        objDst.elm[r2][c] = objDst.elm[r2][c] - (objDst.elm[r][c] * dNorm);
                    }
                }
            }
        }
    }

    /**
     * Fixed MATRIX_MAX-square storage. Only rows below sizeR and columns below sizeC hold data.
     */
    public static class matrix_t {
        int sizeR = 0;
        int sizeC = 0;
        double[][] elm = new double[CSP_define.MATRIX_MAX][CSP_define.MATRIX_MAX];
    }

    /**
     * One radar satellite: its PRN, position on the -1..1 plot, elevation and azimuth in degrees,
     * type/orbit/signal codes and file flag, plus optional image and number views.
     */
    public static class RadarSatelliteInfo {
        ImageView m_objImageView = null;
        TextView m_objNumberView = null;
        String m_sPrnNumber = "";
        float m_fPosY = 0f;
        float m_fPosX = 0f;
        int m_iType = 0;
        int m_iOrbit = 1;
        int m_iSignal = 0;
        double m_dEl = 0.0;
        double m_dAz = 0.0;
        int m_ifileExist = 0;

        // Copy the satellite values (not the views) to this instance
        public void copySatelliteInfoFrom(RadarSatelliteInfo src) {
            this.m_sPrnNumber = src.m_sPrnNumber;
            this.m_fPosX = src.m_fPosX;
            this.m_fPosY = src.m_fPosY;
            this.m_iType = src.m_iType;
            this.m_iOrbit = src.m_iOrbit;
            this.m_iSignal = src.m_iSignal;
            this.m_dEl = src.m_dEl;
            this.m_dAz = src.m_dAz;
            this.m_ifileExist = src.m_ifileExist;
        }

        public String getPrnNumber() {
            return m_sPrnNumber;
        }

        public void setPrnNumber(String mPrnNumber) {
            m_sPrnNumber = mPrnNumber;
        }

        public float getPosX() {
            return m_fPosX;
        }

        public void setPosX(float mPosX) {
            m_fPosX = mPosX;
        }

        public float getPosY() {
            return m_fPosY;
        }

        public void setPosY(float mPosY) {
            m_fPosY = mPosY;
        }

        public int getType() {
            return m_iType;
        }

        public void setType(int mType) {
            m_iType = mType;
        }

        public int getOrbit() {
            return m_iOrbit;
        }

        public void setOrbit(int mOrbit) {
            m_iOrbit = mOrbit;
        }

        public int getSignal() {
            return m_iSignal;
        }

        public void setSignal(int mSignal) {
            m_iSignal = mSignal;
        }

        public double getEL() {
            return m_dEl;
        }

        public void setEL(double m_dEl) {
            this.m_dEl = m_dEl;
        }

        public double getAZ() {
            return m_dAz;
        }

        public void setAZ(double m_dAz) {
            this.m_dAz = m_dAz;
        }

        public int getFileExist() {
            return m_ifileExist;
        }

        public void setFileExist(int m_iFileExist) {
            this.m_ifileExist = m_iFileExist;
        }

        public ImageView getImageView() {
            return m_objImageView;
        }

        public void setImageView(ImageView objImageView) {
            this.m_objImageView = objImageView;
        }

        public TextView getNumberView() {
            return m_objNumberView;
        }

        public void setNumberView(TextView objNumberView) {
            this.m_objNumberView = objNumberView;
        }

        /**
         * Orders by elevation, then azimuth, ascending.
         */
        public static class RadarSatelliteInfoComparator implements Comparator<RadarSatelliteInfo> {
            @Override
            public int compare(RadarSatelliteInfo objSatelliteInfo1, RadarSatelliteInfo objSatelliteInfo2) {
                int r = 0;

                // Rounds any nonzero difference away from zero, so it keeps its sign: 0.3 gives 1
                // and -0.3 gives -1. Only an exact tie in both values compares as equal.
                double d = objSatelliteInfo1.m_dEl - objSatelliteInfo2.m_dEl;
                if (d == 0) {
                    d = objSatelliteInfo1.m_dAz - objSatelliteInfo2.m_dAz;
                }

                if (d == 0) {
                    r = 0;
                } else if (d > 0) {
                    r = (int) Math.ceil(d);
                } else {
                    r = (int) Math.ceil(d * -1) * -1;
                }

                return r;
            }
        }
    }
}

/*
 * Four 3D corner points, each allocated at construction, so no corner field starts out null.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

public class CSP_Square3D_t {
    public CSP_Postion3D_t leftTop = new CSP_Postion3D_t();
    public CSP_Postion3D_t leftBottom = new CSP_Postion3D_t();
    public CSP_Postion3D_t rightTop = new CSP_Postion3D_t();
    public CSP_Postion3D_t rightBottom = new CSP_Postion3D_t();
}

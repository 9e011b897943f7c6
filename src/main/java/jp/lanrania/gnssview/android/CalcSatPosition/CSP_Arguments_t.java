/*
 * Holds one observer's inputs: latitude and longitude as degree-minute-second values, observation
 * time, height, elevation mask and the position and size of the output frame.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

import java.util.Calendar;

public class CSP_Arguments_t {
   public final static int TYPE_NORTH_LATITUDE = 0;
   public final static int TYPE_SOUTH_LATITUDE = 1;
   public final static int TYPE_EAST_LONGITUDE = 2;
   public final static int TYPE_WEST_LONGITUDE = 3;

   public angleArgDMS_t lat = new angleArgDMS_t();
   public angleArgDMS_t lon = new angleArgDMS_t();
   /**
    * Starts as null, unlike the numeric fields, which start at zero, so a reader must check it
    * before use.
    */
   public Calendar observTm = null;

   public double height = 0;
   public int elevationMask = 0;

   // 出力枠
   public int drawLeft = 0;
   public int drawTop = 0;
 public int drawWidth = 0;
 public int drawHeight = 0;
}

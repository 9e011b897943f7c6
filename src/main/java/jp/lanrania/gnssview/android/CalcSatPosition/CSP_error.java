/*
 * Packs each result code into one int: the top byte is the type, with bit 31 flagging an error,
 * the middle 16 bits an error ID, and the low byte a process exit status. IS_ERR and EXIT_ST read
 * those fields back. Each failure constant below is built from the 0x80000000 flag, the type
 * 0x01000000 and an exit status, with the error ID bits left at zero.
 */
package jp.lanrania.gnssview.android.CalcSatPosition;

public class CSP_error {

    // 最上位ビット表示ビット
    public final static int CSP_ERRCODE_BIT_ERR        = 0x80000000;
    // 種別抽出マスクビット
    public final static int CSP_ERRCODE_BIT_MASK_TYPE  = 0xFF000000;
    // エラーID抽出マスクビット
    public final static int CSP_ERRCODE_BIT_MASK_ERRID = 0x00FFFF00;
    // システム終了ステータス抽出マスクビット
    public final static int CSP_ERRCODE_BIT_MASK_EXIT  = 0x000000FF;

    /**
     * 0x80000000 is the int sign bit, so IS_ERR(x) is true exactly when x is negative;
     * E_CSP_ERR_OK, being 0, gives false.
     */
    public static Boolean IS_ERR( int err )         { return (err & CSP_ERRCODE_BIT_ERR)        == CSP_ERRCODE_BIT_ERR; }
    /**
     * Keeps only the low byte, always 0..255, e.g. E_CSP_ERR_CML_ARG_HI = 0x810000D9 gives 0xD9 =
     * 217.
     */
    public static int     EXIT_ST( int err )        { return (err & CSP_ERRCODE_BIT_MASK_EXIT); }

/*** 正常系 ***/

    // 正常
    public final static int E_CSP_ERR_OK                        = (0x00000000);

/*** 異常系 ***/

    // 計算
    public final static int E_CSP_ERR_CALC                      = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x00000010 ); //  計算エラー
    // 引数
    public final static int E_CSP_ERR_CML_ARG_CNT               = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d0 ); //  指定引数の数がおかしい
    /**
     * Argument codes use exit statuses 0xD0 to 0xDE, and every exit status here differs from the
     * others, so the low byte alone names the failure.
     */
    public final static int E_CSP_ERR_CML_ARG_PATH              = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000de ); //  アルマナック、TLEファイルフルパスが不正

    // ファイル
    public final static int E_CSP_ERR_FILE_DATA                 = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x00000002 ); //  データファイルエラー
    /**
     * File errors take exit statuses 1 to 5, in a different order from the lines below them.
     */
    public final static int E_CSP_ERR_FILE_INI                  = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x00000001 ); //  INIファイルエラー
    public final static int E_CSP_ERR_FILE_SATMST               = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x00000004 ); //  衛星マスタファイルエラー
    public final static int E_CSP_ERR_FILE_SATPOS               = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x00000003 ); //  衛星位置ファイルエラー
    public final static int E_CSP_ERR_FILE_TLE                  = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x00000005 ); //  TLEファイルエラー

    // 引数
    public final static int E_CSP_ERR_CML_ARG_HI                = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d9 ); // 引数：高度が不正
    public final static int E_CSP_ERR_CML_ARG_DATETIME          = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000da ); // 引数：日時が不正
    public final static int E_CSP_ERR_CML_ARG_PERIOD            = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000db ); // 引数：連続実行期間が不正
    public final static int E_CSP_ERR_CML_ARG_INTERVAL          = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000dc ); // 引数：連続実行間隔が不正
    public final static int E_CSP_ERR_CML_ARG_ELMASK            = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000dd ); // 引数：仰角マスクが不正
    /**
     * Latitude takes 0xD1 to 0xD4 and longitude 0xD5 to 0xD8, each in the order hemisphere,
     * degrees, minutes, seconds, one code per argument part.
     */
    public final static int E_CSP_ERR_CML_ARG_LAT_DIV           = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d1 ); // 引数：緯度（南北）が不正
    public final static int E_CSP_ERR_CML_ARG_LAT_DEG           = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d2 ); // 引数：緯度（度）が不正
    public final static int E_CSP_ERR_CML_ARG_LAT_MIN           = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d3 ); // 引数：緯度（分）が不正
    public final static int E_CSP_ERR_CML_ARG_LAT_SEC           = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d4 ); // 引数：緯度（秒）が不正
    public final static int E_CSP_ERR_CML_ARG_LON_DIV           = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d5 ); // 引数：経度（東西）が不正
    public final static int E_CSP_ERR_CML_ARG_LON_DEG           = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d6 ); // 引数：経度（度）が不正
    public final static int E_CSP_ERR_CML_ARG_LON_MIN           = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d7 ); // 引数：経度（分）が不正
    public final static int E_CSP_ERR_CML_ARG_LON_SEC           = (CSP_ERRCODE_BIT_ERR | 0x01000000 | 0x000000d8 ); // 引数：経度（秒）が不正
}

/*
 * Ships a prebuilt SQLite database as an app asset and copies it into the app's database directory
 * whenever the file there is missing, unopenable or stamped with a different version. The stored
 * SQLite version is the only freshness check: a mismatched file is deleted and recopied, and the
 * copy is then stamped with DATABASE_VERSION. onCreate and onUpgrade are left empty because the
 * schema and data come from the asset. createEmptyDataBase must run before openDataBase, or the
 * helper would open an empty database instead of the copied one.
 */
package jp.lanrania.gnssview.android.common;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//-------------------------------------------------------------------------------------------------
// DB処理クラス （アセットからDBコピー）
//-------------------------------------------------------------------------------------------------
public class DataBaseHelper extends SQLiteOpenHelper{

    //----------------------------------------------------------------------------------------------
    // メンバ変数
    //----------------------------------------------------------------------------------------------
    private static String DB_NAME = "GNSSViewDB";            //DB名(アプリケーション内で使う際のDB名)
    private static String DB_NAME_ASSET = DB_NAME + ".db";   //DB名(アセットから使う際のDB名) GNSSViewDB.db
    /**
     * Raising this number forces a fresh copy from the asset the next time createEmptyDataBase
     * runs, because checkDataBaseExists compares the file's stored version against it.
     */
    private static final int DATABASE_VERSION = 44;          //データベースのバージョン

    private final Context mContext;

    // データベースアドレス
    private final File mDatabasePath;

    //----------------------------------------------------------------------------------------------
    // メソッド
    //----------------------------------------------------------------------------------------------
    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;

        // Resolved once, to the same file the helper opens by DB_NAME, so the copy and the helper
        // use one path.
        mDatabasePath = mContext.getDatabasePath(DB_NAME);

    } // DataBaseHelper()

    //----------------------------------------------------------------------------------------------
    // データベース生成
    //----------------------------------------------------------------------------------------------
    public void createEmptyDataBase() throws IOException{

        if(!checkDataBaseExists()){
            // Opening through the helper creates the database directory and file, then the file is
            // closed so the copy can overwrite it.
            this.getReadableDatabase();
            this.close();
            copyDataBaseFromAsset();

            // 生成したファイルを更新可能な形でオープンする
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mDatabasePath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                // The copied file's own version is replaced so the next check passes and the
                // helper sees a matching version, running neither its upgrade nor its downgrade
                // callback.
                db.setVersion(DATABASE_VERSION);
                db.close();
            }

        } // if(!checkDataBaseExists())

    } // createEmptyDataBase()

    //----------------------------------------------------------------------------------------------
    // データベースが存在するか確認
    //----------------------------------------------------------------------------------------------
    private boolean checkDataBaseExists(){
        //----------------------------------------------------------
        // db ファイルが存在しない時は例外が発生する
        //----------------------------------------------------------
        SQLiteDatabase db = null;
        String databasePath = mDatabasePath.getAbsolutePath();

        try{
            // Any open failure, whether the file is missing or unreadable as a database, is caught
            // and leaves db null; that case is treated as absent.
            db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e){}
        // db ファイルが存在しない時は false とする
        if (db == null){
            return false;
        } else {
            // db ファイルが存在する時はバージョンチェック
            int version = db.getVersion();
            // Example: a file stamped 43 against the constant 44 is closed, deleted and reported
            // absent, so it is recopied.
            if (version == DATABASE_VERSION) {
                // db ファイルがあり、バージョンが合う時は true とする
                db.close();
                return true;
            }
            else {
                // db ファイルがあり、バージョンが違う時は削除してから再作成させる
                db.close();
                File f = new File(databasePath);
                // The delete result is ignored; the later copy opens the path with
                // FileOutputStream, which truncates any file still there.
                f.delete();
                return false;
            }
        }

    } // checkDataBaseExists()

    //----------------------------------------------------------------------------------------------
    // データベースコピー
    //----------------------------------------------------------------------------------------------
    private void copyDataBaseFromAsset() throws IOException{

        // Both streams are closed on every path, a failed read or write included.
        try (InputStream mInput = mContext.getAssets().open(DB_NAME_ASSET);
             OutputStream mOutput = new FileOutputStream(mDatabasePath)) {
            // Copies in 1024-byte chunks; read returns -1 at the end of the asset, which stops the
            // loop.
            byte[] buffer = new byte[1024];
            int size;
            while ((size = mInput.read(buffer)) > 0){
                mOutput.write(buffer, 0, size);
            }
            // Flushes before the try-with-resources block closes the output.
            mOutput.flush();
        }

    } // copyDataBaseFromAsset()

    //----------------------------------------------------------------------------------------------
    // オープン
    //----------------------------------------------------------------------------------------------
    public SQLiteDatabase openDataBase() throws SQLException{

        // Returns the helper's cached database; SQLiteOpenHelper gives a writable one when it can.
        return getReadableDatabase();

    } // openDataBase()

    //----------------------------------------------------------------------------------------------
    // アップグレードに対応したデータベースの新規作成
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(SQLiteDatabase db){

        // 何もしない

    } // onCreate()

    //----------------------------------------------------------------------------------------------
    // データベースのアップグレード
    //----------------------------------------------------------------------------------------------
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

        // 何もしない

    } // onUpgrade()

} // class DataBaseHelper

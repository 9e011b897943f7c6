/*
 * Configures the host activity's shared navigation bar each time a fragment resumes, using hook
 * methods that subclasses override. By default there are no buttons and no title, and the bar is
 * visible. On attach the fragment registers itself with a MainActivity host, and on detach it
 * removes itself. It forwards database and alert requests to that activity. It also runs Android
 * runtime permission requests, recording in the activity that a key has been requested so a later
 * permanent denial can be told apart from a first request.
 */
package jp.lanrania.gnssview.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import jp.lanrania.gnssview.android.MainActivity;

//--------------------------------------------------------------------------------------------------
// 自作FragmentのBase
//--------------------------------------------------------------------------------------------------
public class BaseFragment extends Fragment {

    //----------------------------------------------------------------------------------------------
    // ライフサイクル
    //----------------------------------------------------------------------------------------------

    //==========================================================================================
    // 画面表示
    //==========================================================================================

    //------------------------------------------------------------------------------------------
    // 画面再表示
    //------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // Fragment requires super.onResume() to be called; the bar setup below runs after it.
        super.onResume();

        // ナビゲーションバー設定
        NavigationBarView navigationBar = getMainActivity().getNavigationBarView();
        // One local is reused in turn for the left title, the right title and then the plain title
        // text.
        String title = null;

        // 戻るボタン設定
        title = getNavigationBarLeftButtonTitle();
        Drawable leftIcon = getNavigationBarLeftButtonIcon();
        navigationBar.setLeftButtonTitle(title, leftIcon);
        // A button is shown only when its title is non-null, so an icon returned with a null title
        // stays hidden; enabling on every resume undoes any disable left by an earlier screen.
        navigationBar.showLeftButton(title != null);
        navigationBar.enableLeftButton(true);

        // 右ボタン設定
        title = getNavigationBarRightButtonTitle();
        Drawable rightIcon = getNavigationBarRightButtonIcon();
        navigationBar.setRightButtonTitle(title, rightIcon);
        // Same rule as the left button: visibility follows the title alone, and enabled is forced
        // back to true each resume.
        navigationBar.showRightButton(title != null);
        navigationBar.enableRightButton(true);

        // タイトル設定
        View titleView = createTitleView();
        // A custom title view takes priority, and getTitle() is not called when createTitleView()
        // returns a view.
        if (titleView != null) {
            navigationBar.setCustomTitleView(titleView);
        } else {
            title = getTitle();
            navigationBar.setTitleText(title);
        }

        // 表示・非表示
        boolean v = hasNavigationBar();
        // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
        navigationBar.setVisibility((v) ? View.VISIBLE : View.GONE);

    } // onResume()


    //----------------------------------------------------------------------------------------------
    // オーバーライドメソッド
    //----------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // ナビゲーションバー：タイトル
    //---------------------------------------------------------------------------------------------
    public View createTitleView() { return null; }

    /**
     * The default null is passed straight to setTitleText when no custom title view is supplied.
     */
    public String getTitle() { return null; }

    //---------------------------------------------------------------------------------------------
    // ナビゲーションバー：左ボタン設定
    //---------------------------------------------------------------------------------------------
    public String getNavigationBarLeftButtonTitle() { return null; }

    public Drawable getNavigationBarLeftButtonIcon() { return null; }

    //---------------------------------------------------------------------------------------------
    // ナビゲーションバー：右ボタン設定
    //---------------------------------------------------------------------------------------------
    public String getNavigationBarRightButtonTitle() { return null;}

    public Drawable getNavigationBarRightButtonIcon() { return null; }

    //---------------------------------------------------------------------------------------------
    // ナビゲーションバーの有無
    //---------------------------------------------------------------------------------------------
    public boolean hasNavigationBar() { return true;}

    //---------------------------------------------------------------------------------------------
    // 戻るボタンが押された
    //---------------------------------------------------------------------------------------------
    public boolean onBackPressed() {

        // The base class does no back handling of its own and always reports false.
        return  false;
    }

    //---------------------------------------------------------------------------------------------
    // 戻るボタンが押された
    //---------------------------------------------------------------------------------------------
    public void onTapNavigationBarLeftButton() {

        // The default left-button action pops one view via MainActivity; subclasses override this
        // to do something else.
        getMainActivity().popBackView();
    }

    //---------------------------------------------------------------------------------------------
    // 右ボタンが押された
    //---------------------------------------------------------------------------------------------
    public void onTapNavigationBarRightButton(){

    }

    //---------------------------------------------------------------------------------------------
    // 第三者からのメッセージ
    //---------------------------------------------------------------------------------------------
    public void receiveMessage(int msgType) {

    }

    //---------------------------------------------------------------------------------------------
    // 権限操作結果取得
    //---------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    //---------------------------------------------------------------------------------------------
    // メインActivityの取得
    //---------------------------------------------------------------------------------------------
    protected MainActivity getMainActivity() {

        // Unchecked cast, so a host activity of another type throws ClassCastException.
        // getActivity() gives null while the fragment is not attached, which makes every helper
        // below fail in that state.
        return (MainActivity)getActivity();
    }

    //---------------------------------------------------------------------------------------------
    // データベースヘルパーの取得
    //---------------------------------------------------------------------------------------------
    protected DbUtils getDbUtils() {

        // Database access goes through the activity, so it is available only while attached.
        return getMainActivity().getDbUtils();
    }

    //---------------------------------------------------------------------------------------------
    // アラートダイアログ：表示要求
    //---------------------------------------------------------------------------------------------
    protected void showAlertDialog(String title , String detail , boolean isFinish) {

        // Pure delegation; the title, detail and isFinish flag are handed unchanged to
        // MainActivity.
        getMainActivity().showAlertDialog(title, detail, isFinish);
    }

    //==========================================================================================
    // フラグメント登録/解除
    //==========================================================================================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host registers this fragment; any other context is ignored here.
        if(context instanceof MainActivity) {
            ((MainActivity)context).registFragment(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with registFragment in onAttach so the activity's registry drops this fragment
        // when it leaves.
        getMainActivity().removeFragment(this);
    }

    //==========================================================================================
    // 権限設定
    //==========================================================================================
    //----------------------------------------------------------------------------------------------
    // 権限要求
    //----------------------------------------------------------------------------------------------
    public void callRequestPermissions(String key, String detail, int requestId) {

        // Runtime permissions exist only from API 23 (M); on older versions this method does
        // nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 権限なし＆再要求拒否のケース、権限なしダイアログを表示する
            if(checkNotPermitted(key, detail)) {
                // Permanently refused: the caller's detail text is shown as an alert, with
                // isFinish false.
                showAlertDialog(Const.MSG_NOT_PERMITTED_TITLE, detail, false);
            } else {
                // Request first, then store 2 for the key so checkNotPermitted later sees a
                // non-OFF setting. Example: first call with setting 0 gives checkNotPermitted
                // false, so this branch runs and stores 2.
                requestPermissions(new String[]{key}, requestId);
                getMainActivity().setAccessSetting(key, 2);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // 権限拒否判定
    //----------------------------------------------------------------------------------------------
    public boolean checkNotPermitted(String key, String detail) {

        // True only when all three hold: the key has been requested before (setting is not
        // VAL_DATA_OFF), the permission is not granted, and Android no longer offers a rationale.
        // Example: after the user picks "don't ask again", the setting is 2, the permission is
        // denied and the rationale is false, so the result is true. The detail parameter is not
        // read here.
        return (getMainActivity().getAccessSetting(key) != Const.VAL_DATA_OFF) && (ActivityCompat.checkSelfPermission(getMainActivity(), key) != PackageManager.PERMISSION_GRANTED) && !(ActivityCompat.shouldShowRequestPermissionRationale(getMainActivity(), key));
    }
} // class BaseFragment

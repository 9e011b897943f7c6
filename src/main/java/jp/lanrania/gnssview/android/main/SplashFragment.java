/*
 * Builds the splash screen in code: a LinearLayout filling its container, in the main background
 * colour, with the splash image centred in it.
 */
package jp.lanrania.gnssview.android.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nec.android.qzss.gnssview.R;

import jp.lanrania.gnssview.android.common.Const;
import jp.lanrania.gnssview.android.common.Utils;

public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater oInflator, ViewGroup oContainer, Bundle oSavedInstance)
    {
        // The base call's result is discarded; the layout built below is returned instead.
        super.onCreateView(oInflator, oContainer, oSavedInstance);

        FragmentActivity activity = getActivity();
        LinearLayout layout = Utils.createLinearLayout(activity, false);
        layout.setBackgroundColor(Utils.colorFromRGB(Const.COLOR_BK_MAIN));
        ImageView imageview = new ImageView(activity);
        imageview.setImageResource(R.drawable.splash_main);
        layout.addView(imageview, Utils.LLLP_WW());
        layout.setGravity(Gravity.CENTER);
        // Match-parent on both axes makes the background fill the container, and the centre
        // gravity places the image in the middle.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

}

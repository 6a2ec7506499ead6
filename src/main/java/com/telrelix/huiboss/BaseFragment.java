/*
 * Base fragment that gives subclasses a loading dialog, a parameter map and a helper to size a
 * status-bar spacer view. onCreate builds the dialog from the host context, and onViewCreated
 * keeps the root view. fitStatubar can only run after onViewCreated, because it searches that
 * stored view. The height comes from the platform status_bar_height dimension when one exists, or
 * otherwise from a density-based estimate.
 */
package com.telrelix.huiboss;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected ProgressDialog loadDialog;
    /**
     * Root view captured in onViewCreated; null until then, so fitStatubar called earlier throws.
     */
    View mView;

    public Map<String, String> paramMap = new HashMap<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from getContext(), which is the host activity once the fragment is attached.
        loadDialog = new ProgressDialog(getContext());
        loadDialog.setMessage("加载中..");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates to Fragment, which gives no view unless a layout was passed to its
        // constructor, so subclasses override this to inflate their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
    }

    /**
     * Needs a view with id statu_bar in this fragment's layout, whose parent accepts LinearLayout
     * params; it gets full width and a height equal to the status bar in pixels.
     */
    public void fitStatubar() {
        View statu = mView.findViewById(R.id.statu_bar);

        statu.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getContext())));
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // 获得状态栏高度
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        // A resource id of 0 means the platform dimension is missing, so a density-based estimate
        // is used.
        return estimateStatusBarHeight(context);

    }

    /**
     * Rounds up dp times density: 24 dp on API 23+ at density 3.0 gives 72 px, and 25 dp on older
     * APIs at density 1.5 gives 38 px.
     */
    private static int estimateStatusBarHeight(Context context) {
        int _STATUSHEIGHT = 20;
        float _SCALE = context.getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= 23) {
            _STATUSHEIGHT = 24;
        } else {
            _STATUSHEIGHT = 25;
        }
        return (int) Math.ceil(_STATUSHEIGHT * _SCALE);
    }

    @Override
    public void onClick(View v) {

    }

}

/*
 * Fragment that inflates a layout holding a list and a swipe-refresh layout, binds them through
 * the generated binder, and unbinds them when its view is destroyed. Callers can store an
 * attention type with setType and ask for a refresh, either with or without showing UI.
 */
package com.welrora.chat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welrora.chat.R;
import com.welrora.chat.utils.IEnum;

public class AttentionFragment extends Fragment {
    @Bind(R.id.activityList)
    ListView activityList;
    @Bind(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Category chosen by the caller through setType; it starts as null until that call.
     */
    private IEnum.AttentionType mType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attention_activity, null);
        // Binding must follow inflation, because it searches the returned view; activityList and
        // refreshLayout stay null until then.
        ButterKnife.bind(this, view);
        return view;
    }

    public void setType(IEnum.AttentionType type) {
        mType = type;
    }

    public void refresh() {
        refresh(false);
    }

    public void refresh(boolean showUI) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the superclass call clears the bound fields, so the destroyed views are
        // not kept through this fragment.
        ButterKnife.unbind(this);
    }
}

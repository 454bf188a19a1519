/*
 * Shows the service wx value stored under KEY_WX_SERVICE and keeps it current while the dialog is
 * visible. onStart redraws it and registers a preferences listener that redraws on each change of
 * that key. onStop unregisters the listener, so updates arrive only between the two calls.
 */
package com.brarolia.ysfzdp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.utils.ClipboardUtils;
import com.brarolia.ysfzdp.utils.SpUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;

/**
 * 客服联系方式，取自 KEY_WX_SERVICE，显示期间随其更新
 */
public class ServiceDialog extends Dialog {
    private TextView wxTv;
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly; a listener with
     * no other reference could be collected while registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (sp, key) -> {
        if ("KEY_WX_SERVICE".equals(key)) showWx();
    };

    /**
     * @param type 客服类型，0 为微信客服
     */
    public ServiceDialog(Context context, int type) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service);
        wxTv = findViewById(R.id.wx_tv);
        findViewById(R.id.copy_wx_tv).setOnClickListener(v -> {
            // Reads the stored value afresh rather than the text view, which holds the formatted
            // label.
            ClipboardUtils.copy(getContext(), (String) SpUtils.get("KEY_WX_SERVICE", ""));
            ToastUtils.showRes(R.string.copy_success);
        });
        findViewById(R.id.close_tv).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed here since the value may have changed while the dialog was hidden. wxTv is set
        // in onCreate, which runs before the first onStart.
        showWx();
        SpUtils.getSp().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SpUtils.getSp().unregisterOnSharedPreferenceChangeListener(listener);
    }

    private void showWx() {
        wxTv.setText(getContext().getString(R.string.contact_wx, (String) SpUtils.get("KEY_WX_SERVICE", "")));
    }
}

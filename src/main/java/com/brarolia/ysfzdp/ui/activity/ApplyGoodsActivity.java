/*
 * Takes a contact id and a phone number for a merchant application, checks them, and passes them
 * to ApplyGoodsPresenter, whose results come back through the onRequest callbacks matched on
 * presenterTag. A service contact id stored in SpUtils under KEY_WX_SERVICE is shown on screen.
 * Tapping copy puts that id on the clipboard and opens an ActionDialog tagged 26, which is the
 * RxBus code that copyWX subscribes to. copyWX launches the com.tencent.mm launcher activity. The
 * RxBus registration made in initView is removed in onDestroy, so the code-26 subscription lasts
 * only as long as this screen.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.presenter.ApplyGoodsPresenter;
import com.brarolia.ysfzdp.view.dialog.ActionDialog;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ClipboardUtils;
import com.brarolia.ysfzdp.utils.PackageUtils;
import com.brarolia.ysfzdp.utils.ShadowUtils;
import com.brarolia.ysfzdp.utils.SpUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;
import com.brarolia.ysfzdp.rxbus.EventThread;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.rxbus.RxSubscribe;
import com.brarolia.ysfzdp.ui.base.BaseMVPActivity;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;

/**
 * 商家入驻申请
 */
public class ApplyGoodsActivity extends BaseMVPActivity {

    PublicTitle titleBar;
    TextView wxContent;
    TextView wxCopy;
    RelativeLayout wxLayout;
    EditText wxEdit;
    EditText phoneEdit;
    ImageView checkIcon;
    TextView serviceHint;
    TextView submitTv;
    ImageView phoneClear;
    ImageView wxClear;
    /**
     * Kept so that showDialog can skip building a second dialog while this one is still showing.
     */
    private ActionDialog dialog;
    /**
     * Passed to the presenter and compared against in onRequestError and onRequestSuccess, so only
     * this screen's own request can toast an error or close the page.
     */
    String presenterTag = "ApplyGoodsPresenter";
    ApplyGoodsPresenter presenter;
    /**
     * Starts true, so the agreement counts as accepted until the tick icon is tapped; submit
     * refuses while it is false.
     */
    boolean checked = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_goods;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registering here lets the @RxSubscribe method copyWX receive code-26 events; onDestroy
        // undoes it.
        RxBus.getDefault().register(this);
        titleBar = findViewById(R.id.public_title_fl);
        wxContent = findViewById(R.id.wx_content);
        wxCopy = findViewById(R.id.wx_copy);
        wxLayout = findViewById(R.id.wx_rl);
        wxEdit = findViewById(R.id.wx_et);
        phoneEdit = findViewById(R.id.phone_et);
        checkIcon = findViewById(R.id.check_service);
        serviceHint = findViewById(R.id.service_hint);
        submitTv = findViewById(R.id.sub_tv);
        phoneClear = findViewById(R.id.phone_clear);
        wxClear = findViewById(R.id.wx_clear);

        titleBar.setTitleTv("商家入驻申请");
        ShadowUtils.setRoundBg(submitTv, 0.0f, 0, 6, R.color.color_00c785);
        ShadowUtils.setRoundBg(wxCopy, 1.0f, R.color.color_006cff, 23, 0);
        ShadowUtils.setRoundBg(wxLayout, 0.0f, 0, 10, R.color.color_1d2941);
        // Shows the stored service id, or an empty string when none is saved; the copy branch
        // reads the key again instead of reading this text.
        wxContent.setText((String) SpUtils.get("KEY_WX_SERVICE", ""));
        titleBar.setPadding(0, 0, 0, 0);
    }

    @Override
    public void initData() {
        // Must exist before a submit tap, because the submit branch calls presenter.apply without
        // a null check.
        presenter = new ApplyGoodsPresenter(presenterTag, this);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(wxCopy, this);
        ClickUtils.setOnClick(submitTv, this);
        // The tick icon is wired with setOnClickImmediate while every other view uses setOnClick;
        // all of them end in onViewClick.
        ClickUtils.setOnClickImmediate(checkIcon, this);
        ClickUtils.setOnClick(serviceHint, this);
        ClickUtils.setOnClick(phoneClear, this);
        ClickUtils.setOnClick(wxClear, this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field holds text; tapping it calls
                // setText(""), which runs this watcher again and hides the icon.
                if (s.length() > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.GONE);
                }
            }
        });
        wxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    wxClear.setVisibility(View.VISIBLE);
                } else {
                    wxClear.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onViewClick(View view, Object extra) {
        // Every click routes through here and is told apart by view id; ids not listed are
        // ignored.
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.sub_tv) {
            // Checks run in order: WeChat id, then phone present, then phone format, then the
            // agreement tick. Each failure toasts and returns, so only the first problem is
            // reported. Values are trimmed, so whitespace-only input counts as empty, and the
            // trimmed text is what gets sent.
            if (TextUtils.isEmpty(wxEdit.getText().toString().trim())) {
                ToastUtils.show("请输入您的微信号");
                return;
            }
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtils.show("请输入您的手机号码");
                return;
            }
            // isPhone gets the same trimmed text that was just checked for emptiness.
            if (!ClipboardUtils.isPhone(phoneEdit.getText().toString().trim())) {
                ToastUtils.show("手机号码格式不正确");
                return;
            }
            if (!checked) {
                ToastUtils.show("请阅读并同意《商家入驻协议》");
                return;
            }
            presenter.apply(wxEdit.getText().toString().trim(), phoneEdit.getText().toString().trim());
        } else if (id == R.id.check_service) {
            // Picks the image from the old state and then flips the flag: when checked was true,
            // the normal image is shown and checked becomes false.
            if (checked) {
                checkIcon.setImageResource(R.mipmap.check_normal);
            } else {
                checkIcon.setImageResource(R.mipmap.check_pressed);
            }
            checked = !checked;
        } else if (id == R.id.phone_clear) {
            phoneEdit.setText("");
        } else if (id == R.id.wx_clear) {
            wxEdit.setText("");
        } else if (id == R.id.service_hint) {
            Intent intent = new Intent(this, WebViewActivity2.class);
            intent.putExtra("type", WebViewActivity2.TYPE_APPLY_AGREEMENT);
            startActivity(intent);
        } else if (id == R.id.wx_copy) {
            // Tag 26 is the bus code copyWX listens on; "2" is attached to the dialog through
            // setData. The copy on the next line runs even if showDialog returned early because a
            // dialog was already open.
            showDialog(26, getString(R.string.open_wx_hint)
                    , getString(R.string.dialog_cancel), getString(R.string.dialog_open_wx)
                    , "2");
            ClipboardUtils.copy(this, (String) SpUtils.get("KEY_WX_SERVICE", ""));
        }
    }

    /**
     * Runs on the main thread. If PackageUtils reports the package installed, it starts that
     * package's LauncherUI component explicitly in a new task; otherwise it shows the install hint
     * toast.
     */
    @RxSubscribe(code = 26, observeOnThread = EventThread.MAIN)
    public void copyWX(String tag) {
        if (PackageUtils.isWxInstalled(this)) {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } else {
            ToastUtils.showRes(R.string.install_wx_hint);
        }
    }

    @Override
    public void onRequestStart(String tag) {
        // The loading indicator is shown for every request; onRequestEnd hides it whatever the
        // tag.
        showLoading(R.string.loading_hint, true);
    }

    @Override
    public void onRequestError(String tag, String code, String errorMsg) {
        // Errors from any other tag are dropped silently, though the loading indicator is still
        // hidden by onRequestEnd.
        if (TextUtils.equals(presenterTag, tag)) {
            ToastUtils.show(errorMsg);
        }
    }

    @Override
    public void onRequestEnd(String tag) {
        hideLoading();
    }

    @Override
    public void onRequestSuccess(String tag, Object result) {
        // On success the screen closes right after the toast, so nothing more is shown here.
        if (TextUtils.equals(presenterTag, tag)) {
            ToastUtils.show("申请成功");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Returns early while an earlier dialog is still showing. Otherwise it builds a new
     * ActionDialog with the given bus tag and button texts, attaches extra, and shows it with
     * style 0.
     */
    public void showDialog(int tag, String conent, String left, String right, Object extra) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ActionDialog(this, tag, conent, left, right, true);
        dialog.setData(extra);
        dialog.setStyle(0);
        dialog.show();
    }
}

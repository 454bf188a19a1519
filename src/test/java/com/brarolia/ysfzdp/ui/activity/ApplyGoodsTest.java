/*
 * Tests the merchant application screen reached from the mine tab. Valid input is trimmed, sent to
 * the stub and closes the screen, and each invalid field gets its own toast in a fixed order. The
 * copy dialog either asks for an app install or starts an installed package's launcher activity.
 * The tick, the clear button and the agreement link are also checked.
 */
package com.brarolia.ysfzdp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.ysfzdp.AppTestCase;
import com.brarolia.ysfzdp.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The merchant application, opened from the mine tab. */
public class ApplyGoodsTest extends AppTestCase {
    ApplyGoodsActivity apply;

    private void openApply() {
        MainActivity main = login("shop1", "123456");
        click(main.findViewById(R.id.tab_mine));
        click(main.findViewById(R.id.mine_ruzhu));
        // The screen shows the service wx stored under KEY_WX_SERVICE, so the test waits until
        // that value has loaded before opening it.
        waitFor(() -> !"".equals(com.brarolia.ysfzdp.utils.SpUtils.get("KEY_WX_SERVICE", "")));
        apply = next(main);
    }

    private void submit(String wx, String phone) {
        type(apply, R.id.wx_et, wx);
        type(apply, R.id.phone_et, phone);
        // click waits out the double-tap guard, so repeated submits in one test all register.
        click(apply.findViewById(R.id.sub_tv));
    }

    @Test
    public void goodInputIsSentAndClosesTheScreen() {
        openApply();
        assertEquals("kefu_wx001", ((TextView) apply.findViewById(R.id.wx_content)).getText().toString());
        type(apply, R.id.wx_et, " my_wx ");
        type(apply, R.id.phone_et, "13912345678");
        // A plain performClick with no looper step, so the dialog shown while the request runs can
        // be checked before it closes.
        apply.findViewById(R.id.sub_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(apply::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // The spaces around the wx input are removed before sending.
        assertEquals("my_wx", backend.applications().get(0).get("wx"));
        assertEquals("13912345678", backend.applications().get(0).get("phone"));
    }

    @Test
    public void eachMissingOrBadFieldHasItsToast() {
        openApply();
        // Checks run in the order wx, empty phone (a single space counts as empty), phone format,
        // then the agreement tick. The tick starts set, and one click clears it.
        submit("", "13912345678");
        assertEquals("请输入您的微信号", ShadowToast.getTextOfLatestToast());
        submit("my_wx", " ");
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        submit("my_wx", "12912345678");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.check_service).performClick();
        submit("my_wx", "13912345678");
        assertEquals("请阅读并同意《商家入驻协议》", ShadowToast.getTextOfLatestToast());
        idle();
        // idle runs any pending work, so a request that slipped through would reach the stub
        // before the check.
        assertTrue(backend.applications().isEmpty());
    }

    @Test
    public void copyThenConfirmOpensWeChatOnlyWhenInstalled() {
        openApply();
        click(apply.findViewById(R.id.wx_copy));
        // The right button of the dialog opened by wx_copy is the confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_tv).performClick();
        assertEquals(apply.getString(R.string.install_wx_hint), ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once the package is known to the package manager, the same confirm starts its launcher
        // activity instead of showing the toast.
        shadowOf(apply.getPackageManager()).installPackage(weChat);
        click(apply.findViewById(R.id.wx_copy));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_tv).performClick();
        Intent started = shadowOf(apply).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", started.getComponent().getClassName());
    }

    @Test
    public void tickClearButtonsAndAgreementPage() {
        openApply();
        ImageView tick = apply.findViewById(R.id.check_service);
        tick.performClick();
        // The tick starts pressed, and each click swaps the drawable.
        assertEquals(R.mipmap.check_normal, shadowOf(tick.getDrawable()).getCreatedFromResId());
        tick.performClick();
        assertEquals(R.mipmap.check_pressed, shadowOf(tick.getDrawable()).getCreatedFromResId());

        type(apply, R.id.phone_et, "139");
        View clear = apply.findViewById(R.id.phone_clear);
        // The clear button shows only while the field has text and hides again once the field is
        // cleared.
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(clear);
        assertEquals("", ((TextView) apply.findViewById(R.id.phone_et)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        click(apply.findViewById(R.id.service_hint));
        WebViewActivity2 page = next(apply);
        // The agreement opens WebViewActivity2 with type 4, and its page is loaded as data rather
        // than from a URL.
        assertEquals(4, page.getIntent().getIntExtra("type", 0));
        WebView web = page.findViewById(R.id.web_wv);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("商家入驻协议"));
    }
}

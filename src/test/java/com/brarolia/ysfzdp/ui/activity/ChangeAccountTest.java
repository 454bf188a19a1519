/*
 * Drives the account-switching screen end to end with Robolectric. openAccounts logs in as shop1,
 * adds shop2 through the add-account row, and restarts the main screen from the intent the login
 * screen started. It then reopens the account list, so row 0 holds user 10001 and row 1 holds the
 * current account, 10002. Each test acts on those rows through row and confirm, then checks the
 * stored login keys, the application's user info, the backend's recorded calls and which screen
 * opens next.
 */
package com.brarolia.ysfzdp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.BackendStub;
import com.brarolia.ysfzdp.AppTestCase;
import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.db.dao.UserInfoDao;
import com.brarolia.ysfzdp.utils.SpUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switching between stored accounts from the settings screen. */
public class ChangeAccountTest extends AppTestCase {
    /**
     * Account list reached by openAccounts; row and confirm read it, so openAccounts must run
     * before either is used.
     */
    ChangeAccountActivity accounts;
    /**
     * The live main screen, reassigned when the captured home intent is started again, so later
     * checks such as isFinishing hit the instance that is really running.
     */
    MainActivity main;

    /** Logs in as shop1, adds shop2 through "add account", and opens the account list as shop2. */
    private void openAccounts() {
        main = login("shop1", "123456");
        SettingActivity setting = openSettings(main);
        click(setting.findViewById(R.id.change_account_tv));
        ChangeAccountActivity first = next(setting);
        click(first.findViewById(R.id.add_account_rl));
        Activity login = next(first);
        type(login, R.id.account_et, "shop2");
        type(login, R.id.password_et, "123456");
        click(login.findViewById(R.id.login_tv));
        // The login screen must be finishing before its started intent is read, or the intent to
        // the main screen may not be recorded yet.
        waitFor(login::isFinishing);
        // the main screen is singleTask: starting it clears the screens above it
        Intent home = shadowOf(login).getNextStartedActivity();
        // Tear down the screens still running before starting the captured intent, so the settings
        // screen and account list are opened from the new main instance with shop2 current.
        destroyAll();
        setting = openSettings(main = start(home));
        click(setting.findViewById(R.id.change_account_tv));
        accounts = next(setting);
    }

    /**
     * Reads the row by child index, which matches the adapter position only while every row is
     * laid out; with the two accounts used here both rows are on screen.
     */
    private View row(int position) {
        RecyclerView list = accounts.findViewById(R.id.account_rv);
        return list.getChildAt(position);
    }

    private void confirm() {
        // The title bar's right action submits the picked row.
        click(accounts.findViewById(R.id.public_title_right));
    }

    @Test
    public void pickingAnotherAccountLogsInAsIt() {
        openAccounts();
        // Only the current account, row 1, shows its login marker; row 0 (10001) hides it.
        assertEquals(View.GONE, row(0).findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.login_tv).getVisibility());
        // Row 0 is picked here; the switch itself happens on confirm.
        click(row(0));
        // a delete that is cancelled leaves the picked account in force
        click(row(1).findViewById(R.id.clear_account_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_tv).performClick();
        confirm();
        waitFor(accounts::isFinishing);
        assertEquals(MainActivity.class.getName(), next(accounts).getClass().getName());
        // A successful switch writes 10001 to the stored login key and to the application's user
        // info, and the login request to the backend carries that user id.
        assertEquals("10001", SpUtils.get("KEY_LOGIN_USERID", "0"));
        assertEquals("10001", AMTApplication.getUserInfo().getUserId());
        assertTrue(backend.calls().stream().anyMatch(c -> c.startsWith("/api/login") && c.contains("user_id=10001")));
    }

    @Test
    public void noPickOrTheCurrentAccountIsRefused() {
        openAccounts();
        confirm();
        // Confirming with no row picked only shows this toast and leaves the screen open.
        assertEquals("请选择您要登录的账号", ShadowToast.getTextOfLatestToast());
        click(row(1));
        confirm();
        // Picking the current account, row 1, is refused with a different toast.
        assertEquals("当前账号已登录,请选择其他账号进行登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedLoginLogsOut() throws Exception {
        openAccounts();
        // The running backend is replaced with a newly started stub and the stored base URL is
        // pointed at it, so the switch login for row 0 goes to that server and is rejected.
        backend.stop();
        backend = BackendStub.start(0);
        SpUtils.put("KEY_BASE_URL", backend.baseUrl());
        click(row(0));
        confirm();
        waitFor(accounts::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(accounts).getClass().getName());
        // A rejected switch clears the login flag and the user info and opens the login screen
        // instead of the main one.
        assertEquals(false, SpUtils.get("KEY_IS_LOGIN", true));
        assertEquals(null, AMTApplication.getUserInfo());
    }

    @Test
    public void deletingRemovesTheRowAndTheCurrentOneLogsOut() {
        openAccounts();
        click(row(0).findViewById(R.id.clear_account_tv));
        // The right dialog button confirms the delete; idle lets the list rebuild before the
        // adapter count and the stored users are read.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_tv).performClick();
        idle();
        assertEquals(1, ((RecyclerView) accounts.findViewById(R.id.account_rv)).getAdapter().getItemCount());
        assertEquals("10002", UserInfoDao.getInstance().query().get(0).getUserId());

        // Deleting the last remaining row, which is the current account, finishes both this screen
        // and main, opens login, resets the stored user id and token, and empties the user table.
        click(row(0).findViewById(R.id.clear_account_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_tv).performClick();
        assertTrue(accounts.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(accounts).getClass().getName());
        assertEquals("0", SpUtils.get("KEY_LOGIN_USERID", ""));
        assertEquals("", SpUtils.get("KEY_TOKEN", "x"));
        assertTrue(UserInfoDao.getInstance().query().isEmpty());
    }
}

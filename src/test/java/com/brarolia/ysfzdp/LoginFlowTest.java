/*
 * Without a stored login, the launcher hands off to the login screen. A wrong password keeps that
 * screen open with an error toast, and a right one leads to a main screen with three pages and
 * stores the user in memory, preferences and the database. A second test checks that starting the
 * Application restores a stored login.
 */
package com.brarolia.ysfzdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.db.dao.UserInfoDao;
import com.brarolia.ysfzdp.ui.activity.LoginActivity;
import com.brarolia.ysfzdp.ui.activity.MainActivity;
import com.brarolia.ysfzdp.utils.SpUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher leads to login; after login the three tabs show and the user is stored. */
public class LoginFlowTest extends AppTestCase {

    @Test
    public void launcherLeadsToLoginThenTabs() {
        Activity main = launch();
        // With no stored login, the launcher screen finishes at once after starting login.
        assertTrue(main.isFinishing());
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);

        type(login, R.id.account_et, "shop1");
        type(login, R.id.password_et, "wrong");
        click(login.findViewById(R.id.login_tv));
        // The answer comes from another thread, so the test polls for the toast.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.password_et, "123456");
        click(login.findViewById(R.id.login_tv));
        waitFor(login::isFinishing);
        MainActivity home = next(login);
        ViewPager pager = home.findViewById(R.id.main_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("10001", AMTApplication.getUserInfo().getUserId());
        assertEquals(true, SpUtils.get("KEY_IS_LOGIN", false));
        assertEquals("10001", SpUtils.get("KEY_LOGIN_USERID", "0"));
        assertEquals(AMTApplication.getUserInfo().getToken(), SpUtils.get("KEY_TOKEN", ""));
        assertEquals("10001", UserInfoDao.getInstance().query().get(0).getUserId());
    }

    @Test
    public void storedLoginIsRestoredAtStart() {
        login("shop2", "123456");
        // Clearing the in-memory user and rerunning Application.onCreate leaves only stored state
        // to restore from.
        AMTApplication.setUserInfo(null);
        RuntimeEnvironment.getApplication().onCreate();
        Activity main = launch();
        // This time the launcher stays open, since a login was restored.
        assertFalse(main.isFinishing());
        assertEquals("10002", AMTApplication.getUserInfo().getUserId());
    }
}

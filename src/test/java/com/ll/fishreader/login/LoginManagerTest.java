/*
 * Checks how LoginManager keeps the signed-in user across app starts. Each case stores a value and
 * then calls AccountTestSupport.restart, which drops the singleton so that the next instance loads
 * from storage. One test covers how the stored local_login_type maps to a LoginUserBean subclass.
 * The other shows that unreadable stored values leave the manager signed out with the account not
 * enabled.
 */
package com.ll.fishreader.login;

import com.google.gson.Gson;
import com.ll.fishreader.login.model.bean.LoginUserBean;
import com.ll.fishreader.login.model.bean.QqLoginUser;
import com.ll.fishreader.login.model.bean.SessionUser;
import com.ll.fishreader.login.model.bean.WechatLoginUser;
import com.ll.fishreader.model.bean.UserDetail;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ll.fishreader.login.AccountTestSupport.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        // Resetting the singleton makes each test start from what storage holds and not from an
        // instance left by an earlier test.
        restart();
    }

    /**
     * The JSON is parsed as the base bean, stored, and reloaded after a restart, so the class of
     * the result shows what the stored type maps to.
     */
    private LoginUserBean storeAndRestart(String json) throws Exception {
        LoginManager.getInstance().setUserInfo(gson.fromJson(json, LoginUserBean.class));
        return restart().getUserInfo();
    }

    @Test
    public void eachStoredLoginTypeComesBackAsItsKind() throws Exception {
        assertSame(SessionUser.class, storeAndRestart("{\"uid\":\"1\",\"local_login_type\":0}").getClass());
        assertSame(WechatLoginUser.class, storeAndRestart("{\"uid\":\"2\",\"local_login_type\":1}").getClass());
        // The QQ user is parsed as QqLoginUser directly, so its openid is stored and can be
        // checked after the reload.
        LoginManager.getInstance().setUserInfo(gson.fromJson("{\"uid\":\"3\",\"openid\":\"o3\",\"local_login_type\":2}", QqLoginUser.class));
        QqLoginUser qq = (QqLoginUser) restart().getUserInfo();
        assertEquals("o3", qq.getOpenId());
        // Type 7, which is none of 0, 1 or 2, comes back as a plain LoginUserBean.
        assertSame(LoginUserBean.class, storeAndRestart("{\"uid\":\"4\",\"local_login_type\":7}").getClass());
        // After setUserInfo(null) and a restart, the uid is still "4", so a null is expected to
        // leave the stored user in place.
        LoginManager.getInstance().setUserInfo(null);
        assertEquals("4", restart().getUserInfo().getUid());
    }

    @Test
    public void aCorruptStoredValueMeansSignedOut() throws Exception {
        LoginManager.getInstance().setUserInfo(gson.fromJson("{\"uid\":\"1\"}", SessionUser.class));
        LoginManager.getInstance().setUserDetail(gson.fromJson("{\"status\":1}", UserDetail.class));
        // With a valid detail of status 1 the account counts as enabled, so the false result later
        // comes only from the corrupted values.
        assertTrue(restart().isAccountEnabled());

        // Invalid text is written straight to both preference keys, bypassing LoginManager, to act
        // as corrupted storage.
        SharedPrefs.getInstance().putString("user_login_pref", "current_user_info", "not base64 %%");
        SharedPrefs.getInstance().putString("user_login_pref", "current_user_detail_info", "e30K{");
        LoginManager manager = restart();

        assertFalse(manager.isLoggedIn());
        assertNull(manager.getUserInfo());
        assertFalse(manager.isAccountEnabled());
    }
}

/*
 * Checks AccountManager's calls against a local StubServer. Before each test the server is started
 * and a user signs in by SMS code through AccountTestSupport, and the server is stopped after each
 * test. One test runs a chain of profile changes through the Rx calls, each made synchronous with
 * blockingGet, and then reads the profile back to see every change. The other test checks that
 * server refusals come out as exceptions thrown by blockingGet.
 */
package com.ll.fishreader.login;

import com.ll.fishreader.login.model.api.AccountManager;
import com.ll.fishreader.login.model.bean.AccountProfile;
import com.ll.fishreader.network.main.exception.NetApiException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    /**
     * MOBILE is the number signed in before each test, and NEW_MOBILE is the number the profile is
     * moved to.
     */
    private static final String MOBILE = "13800000002";
    private static final String NEW_MOBILE = "13900000003";
    private final StubServer server = new StubServer();
    private final AccountManager account = AccountManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // The server has to be running before signIn, because the sign-in sends its SMS request to
        // it.
        AccountTestSupport.start(server);
        AccountTestSupport.signIn(server, MOBILE);
    }

    @After
    public void tearDown() throws Exception {
        AccountTestSupport.stop(server);
    }

    @Test
    public void accountCallsReachTheServerAndChangeTheProfile() {
        // This profile, read before any change, is the baseline: the signed-in number and an
        // unbound WeChat.
        AccountProfile before = account.getPersonalInfo().blockingGet();
        assertEquals(MOBILE, before.getMobile());
        assertEquals(AccountProfile.WechatBinding.STATE_UNBOUND, before.getWechat().getState());

        account.addWechat("wx-code").blockingGet();
        account.addQq("qq-openid", "qq-token").blockingGet();
        account.updateUserInfo(2, "1990-01-01", 3).blockingGet();
        // sendSmsCode must come first, because the code handed to updateMobile is read from the
        // server's record of the last code it sent to NEW_MOBILE.
        account.sendSmsCode(NEW_MOBILE).blockingGet();
        account.updateMobile(NEW_MOBILE, server.users().lastCode(NEW_MOBILE)).blockingGet();

        AccountProfile after = account.getPersonalInfo().blockingGet();
        assertEquals(NEW_MOBILE, after.getMobile());
        assertEquals(AccountProfile.WechatBinding.STATE_BOUND, after.getWechat().getState());
        assertEquals(AccountProfile.QqBinding.STATE_BOUND, after.getQq().getState());
        assertEquals("2", after.getSex());
        assertEquals("1990-01-01", after.getBirthday());
        assertEquals("3", after.getOccupation());
        // The occupation map is checked apart from the update: key "1" is expected to map to "学生".
        assertEquals("学生", account.getOccupationMap().blockingGet().get("1"));
    }

    @Test
    public void refusalsArriveAsErrors() {
        try {
            // "0" is expected to be refused with code 1002, and the test reads the NetApiException
            // as the cause of the RuntimeException that blockingGet throws.
            account.updateMobile(NEW_MOBILE, "0").blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertEquals(1002, ((NetApiException) e.getCause()).getCode());
        }
        try {
            // With all arguments null, the expected text "参数为空" is read from the thrown exception
            // itself, not from its cause.
            account.updateUserInfo(null, null, null).blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertEquals("参数为空", e.getMessage());
        }
    }
}

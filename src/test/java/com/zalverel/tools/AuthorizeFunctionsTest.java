package com.zalverel.tools;

import android.os.Looper;

import com.google.gson.Gson;
import com.zalverel.TestSite;
import com.zalverel.object.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeFunctionsTest {
    @Before
    public void setUp() throws Exception {
        TestSite.cache(TestSite.config());
    }

    private static boolean cached() {
        return DatabaseFunctions.getPost(5) != null;
    }

    private static void cachePost() {
        DatabaseFunctions.savePost(new Gson().fromJson("{\"id\":5,\"url\":\"u\",\"content\":\"c\"}", Post.class));
    }

    @Test
    public void cachedPostsAreClearedOnlyWhenAccessFlips() {
        cachePost();
        AuthorizeFunctions.setAuthorizationHeader("token-1");
        assertFalse(cached());
        cachePost();
        AuthorizeFunctions.setAuthorizationHeader("token-2");
        assertTrue(cached());
        AuthorizeFunctions.authorizationLogout();
        assertFalse(AuthorizeFunctions.isAuthorized());
        assertFalse(cached());

        cachePost();
        AuthorizeFunctions.setPurchaseId("bought.sku");
        AuthorizeFunctions.setSubscriptionStatus(true);
        assertFalse(cached());
        assertEquals("bought.sku", AuthorizeFunctions.getPurchaseId());
        cachePost();
        AuthorizeFunctions.setSubscriptionStatus(true);
        assertTrue(cached());
        AuthorizeFunctions.setSubscriptionStatus(false);
        assertFalse(cached());
        assertEquals("montparnasse.monthly", AuthorizeFunctions.getPurchaseId());
    }

    @Test
    public void httpHeadersFollowTheStoredState() {
        Map<String, String> headers = AuthorizeFunctions.getHttpHeaders();
        assertEquals("Android", headers.get("x-ml-platform"));
        assertEquals("false", headers.get("x-ml-is-user-subscribed"));
        assertEquals(2, headers.size());

        AuthorizeFunctions.setSubscriptionStatus(true);
        AuthorizeFunctions.setAuthorizationHeader("token-1");
        AuthorizeFunctions.setCommentsHeaders("commenter");
        headers = AuthorizeFunctions.getHttpHeaders();
        assertEquals("true", headers.get("x-ml-is-user-subscribed"));
        assertEquals("montparnasse.monthly", headers.get("x-ml-subscription-id"));
        assertEquals("token-1", headers.get("x-ml-validation"));
        assertEquals("commenter", headers.get("x-ml-commenter"));

        AuthorizeFunctions.setTokenExpireTime(-1000);
        assertTrue(AuthorizeFunctions.isTokenExpired());
        AuthorizeFunctions.setTokenExpireTime(3600000);
        assertFalse(AuthorizeFunctions.isTokenExpired());
    }

    @Test
    public void refreshTokenGetsAFreshTokenFromTheService() throws Exception {
        String page = CommonFunctions.readStream(new URL(TestSite.root() + "/piano/login").openStream());
        final String token = page.replaceAll("(?s).*token=([^\"]+)\".*", "$1");
        AuthorizeFunctions.updateOAuthState(token);
        await(new Check() {
            public boolean done() {
                return token.equals(AuthorizeFunctions.getAuthorizationHeader());
            }
        });
        final String[] answer = new String[2];
        PianoClient.RefreshTokenCallback callback = new PianoClient.RefreshTokenCallback() {
            public void onFailure(OAuthException e) {
                answer[1] = e.getMessage();
            }

            public void onSuccess(String accessToken, String refreshToken, Integer expiresIn) {
                answer[0] = accessToken;
            }
        };
        AuthorizeFunctions.refreshToken(callback);
        await(new Check() {
            public boolean done() {
                return answer[0] != null;
            }
        });
        assertNotEquals(token, answer[0]);
        // The refresh token is used up.
        AuthorizeFunctions.refreshToken(callback);
        await(new Check() {
            public boolean done() {
                return answer[1] != null;
            }
        });
        assertEquals("invalid_grant", answer[1]);
    }

    interface Check {
        boolean done();
    }

    static void await(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.done(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.done());
    }
}

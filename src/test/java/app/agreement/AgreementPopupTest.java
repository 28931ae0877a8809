/*
 * Covers the first-launch consent popup of MainActivity under Robolectric: each test launches the
 * activity, idles the main looper so the posted popup appears, then reaches that popup through the
 * application shadow's latest popup window. The find and link helpers read from that latest popup,
 * so they only work after launch. Preferences are wiped before every test so "needShow" falls back
 * to true and the popup shows again.
 */
package app.agreement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.vpapps.hdwallpaper.MainActivity;
import com.vpapps.hdwallpaper.UserAgreementActivity;
import com.wxtcjc.hdwallpaper.R;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AgreementPopupTest {
    /**
     * Start offsets of the two six-character link spans: the first covers 76 to 82, then one
     * character, then the second covers 83 to 89, which together fill the thirteen characters
     * checked at 76 to 89.
     */
    private static final int[] LINK_STARTS = {76, 83};

    @Before
    public void forgetPreferences() throws Exception {
        // utilcode keeps the previous test's application, and SPUtils its preferences, in statics.
        Utils.init(RuntimeEnvironment.getApplication());
        // The SPUtils cache is a private static map, so reflection is needed; clearing it drops
        // the previous test's instances.
        Field map = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    private static Activity launch() {
        // setup runs create, start and resume, but the popup is only posted from onCreate, so
        // idling the looper runs that posted Runnable before returning.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static PopupWindow popup() {
        // Latest popup is tracked per application, so after a launch that shows nothing it still
        // returns the earlier popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View find(int id) {
        return popup().getContentView().findViewById(id);
    }

    private static ClickableSpan link(int start) {
        // Asking for spans over [start, start + 1) picks the link covering that first character;
        // indexing [0] throws if there is none.
        return ((Spanned) ((TextView) find(R.id.content)).getText()).getSpans(start, start + 1, ClickableSpan.class)[0];
    }

    @Test
    public void firstLaunchShowsConsentPopupUntilAgreed() {
        Activity activity = launch();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWidth());
        // The activity window is dimmed to 0.5 while the popup shows; agreeing restores it to 1.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        Spanned text = (Spanned) ((TextView) find(R.id.content)).getText();
        assertEquals("《用户协议》和《隐私政策》", text.subSequence(76, 89).toString());
        for (int start : LINK_STARTS) {
            ClickableSpan link = link(start);
            assertEquals(start, text.getSpanStart(link));
            assertEquals(start + 6, text.getSpanEnd(link));
            assertEquals(0xFFFFAB27, text.getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());
            TextPaint paint = new TextPaint();
            link.updateDrawState(paint);
            // The links override the draw state, so ClickableSpan's default underline is gone.
            assertFalse(paint.isUnderlineText());
        }
        assertTrue(((TextView) find(R.id.cancel)).getText().length() > 0);
        assertTrue(((TextView) find(R.id.sure)).getText().length() > 0);
        find(R.id.sure).performClick();
        // After agreeing, "needShow" is false, so this launch shows no popup and the latest popup
        // stays the same object.
        launch();
        assertSame(popup, popup());
    }

    @Test
    public void agreeStoresConsentStartsAdSdkAndClosesPopup() {
        Activity activity = launch();
        PopupWindow popup = popup();
        find(R.id.sure).performClick();
        assertFalse(SPUtils.getInstance().getBoolean("needShow", true));
        assertTrue(SPUtils.getInstance().getBoolean("agree", false));
        // This log line appears only through the ad SDK init success callback.
        assertTrue(ShadowLog.getLogsForTag("AAAA").stream().anyMatch(log -> log.msg.equals("init成功")));
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    @SuppressWarnings("removal")
    public void declineExitsWithoutWritingPreferences() {
        launch();
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test JVM survives; allowing every
        // other permission keeps the restore at 191 working.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {}

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            find(R.id.cancel).performClick();
            fail();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // An empty preference map shows declining wrote neither "needShow" nor "agree".
        assertTrue(SPUtils.getInstance().getAll().isEmpty());
    }

    @Test
    public void eachLinkOpensItsDocument() {
        Activity activity = launch();
        String[] pages = {"yhxy", "yinsi"};
        for (int i = 0; i < 2; i++) {
            link(LINK_STARTS[i]).onClick(null);
            // Each call removes the intent from the started-activity queue, so every pass sees
            // only its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            String url = "http://www.app-site.example/protocol/" + pages[i] + ".html";
            assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(url, intent.getStringExtra("url"));
            Activity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
            ViewGroup root = page.findViewById(android.R.id.content);
            // The WebView is the content root's only child, and it loaded the address carried in
            // the intent's "url" extra.
            assertEquals(url, shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
        }
    }
}

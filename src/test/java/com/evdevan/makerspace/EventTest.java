/*
 * Robolectric tests that walk through the event screens with a user signed in by Starts.signIn.
 * Each test builds the next activity from the Intent the previous one started, and polls with
 * Starts.await because lists and answers arrive asynchronously. The first test lists the events in
 * a SignupActivity tab, opens one in SignupDetailActivity, launches a map route and passes a
 * SignupBean on. The second carries that bean into StartSignupActivity and feeds it a generated
 * face picture through FaceDetectExpActivity. The third reads RecommendActivity's invite line,
 * copies it and opens the share list.
 */
package com.evdevan.makerspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevan.makerspace.activity.RecommendActivity;
import com.evdevan.makerspace.activity.SignupActivity;
import com.evdevan.makerspace.activity.SignupDetailActivity;
import com.evdevan.makerspace.activity.StartSignupActivity;
import com.evdevan.makerspace.activity.shop.FaceDetectExpActivity;
import com.evdevan.makerspace.vo.SignupBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import shopserver.Store;

/** Events with their sign-up and check-in, and recommending the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventTest {

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void choose(int item) {
        // Reads the most recently created dialog as a support AlertDialog, so it must follow the
        // click that shows one. Position and id are both passed as item, so a listener reading
        // either sees the same index.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items, item, item);
    }

    /** The event list of the tab (2 all, 1 mine), once loaded. */
    private static RecyclerView events(SignupActivity signup, String type) {
        // Runs pending main-looper tasks so the tab fragments are attached and have views before
        // they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : signup.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart only by the string under "agrs1" in their arguments, so each
            // fragment is expected to carry arguments.
            if (type.equals(fragment.getArguments().getString("agrs1"))) {
                return fragment.getView().findViewById(R.id.swipe_target);
            }
        }
        // No tab carries that type, so the test fails with the type as its message.
        throw new AssertionError(type);
    }

    @Test
    public void browseEventsOpenOneNavigateToItsVenueAndGoSignUp() {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13900048001");
        // Set before the screens open, so the SignupBean built later carries this name as
        // joinname.
        user.nickname = "小林";
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        RecyclerView all = events(signup, "2");
        // Waits until the title views are bound, not only counted, because the next lines read
        // them.
        Starts.await("the events", () -> all.getAdapter().getItemCount() == 2
                && ScanTest.rows(all).get(0).findViewById(R.id.tv_title) != null, 10000);
        List<View> rows = ScanTest.rows(all);
        assertEquals("创客开放日", ((TextView) rows.get(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0/50人已报名", ((TextView) rows.get(0).findViewById(R.id.tv_allsignup)).getText().toString());

        // The second row is the event with id "2", as the bean check at the end confirms.
        rows.get(1).performClick();
        Intent next = Starts.awaitNextActivity(signup, 10000);
        SignupDetailActivity detail = Robolectric.buildActivity(SignupDetailActivity.class, next).setup().get();
        assertEquals("硬件创业沙龙", text(detail, R.id.tv_name));
        assertEquals("南山区科技园路1号三楼", text(detail, R.id.tv_address));

        detail.findViewById(R.id.tv_address).performClick();
        // With no map app installed, the first navigation choice only shows a toast.
        choose(0);
        assertEquals("百度地图未安装", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registering a package under that name makes the second choice available, so it starts a
        // route Intent addressed to it. The destination coordinates and name are carried in the
        // data URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        detail.findViewById(R.id.tv_address).performClick();
        choose(1);
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().contains("dlat=22.5404&dlon=113.9436&dname=创客空间·路演厅"));

        detail.findViewById(R.id.tv_signup).performClick();
        SignupBean bean = (SignupBean) shadowOf(detail).getNextStartedActivity().getSerializableExtra("signupBean");
        assertEquals("2", bean.getId());
        assertEquals("小林", bean.getJoinname());
    }

    @Test
    public void checkInWithMyFaceIsRefusedByTheFaceServiceWithItsPlaceholderKeys() throws Exception {
        Store.User user = Starts.signIn(RuntimeEnvironment.getApplication(), "13900049001");
        user.nickname = "小周";
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        RecyclerView all = events(signup, "2");
        Starts.await("the events", () -> ScanTest.rows(all).get(0).findViewById(R.id.tv_title) != null, 10000);
        // Opens the first event this time, whose date is then shown on the check-in screen.
        ScanTest.rows(all).get(0).performClick();
        SignupDetailActivity detail = Robolectric.buildActivity(SignupDetailActivity.class,
                Starts.awaitNextActivity(signup, 10000)).setup().get();
        detail.findViewById(R.id.tv_signup).performClick();
        StartSignupActivity checkIn = Robolectric.buildActivity(StartSignupActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The check-in screen fills in the nickname and the event's date from the bean it was
        // started with.
        assertEquals("小周", text(checkIn, R.id.et_uname));
        assertEquals("2027-03-20", text(checkIn, R.id.tv_signup_time));

        // Validation runs in order: the company name is checked before the face picture, and each
        // failed check only shows its toast.
        checkIn.findViewById(R.id.tv_signup).performClick();
        assertEquals("企业名不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) checkIn.findViewById(R.id.et_companyname)).setText("小周工作室");
        checkIn.findViewById(R.id.tv_signup).performClick();
        assertEquals("头像不能为空！", ShadowToast.getTextOfLatestToast());

        File face = File.createTempFile("face", ".png");
        face.deleteOnExit();
        // A 60×80 bitmap of a single opaque colour is written out as a PNG to serve as the face.
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffc68642);
        try (FileOutputStream out = new FileOutputStream(face)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set only around the camera step and cleared in finally, so no later test sees the path
        // even if this block throws.
        System.setProperty("makerspace.face.picture", face.getPath());
        try {
            checkIn.findViewById(R.id.iv_addicon).performClick();
            // Taken as a for-result start, so the camera's answer can be delivered back against
            // the same request Intent.
            Intent capture = shadowOf(checkIn).getNextStartedActivityForResult().intent;
            FaceDetectExpActivity camera = Robolectric.buildActivity(FaceDetectExpActivity.class, capture).setup().get();
            // Advances the main looper one second so the camera screen's delayed work runs and it
            // sets its result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(checkIn).receiveResult(capture, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        } finally {
            System.clearProperty("makerspace.face.picture");
        }
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.iv_close2).getVisibility());

        checkIn.findViewById(R.id.tv_signup).performClick();
        // The loading dialog is captured right after the click. Its closing marks that the request
        // has finished.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        Starts.await("the face service's answer", () -> !loading.isShowing(), 10000);
        // Neither screen finishes, so the check-in was not accepted.
        assertFalse(checkIn.isFinishing());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void recommendTheAppWithMyInviteLine() {
        Starts.signIn(RuntimeEnvironment.getApplication(), "13900050001");
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        Starts.await("the version", () -> text(recommend, R.id.tv_version).equals("已是最新版本"), 10000);
        // Each poll first advances the clock by a second, so the delayed request gets its turn
        // within the 10000 ms budget.
        Starts.await("the invite line", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page asks for it a second after opening
            return text(recommend, R.id.tv_code).equals("13900050001（点击复制）");
        }, 10000);

        recommend.findViewById(R.id.tv_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) recommend.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip ends with the signed-in mobile number.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("13900050001"));
        assertEquals("复制成功，赶快发给你的好朋友吧!", ShadowToast.getTextOfLatestToast());

        recommend.findViewById(R.id.iv_share).performClick();
        // The share list is a platform android.app.AlertDialog, unlike the support dialog that
        // choose reads.
        ListView platforms = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first platform needs a client that is not installed, so only a toast appears.
        platforms.performItemClick(platforms, 0, 0);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}

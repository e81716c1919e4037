/*
 * Drives the main screen and the group editor under Robolectric against the server that
 * TestSupport.server prepares before any test runs. Each test either starts MainActivity with
 * given group ids through TestSupport.start and follows it into GroupEditingActivity, or builds
 * the editor directly with an ACTION extra. Because the shadowed main screen gets no result on its
 * own, finishInto hands the editor's result back. The server's view is read through held, which
 * lists an installation's groups, and the local store through LocalGroupManager. Small JSON lists
 * parsed by groups feed callbacks, intents and the store.
 */
package com.dorrorio.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.two.controller.LocalGroupManager;
import com.dorrorio.two.dto.GroupDto;
import com.dorrorio.two.dto.ResultsDto;
import com.dorrorio.two.view.fragment.AddGroupFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import retrofit.Callback;

/** The main screen's groups, adding one by password and removing one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.mTvActionBarTitle)).getText().toString();
    }

    /**
     * The pager lives in the fragment tagged "two", so that fragment's view must exist, with the
     * activity set up, before this is called.
     */
    private static ViewPager pager(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("two").getView().findViewById(R.id.pager);
    }

    /**
     * Reads whichever dialog was shown last, so callers must have shown theirs most recently.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog)).getText().toString();
    }

    /**
     * Pressing the done action, not only setting the text, is what submits the password.
     */
    private static void type(Activity editor, String password) {
        EditText field = (EditText) editor.findViewById(R.id.mEtActionBarEditField);
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Hands the editor's result back to the main screen, as the system does when it closes. */
    private static void finishInto(MainActivity main, GroupEditingActivity editor) throws Exception {
        // The result is only final once the editor is finishing, so this waits for that first. The
        // editor's own start intent is passed as the request so that the shadow can match it to
        // the request code the main screen used.
        assertTrue(TestSupport.waitFor(editor::isFinishing));
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    /** The group editor opened directly for this action, for a new installation. */
    private static ActivityController<GroupEditingActivity> editor(String action) {
        // Called for its effect, so that an installation exists before the editor asks the server;
        // its returned id is not needed here.
        TestSupport.installation();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupEditingActivity.class)
                .putExtra("ACTION", action);
        return Robolectric.buildActivity(GroupEditingActivity.class, intent).setup();
    }

    private static String held(String installation) throws Exception {
        // A null body is passed because GET sends none; the raw response text is returned for
        // contains checks on group ids.
        return TestSupport.call("GET", "/2/installations/" + installation + "/groups", null);
    }

    @Test
    public void titleAndDrawerButtonFollowSwipeAndDrawerPick() throws Exception {
        MainActivity main = TestSupport.start("g2", "g3");
        assertEquals("大安社區", title(main));
        ImageButton drawerButton = main.findViewById(R.id.mBtnActionBarDrawer);

        // Swiping to the second page must change both the title and the drawer button's colour.
        pager(main).setCurrentItem(1);
        assertEquals("信義綠色市集", title(main));
        Bitmap bars = ((BitmapDrawable) drawerButton.getDrawable()).getBitmap();
        // Samples the pixel at the bitmap's centre: half the width, and 13/26 of the height, which
        // is half; for a 48-pixel bitmap that is row 24.
        assertEquals(Color.parseColor("#3a9a4a"), bars.getPixel(bars.getWidth() / 2, bars.getHeight() * 13 / 26));

        drawerButton.performClick();
        ListView drawer = main.findViewById(R.id.mLvDrawerGroup);
        // A null convertView makes the adapter build a fresh row; each row holds several group
        // cells, with the first group in cell one.
        View row = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("大安社區", ((TextView) row.findViewById(R.id.tv_group_one)).getText().toString());
        row.findViewById(R.id.iv_group_one).performClick();
        assertEquals("大安社區", title(main));
        assertEquals(0, pager(main).getCurrentItem());
        // Two loads of the same drawable resource are different objects, so the test compares
        // their shared constant state instead.
        assertEquals(main.getResources().getDrawable(R.drawable.btn_actionbar_yellow).getConstantState(),
                drawerButton.getDrawable().getConstantState());

        // The blank cell that pads the row picks no group: the page and title stay.
        assertEquals("", ((TextView) row.findViewById(R.id.tv_group_three)).getText().toString());
        // Only the third cell is blank here, because the main screen was started with just two
        // groups.
        row.findViewById(R.id.iv_group_three).performClick();
        assertEquals(0, pager(main).getCurrentItem());
        assertEquals("大安社區", title(main));
    }

    @Test
    public void addGroupByPassword() throws Exception {
        MainActivity main = TestSupport.start("g1");
        main.findViewById(R.id.mBtnActionBarAdd).performClick();
        GroupEditingActivity editor = TestSupport.follow(main, GroupEditingActivity.class);
        type(editor, "daan");
        finishInto(main, editor);

        assertEquals("大安社區", title(main));
        assertEquals(2, pager(main).getAdapter().getCount());
        // Checks the server as well as the screen: after the add, the installation must hold g2.
        assertTrue(held(TestSupport.installation()).contains("\"id\":\"g2\""));
    }

    @Test
    public void wrongPasswordShowsDialogAndEditorStays() throws Exception {
        GroupEditingActivity editor = editor(GroupEditingActivity.ADD_GROUP).get();
        type(editor, "nope");
        // The password check does not finish within the click, so the test polls until a dialog
        // appears.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(editor.getString(R.string.tip_password_error), dialogText());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void removeGroupLocallyAndOnServer() throws Exception {
        MainActivity main = TestSupport.start("g1", "g2");
        main.findViewById(R.id.mBtnDrawerEdit).performClick();
        GroupEditingActivity editor = TestSupport.follow(main, GroupEditingActivity.class);
        ListView list = (ListView) editor.findViewById(R.id.mLvAddedGroup);
        View row = list.getAdapter().getView(0, null, list);
        // The info button shows a dialog with the group's password, built from the formatted
        // string resource.
        row.findViewById(R.id.btn_group_info).performClick();
        assertEquals(editor.getString(R.string.formated_group_password, "taipei"), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        row.findViewById(R.id.btn_remove_group).performClick();
        // A fresh row is built after the first tap; its second child is now the confirm label, and
        // a second tap on it performs the removal.
        TextView remove = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        assertEquals("移除", remove.getText().toString());
        remove.performClick();
        String installation = TestSupport.installation();
        // Removal reaches the server only after a delay, so this polls until g1 is gone from the
        // installation's list.
        assertTrue(TestSupport.waitFor(() -> !held(installation).contains("\"id\":\"g1\"")));
        assertEquals(1, list.getAdapter().getCount());

        editor.findViewById(R.id.mBtnActionBarDone).performClick();
        finishInto(main, editor);
        assertEquals("大安社區", title(main));
        assertEquals(1, pager(main).getAdapter().getCount());
    }

    /** The editor keeps the screen it switched to when it is recreated, as on a rotation. */
    @Test
    public void editorKeepsTheScreenItSwitchedToWhenRecreated() throws Exception {
        ActivityController<GroupEditingActivity> editor = editor(GroupEditingActivity.REMOVE_GROUP);
        editor.get().findViewById(R.id.mBtnActionBarAdd).performClick();
        // Runs the pending fragment transaction so that the container already shows
        // AddGroupFragment before recreation.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddGroupFragment);
        editor.recreate();
        assertTrue(editor.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddGroupFragment);
    }

    /** An add that fails after the editor has closed does not crash. */
    @Test
    public void addFailingAfterEditorClosedIsIgnored() throws Exception {
        ActivityController<GroupEditingActivity> editor = editor(GroupEditingActivity.ADD_GROUP);
        TextView tip = (TextView) editor.get().findViewById(R.id.mTvTip);
        // The fragment's private callback is read by reflection so that the test can call it with
        // a chosen result, without a network round trip.
        Field field = AddGroupFragment.class.getDeclaredField("mGetGroupCallback");
        field.setAccessible(true);
        Callback<ResultsDto<GroupDto>> found = (Callback<ResultsDto<GroupDto>>) field.get(
                editor.get().getSupportFragmentManager().findFragmentById(R.id.container));
        // With the server down, the editor gets a found group and is then destroyed; anything it
        // starts afterwards fails after it is gone. The test passes if no exception escapes and
        // the tip ends up empty.
        TestSupport.whileServerDown(() -> {
            found.success(groups("[{'id':'g2','name':'大安社區'}]"), null);
            editor.pause().stop().destroy();
            assertTrue(TestSupport.waitFor(() -> tip.getText().length() == 0));
            return null;
        });
    }

    /** A group colour that is no colour shows the page and drawer button in blue. */
    @Test
    public void malformedGroupColourFallsBackToBlue() throws Exception {
        TestSupport.installation();
        // The groups extra must be Serializable, so the parsed list is copied into an ArrayList;
        // the style value is not a colour.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("groups",
                new ArrayList<>(groups("[{'id':'g9','name':'新社團','style':'#nope','contents':[]}]").getResult()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int blue = main.getResources().getColor(R.color.group_style_blue);
        Bitmap bars = ((BitmapDrawable) ((ImageButton) main.findViewById(R.id.mBtnActionBarDrawer)).getDrawable()).getBitmap();
        assertEquals(blue, bars.getPixel(bars.getWidth() / 2, bars.getHeight() * 13 / 26));
        View header = pager(main).findViewById(R.id.itemHeader);
        assertEquals(blue, ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void synchronizeGroupsReportsOnlyRealChanges() {
        // synchronizeGroups returns true only when the stored list changes: first store true,
        // identical list false, renamed group true, empty list true, which leaves nothing stored.
        LocalGroupManager local = LocalGroupManager.getmInstance(RuntimeEnvironment.getApplication());
        assertTrue(local.synchronizeGroups(groups("[{'id':'g1','name':'台北市民活動'}]")));
        assertFalse(local.synchronizeGroups(groups("[{'id':'g1','name':'台北市民活動'}]")));
        assertTrue(local.synchronizeGroups(groups("[{'id':'g1','name':'台北市'}]")));
        assertTrue(local.synchronizeGroups(groups("[]")));
        assertTrue(local.getAddedGroups().getResult().isEmpty());
    }

    private static ResultsDto<GroupDto> groups(String list) {
        // Gson's fromJson parses leniently, so the single-quoted JSON is accepted; the anonymous
        // TypeToken keeps the generic type, so each element becomes a GroupDto.
        return new Gson().fromJson("{'result':" + list + "}", new TypeToken<ResultsDto<GroupDto>>() { }.getType());
    }
}

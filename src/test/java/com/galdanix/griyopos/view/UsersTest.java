/*
 * Opens the users list from settings in the VNvg host and checks three paths. The login switch
 * writes the login-active setting, a menu item starts VMstrKy, and tapping a row or the add button
 * starts VAdUsr with an operasi extra. The add path is closed by saving a user straight through
 * UserDao and giving the activity an OK result. After that, the list is expected to show the new
 * row.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;

import app.dao.UserDao;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J69: settings "Login" opens the users list (UserFragment), which switches login on and off and
 * opens VAdUsr to add or edit a user (VAdUsrTest covers the form itself); J04: its menu opens the
 * master key (MasterKeyTest covers that screen).
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    private Context context;
    private VNvg home;
    /**
     * The users RecyclerView. It is taken once in setUp and read again after the add result.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        home = ShellHost.home();
        home.onOpenSetting();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        list = home.findViewById(R.id.rvListItem);
    }

    @Test
    public void loginIsSwitchedOnAndOff() {
        // ID_USER is the tag the users fragment is expected under.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("ID_USER") instanceof UserFragment);

        // Each click toggles the switch. The setting reads "1" when login is on and an empty
        // string when it is off.
        home.findViewById(R.id.swLogin).performClick();
        assertEquals("1", new SettingDao(context).getLoginActive());

        home.findViewById(R.id.swLogin).performClick();
        assertEquals("", new SettingDao(context).getLoginActive());
    }

    @Test
    public void theMasterKeyOpensFromTheUsersMenu() {
        // clickMenuItem goes through the activity's options menu, so the item must be present
        // there while the users list is shown.
        shadowOf(home).clickMenuItem(R.id.action_master_key);
        assertEquals(VMstrKy.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserIsAddedAndEditedThroughTheForm() {
        // One user exists at the start, with id 1, which the edit intent is expected to carry.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.clDataContainer).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(VAdUsr.class.getName(), edit.getComponent().getClassName());
        assertEquals("UPDATE", edit.getStringExtra("operasi"));
        assertEquals("1", edit.getStringExtra("id_user"));

        home.findViewById(R.id.fabAdd).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals("CREATE", add.getStringExtra("operasi"));
        // The form is not run. The user it would save is inserted directly, so the list has a new
        // row to load.
        User user = new User();
        user.setUsername("kasir");
        user.setName("Kasir");
        new UserDao(context).insert(user);
        // The OK result for the add intent is expected to make the list reload, giving 2 rows.
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(2, list.getAdapter().getItemCount());
    }
}

/*
 * Robolectric tests that drive DrinkUpActivity through its start screen, its help and feedback
 * dialogs, and the timed round of spin, choose and drink. launch builds the activity from the
 * manifest's launcher intent and then puts a Picks object into the field m_randomer, so the test
 * scripts each later random pick. wait moves the main looper clock ahead one second at a time, and
 * the assert helpers check which animation-list resource an image view shows and that it runs.
 * Each test calls launch first, because every helper reads the m_activity and m_controller fields
 * that it sets.
 */
package com.syleno.entertainment.drinkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrinkUpActivityTest
{
    /**
     * The length of this array, four, also lets Picks tell a player pick from a rule pick.
     */
    private static final int[] SPINNERS = {R.id.animationImage1, R.id.animationImage2,
        R.id.animationImage3, R.id.animationImage4};

    /** Answers the activity's random picks as the test sets them, and counts the player choices. */
    private static class Picks extends Random
    {
        int player;
        int rule;
        boolean wild;
        int choices;

        @Override
        public int nextInt(int bound)
        {
            // A bound equal to the spinner count counts as a player pick and returns player; any
            // other bound returns rule, so the bound's value decides which field answers.
            return bound == SPINNERS.length ? player : rule;
        }

        @Override
        public boolean nextBoolean()
        {
            // The tests read this count as the number of choose steps that have run, so each
            // nextBoolean call counts as one choice.
            choices++;
            return wild;
        }
    }

    private ActivityController<DrinkUpActivity> m_controller;
    private DrinkUpActivity m_activity;
    /**
     * JUnit makes a new test instance for each test, so each test starts with player 0, rule 0 and
     * wild false unless it sets them.
     */
    private Picks m_picks = new Picks();

    /** Starts the activity that the launcher entry of the manifest names. */
    private void launch()
    {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.syleno.entertainment.drinkup");
        assertEquals(DrinkUpActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the start screen is
        // showing when the test goes on.
        m_controller = Robolectric.buildActivity(DrinkUpActivity.class, intent).setup();
        m_activity = m_controller.get();
        // The Picks object goes in only after setup, so any random use during creation is not
        // scripted; picks from then on follow m_picks.
        ReflectionHelpers.setField(m_activity, "m_randomer", m_picks);
    }

    private View startButton()
    {
        return m_activity.findViewById(R.id.startFAButtonId);
    }

    private void clickStartScreenButton(int index)
    {
        ((ViewGroup)startButton().getParent()).getChildAt(index).performClick();
    }

    /** Runs the clock a second at a time, so that each step is posted at its own time. */
    private static void wait(int seconds)
    {
        // Stepping one second per idleFor, not one long idle, lets a step posted by an earlier
        // step run at its own time and not all at once.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Asserts that the view shows the animation-list resource, running. */
    private void assertRunning(int animation, int viewId, boolean asBackground)
    {
        ImageView view = m_activity.findViewById(viewId);
        Drawable drawable = asBackground ? view.getBackground() : view.getDrawable();
        // getCreatedFromResId gives the resource the drawable was inflated from, which tells one
        // animation-list from another.
        assertEquals(animation, shadowOf(drawable).getCreatedFromResId());
        assertTrue(((AnimationDrawable)drawable).isRunning());
    }

    private void assertSpin()
    {
        for (int spinner : SPINNERS) {
            assertRunning(R.drawable.frame_animation, spinner, false);
        }
    }

    private void assertChosen(int animation)
    {
        assertRunning(animation, R.id.animationImageChosen, true);
        // The chosen image replaces the spinner layout, so the first spinner id no longer
        // resolves.
        assertNull(m_activity.findViewById(R.id.animationImage1));
    }

    private static int place(View view)
    {
        return ((FrameLayout.LayoutParams)view.getLayoutParams()).gravity;
    }

    private AlertDialog latestDialog()
    {
        return (AlertDialog)ShadowDialog.getLatestDialog();
    }

    private void clickDialog(int button)
    {
        latestDialog().getButton(button).performClick();
        // idle runs whatever the dialog click posted to the main looper before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherEntryOpensStartScreenWithBarThatCloseRemoves()
    {
        launch();
        assertEquals(m_activity.getString(R.string.btn_start), ((Button)startButton()).getText());
        ViewGroup content = m_activity.findViewById(android.R.id.content);
        // The content frame holds the screen layout at index 0 and the bar that AndroidExt adds at
        // index 1.
        assertEquals(2, content.getChildCount());
        View bar = content.getChildAt(1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, place(bar));
        m_controller.pause().stop().destroy();
        assertNull(bar.getParent());
    }

    @Test
    public void helpShowsHowToPlay()
    {
        launch();
        clickStartScreenButton(1);
        ShadowAlertDialog dialog = shadowOf(latestDialog());
        assertEquals(m_activity.getString(R.string.help_msg_title), dialog.getTitle());
        assertEquals(m_activity.getString(R.string.help_msg), dialog.getMessage());
        assertEquals(m_activity.getString(R.string.btn_ok),
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void feedbackSendMailsTheAddressAndCloseStartsNothing()
    {
        launch();
        clickStartScreenButton(2);
        assertEquals(m_activity.getString(R.string.fdbk_msg), shadowOf(latestDialog()).getMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The scheme-specific part of a mailto URI is the address after the colon.
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());

        clickStartScreenButton(2);
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(m_activity).getNextStartedActivity());
    }

    @Test
    public void roundsSpinChooseEachPlayerInPlaceAndDrink()
    {
        launch();
        startButton().performClick();
        for (int player = 0; player < SPINNERS.length; player++) {
            assertSpin();
            // The spinner's gravity is read before the wait, so the chosen image can be checked to
            // sit in the same place.
            int spinnerPlace = place(m_activity.findViewById(SPINNERS[player]));
            // Set just before the wait, so the choice made at five seconds picks this player; each
            // round then runs 5 s spinning, 5 s chosen and 5 s drinking.
            m_picks.player = player;
            wait(5);
            assertChosen(R.drawable.frame_animation_chosen);
            assertEquals(spinnerPlace, place(m_activity.findViewById(R.id.animationImageChosen)));
            wait(5);
            assertRunning(R.drawable.frame_animation_drink, R.id.drink, true);
            wait(5);
        }
        assertSpin();
    }

    @Test
    public void wildRoundShowsRuleThenDrinkOrSpinAgain()
    {
        launch();
        m_picks.wild = true;
        // Rule index 11 is expected to show wildtext_12, and later index 0 shows wildtext_01, so
        // the text number is the index plus one.
        m_picks.rule = 11;
        startButton().performClick();
        wait(5);
        assertChosen(R.drawable.frame_animation_wild);
        wait(5);
        AlertDialog rule = latestDialog();
        ShadowAlertDialog dialog = shadowOf(rule);
        assertEquals(m_activity.getString(R.string.dialog_title), dialog.getTitle());
        assertEquals(m_activity.getString(R.string.wildtext_12), dialog.getMessage());
        assertNull(m_activity.findViewById(R.id.animationImageChosen));
        // Pausing and resuming while the rule dialog is open, then waiting ten seconds, must leave
        // that same dialog as the latest one, with no new round behind it.
        m_controller.pause().resume();
        wait(10);
        assertEquals(rule, latestDialog());

        // The positive button leads to drinking; the negative button below skips straight back to
        // spinning, and a back press also ends in spinning.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertRunning(R.drawable.frame_animation_drink, R.id.drink, true);
        wait(5);
        assertSpin();

        m_picks.rule = 0;
        wait(10);
        assertEquals(m_activity.getString(R.string.wildtext_01), shadowOf(latestDialog()).getMessage());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertSpin();
        wait(5);
        assertChosen(R.drawable.frame_animation_wild);
        wait(5);
        latestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSpin();
    }

    @Test
    public void pausedRoundWaitsUntilResumed()
    {
        launch();
        startButton().performClick();
        wait(5);
        m_controller.pause();
        // Six hundred paused seconds still leave one choice made, so the round does not move on
        // while the activity is paused.
        wait(600);
        assertChosen(R.drawable.frame_animation_chosen);
        assertEquals(1, m_picks.choices);
        m_controller.resume();
        wait(5);
        assertRunning(R.drawable.frame_animation_drink, R.id.drink, true);
    }

    @Test
    public void startPressedTwiceRunsOneCycle()
    {
        launch();
        View start = startButton();
        start.performClick();
        // The second click must not start a second cycle: after 5 s there is one choice, and after
        // 20 s only two, at one per 15-second cycle.
        start.performClick();
        assertSpin();
        wait(5);
        assertEquals(1, m_picks.choices);
        wait(15);
        assertEquals(2, m_picks.choices);
    }
}

/*
 * Runs a four-player drinking game: a start button begins a loop in which four frame animations
 * play, a random player layout is shown, and then either a drink screen or a randomly picked
 * wild-round rule appears before the loop starts again. Timed steps are Runnable fields posted on
 * one Handler through postStep, which records each step so onResume can post it again after
 * onPause removed it. Each step swaps the content view before looking up views, so every
 * findViewById reads the layout just set. The Handler exists only from onResume on, so no step can
 * be posted before then. The help and feedback dialogs stand apart from the loop.
 */
package com.syleno.entertainment.drinkup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syleno.tools.general.android.development.AndroidExt;
import com.mobclick.android.MobclickAgent;

import java.util.Random;

/**
 * Each round runs animate, then choseAPlayer after 5 seconds. It then runs either drinkUp, which
 * returns to animate after TIME_DRINK, or wildRound, which waits for the dialog. At most one
 * step is pending on m_stopHandler at a time.
 */
public class DrinkUpActivity extends Activity
{
    
    /**
     * The selector in choseAPlayer is drawn with nextInt(NUM_PLAYERS), giving 0 to 3, which the
     * four PLAYER_ constants below must cover one by one.
     */
    private static final int NUM_PLAYERS = 4; // Number of players; each player has its own layout
    private static final int PLAYER_1 = 0;    // Selector index of the first player
    private static final int PLAYER_2 = 1;
    private static final int PLAYER_3 = 2;
    private static final int PLAYER_4 = 3;

    private static final int TIME_DRINK = 5000;  // In milliseconds how much time to set for drink up
    
    private Random m_randomer;
    /**
     * Drawn in choseAPlayer but read only 5 seconds later by m_choosePlayerRunnable, so the chosen
     * layout's animation and the following screen always agree.
     */
    private boolean m_isWildRound = false;
    /**
     * Set by animate and stopped by m_animateRunnable; stopAnimation needs animate to have run
     * first or these are null.
     */
    private AnimationDrawable m_frameAnimation1;
    private AnimationDrawable m_frameAnimation2;
    private AnimationDrawable m_frameAnimation3;
    private AnimationDrawable m_frameAnimation4;
    /**
     * Created anew in each onResume, so it is null until the first resume; clearTasks in onPause
     * must remove the steps from the old Handler before it is replaced, or they would still fire
     * on the main thread.
     */
    private Handler m_stopHandler;
    /**
     * The step last posted on m_stopHandler and its delay, which onResume posts again after onPause
     * removed it; null before Start and while the wild dialog waits.
     */
    private Runnable m_pendingStep;
    /**
     * Either 5000 or TIME_DRINK; onResume reposts the step with this whole delay, not the time
     * left when the pause came.
     */
    private int m_pendingDelay;
    /**
     * String resource ids, one per wild-round rule; wildRound indexes this with nextInt(length).
     */
    private int[] m_wildRoundRules;
    private AndroidExt m_android;
    
    /**
     * Fires 5 seconds after animate and ends the shuffle stage by stopping the four animations
     * before choosing a player.
     */
    private Runnable m_animateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            stopAnimation();
            choseAPlayer();
        }
    };
    
    /**
     * Fires 5 seconds after choseAPlayer and routes to the drink screen or the wild round by the
     * flag choseAPlayer set.
     */
    private Runnable m_choosePlayerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!m_isWildRound) {
                drinkUp();
            } else {
                wildRound();
            }
        }
    };
    
    /**
     * Fires TIME_DRINK after drinkUp and closes the circle by starting the next round.
     */
    private Runnable m_drinkUpRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            animate();
        }
    };
    
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.info_animation_layout);
        m_android = new AndroidExt(this);
        m_android.addMenueAdLayoutBtn(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        m_randomer = new Random();
        // The rules are set up here so the array exists before any wild round can run.
        setupRules();
        setupButton();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A fresh Handler each resume; if a step was pending at pause, it is posted again so the
        // round goes on from where it stopped.
        m_stopHandler = new Handler();
        if (m_pendingStep != null) {
            m_stopHandler.postDelayed(m_pendingStep, m_pendingDelay);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Removes pending steps before pausing, so a paused activity never advances the round;
        // onResume posts the step again.
        clearTasks();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The target view is not read; the dialog only shows text and closes on OK.
     */
    public void launchHelpMsg(View target)
    {
        new AlertDialog.Builder(this)
            .setTitle(R.string.help_msg_title)
            .setMessage(R.string.help_msg)
            .setPositiveButton(R.string.btn_ok, null)
            .show();
    }

    public void launchFeedbackMsg(View target)
    {
        new AlertDialog.Builder(this)
            .setTitle(R.string.fdbk_title)
            .setMessage(R.string.fdbk_msg)
            .setPositiveButton(R.string.fdbk_send,
                new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        /* Create the Intent */
                        final Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "feedback@mail.example", null));
                        startActivity(i);
                    }
                })
            .setNegativeButton(R.string.fdbk_close, null)
            .show();
    }

    private void setupRules()
    {
        m_wildRoundRules = new int[]{
            R.string.wildtext_01,
            R.string.wildtext_02,
            R.string.wildtext_03,
            R.string.wildtext_04,
            R.string.wildtext_05,
            R.string.wildtext_06,
            R.string.wildtext_07,
            R.string.wildtext_08,
            R.string.wildtext_09,
            R.string.wildtext_10,
            R.string.wildtext_11,
            R.string.wildtext_12};
    }
    
    private void setupButton()
    {
        // This button lives in the info layout; animate replaces that layout, so the button can
        // start the loop just once per screen.
        Button b = findViewById(R.id.startFAButtonId);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                animate();
            }
        });
    }
    
    private void animate()
    {
        // The content view is set before the lookups below, since the four animation views exist
        // only in this layout.
        setContentView(R.layout.frame_animation_layout);
        // Removes any step still pending, so a call from the dialog or the button leaves just the
        // one step posted below.
        clearTasks();
    
        ImageView imgView = findViewById(R.id.animationImage1);
        imgView.setVisibility(View.VISIBLE);
        imgView.setImageResource(R.drawable.frame_animation);
        // The drawable is read from the image slot, the same slot setImageResource filled; the
        // resource must be an animation list for this cast to hold.
        m_frameAnimation1 = (AnimationDrawable)imgView.getDrawable();
        
        ImageView imgView2 = findViewById(R.id.animationImage2);
        imgView2.setVisibility(View.VISIBLE);
        imgView2.setImageResource(R.drawable.frame_animation);
        m_frameAnimation2 = (AnimationDrawable)imgView2.getDrawable();
        
        ImageView imgView3 = findViewById(R.id.animationImage3);
        imgView3.setVisibility(View.VISIBLE);
        imgView3.setImageResource(R.drawable.frame_animation);
        m_frameAnimation3 = (AnimationDrawable)imgView3.getDrawable();
        
        ImageView imgView4 = findViewById(R.id.animationImage4);
        imgView4.setVisibility(View.VISIBLE);
        imgView4.setImageResource(R.drawable.frame_animation);
        m_frameAnimation4 = (AnimationDrawable)imgView4.getDrawable();
        
        startAnimation();
        
        postStep(m_animateRunnable, 5000);
    }
    
    private void startAnimation()
    {
        m_frameAnimation1.start();
        m_frameAnimation2.start();
        m_frameAnimation3.start();
        m_frameAnimation4.start();
    }
    
    private void stopAnimation()
    {
        m_frameAnimation1.stop();
        m_frameAnimation2.stop();
        m_frameAnimation3.stop();
        m_frameAnimation4.stop();
    }
    
    private void choseAPlayer()
    {
        // With NUM_PLAYERS at 4 the selector is 0, 1, 2 or 3, each matching one case; the default
        // case is never reached.
        int selector = m_randomer.nextInt(NUM_PLAYERS);

        m_isWildRound = m_randomer.nextBoolean();

        switch (selector) {
            case PLAYER_1:
                setContentView(R.layout.first_player_layout);
                break;
            case PLAYER_2:
                setContentView(R.layout.second_player_layout);
                break;
            case PLAYER_3:
                setContentView(R.layout.third_player_layout);
                break;
            case PLAYER_4:
                setContentView(R.layout.fourth_player_layout);
                break;
            default:
                break;
        }
        
        clearTasks();
        
        // Every player layout must hold a view with this id, since the lookup runs after whichever
        // layout the switch chose.
        ImageView imgViewChosen = findViewById(R.id.animationImageChosen);
        imgViewChosen.setVisibility(View.VISIBLE);
        
        if(m_isWildRound) {
            imgViewChosen.setBackgroundResource(R.drawable.frame_animation_wild);
        } else {
            imgViewChosen.setBackgroundResource(R.drawable.frame_animation_chosen);
        }
        
        // Read from the background, matching setBackgroundResource above, unlike animate which
        // uses the image slot.
        AnimationDrawable frameAnimationChosen = (AnimationDrawable)imgViewChosen.getBackground();
        frameAnimationChosen.start();
        
        postStep(m_choosePlayerRunnable, 5000);

    }
    
    private void drinkUp()
    {
        setContentView(R.layout.drink_up_layout);
        clearTasks();
        
        ImageView imgViewDrink = findViewById(R.id.drink);
        imgViewDrink.setVisibility(View.VISIBLE);
        imgViewDrink.setBackgroundResource(R.drawable.frame_animation_drink);
        
        AnimationDrawable frameAnimationDrink = (AnimationDrawable)imgViewDrink.getBackground();
        frameAnimationDrink.start();
        
        postStep(m_drinkUpRunnable, TIME_DRINK);
    }
    
    private void wildRound()
    {
        setContentView(R.layout.wild_round_layout);
        // No step is pending while the dialog waits, so a pause now must not post anything again
        // on resume; the dialog's buttons start the next step.
        m_pendingStep = null;
        
        // With 12 rules nextInt returns 0 to 11, each a valid index.
        int ruleSelector = m_randomer.nextInt(m_wildRoundRules.length);
        AlertDialog.Builder ruleBuilder = new AlertDialog.Builder(this);
        ruleBuilder.setTitle(R.string.dialog_title);
        ruleBuilder.setMessage(m_wildRoundRules[ruleSelector]);
        ruleBuilder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                animate();
            }
        });
        
        // The drink button sends the player to drinkUp, which itself returns to animate after
        // TIME_DRINK.
        ruleBuilder.setPositiveButton(R.string.btn_drink, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                drinkUp();
            }
        });
        
        // Back or a tap outside the dialog counts as OK, so the round goes on.
        ruleBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                animate();
            }
        });
        
        ruleBuilder.show();
    }
    
    /** Posts the step on m_stopHandler and keeps it as the pending step for onResume. */
    private void postStep(Runnable step, int delay)
    {
        // Recorded before posting so onPause and onResume always see the step that is actually
        // waiting.
        m_pendingStep = step;
        m_pendingDelay = delay;
        m_stopHandler.postDelayed(step, delay);
    }
    
    private void clearTasks()
    {
        // Every step Runnable is removed by identity, so any step added later must be listed here
        // as well.
        m_stopHandler.removeCallbacks(m_animateRunnable);
        m_stopHandler.removeCallbacks(m_choosePlayerRunnable);
        m_stopHandler.removeCallbacks(m_drinkUpRunnable);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the addMenueAdLayoutBtn call in onCreate.
        m_android.destroyMenueAdLayoutBtn();
    }

}

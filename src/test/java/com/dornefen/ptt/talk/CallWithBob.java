package com.dornefen.ptt.talk;

import android.view.MotionEvent;
import android.view.View;

import app.ui.CallListFragment;
import app.ui.MainTabsFragment;

import com.dornefen.ptt.PttpEvent;
import com.dornefen.ptt.PttpTalkburstIdleEvent;
import com.dornefen.ptt.PttpTalkburstTakenEvent;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.Session;

import org.junit.After;
import org.junit.Before;

/**
 * Shared start of the talk tests: alice signed in (behind the licence) in a private call with bob,
 * a second client of the stand-in's server whose floor events show whether alice holds the floor.
 */
public abstract class CallWithBob {
    protected final Session s = new Session();
    protected Session.Other bob;

    /** What a provider or the device sets up before sign-in (nothing by default). */
    protected void provider(Session.Other bob) {
    }

    @Before
    public void aliceCallsBob() throws Exception {
        bob = new Session.Other("bob");
        provider(bob);
        s.signIn("alice", "secret");
        s.lib().getSettings().setBool(42, true); // Appearance: show talk button
        callBob();
    }

    /** Alice calls bob and waits until the call is up. */
    protected void callBob() throws InterruptedException {
        s.lib().callUser(new PttpUser("sip:bob"));
        Session.waitUntil(() -> s.lib().hasActiveCall() && s.lib().getActiveCall().getState() == 6);
    }

    @After
    public void end() {
        s.end();
    }

    /** The call list, the main tab shown. */
    protected CallListFragment calls() {
        return (CallListFragment) ((MainTabsFragment) s.activity.mCurrentFragment).getCurrentFragment();
    }

    /** The call list's on-screen PTT button, once shown. */
    protected View pttButton() throws InterruptedException {
        CallListFragment calls = calls();
        Session.waitUntil(() -> calls.pttButton.getVisibility() == View.VISIBLE);
        return calls.pttButton;
    }

    /** A finger on the on-screen PTT button at x. */
    protected void touch(int action, float x) throws InterruptedException {
        pttButton().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    protected PttpEvent lastAtBob() {
        return bob.events.isEmpty() ? null : bob.events.get(bob.events.size() - 1);
    }

    /** Waits until bob sees alice take the floor. */
    protected void taken() throws InterruptedException {
        Session.waitUntil(() -> lastAtBob() instanceof PttpTalkburstTakenEvent);
    }

    /** Waits until bob sees the floor idle again. */
    protected void idle() throws InterruptedException {
        Session.waitUntil(() -> lastAtBob() instanceof PttpTalkburstIdleEvent);
    }
}

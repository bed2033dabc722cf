/*
 * A CountDownTimer that calls the host's updateDuration on every tick and does nothing on finish.
 * CallDetailFragment runs it for Long.MAX_VALUE milliseconds, so it keeps ticking until it is
 * cancelled.
 */
package app.ui;

import android.os.CountDownTimer;

public class DurationTimer extends CountDownTimer
{
  public final CallDetailFragment host;

  public DurationTimer(app.ui.CallDetailFragment host, long millisInFuture, long countDownInterval)
  {
	super(millisInFuture, countDownInterval);
	this.host = host;
  }

  @Override
  public void onTick(long millisUntilFinished)
  {
	host.updateDuration();
  }

  @Override
  public void onFinish()
  {
  }
}

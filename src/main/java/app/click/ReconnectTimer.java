/*
 * Countdown that does nothing on each tick and, once it runs out, logs that connecting got stuck,
 * marks the PttpLib owner destroyed and disconnects it.
 */
package app.click;

import android.os.CountDownTimer;

import app.attachment.FileLogger;

import com.dornefen.ptt.PttpLib;

public final class ReconnectTimer extends CountDownTimer
{
	public final PttpLib owner;

	public ReconnectTimer(PttpLib owner, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onFinish()
	{
		FileLogger.info("PttpLib", "App stuck connecting. Attempting to reconnect");

		owner.destroyed = true;
		owner.disconnect();
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
	}
}

/*
 * Screen that shows the media item to be sent and lets the user send it or cancel. The "uri" extra
 * from the starting intent is passed to a GlideView for display. The send and cancel buttons get
 * click listeners built from this activity and 0. The back key closes the screen with a cancelled
 * result.
 */
package com.dornefen.ptt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import app.click.ClickAction;
import app.click.ViewClickDispatcher;
import app.attachment.FileLogger;

import com.dornefen.widget.GlideView;
import com.tigoptt.ptt.R;

public class ConfirmMediaMessageSendActivity extends PTTBaseActivity
{
	/**
	 * Same value as Activity.RESULT_CANCELED, which this constant hides within this class.
	 */
	public static final int RESULT_CANCELED = 0;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        FileLogger.debug("SendMediaMessageFrgmt", this + ".onCreate()");

        setContentView(R.layout.confirm_media_message_send);

		Intent intent = getIntent();

		Button sendButton = (Button)findViewById(R.id.sendMediaMessageButton);
		Button cancelButton = (Button)findViewById(R.id.cancelMediaMessageButton);
		GlideView mediaMessageImageView = (GlideView) findViewById(R.id.mediaMessageImageView);

        // If the intent has no "uri" extra this is null and is passed on to the view as is.
        String uriString = intent.getStringExtra("uri");
        mediaMessageImageView.setImageUrl(uriString);

        // Each listener is built with this activity and the code 0.
        sendButton.setOnClickListener(new ViewClickDispatcher(this, 0));
        cancelButton.setOnClickListener(new ClickAction(this, 0));

	}

    /**
     * Consumes the back key here and closes the activity as cancelled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        FileLogger.debug("SendMediaMessageFrgmt","ConfirmMediaMessageSendActivity::onKeyDown: " + event.toString());

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}

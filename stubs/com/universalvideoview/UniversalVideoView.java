// Stand-in for the outside video view library, which cannot be had here.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/** Android's own VideoView; its controller toggles play and pause when tapped. */
public class UniversalVideoView extends VideoView {

	public boolean isfullscreen;

	public UniversalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only records the flag; the library also resizes the view.
	 */
	public void setFullscreen(boolean fullscreen) {
		isfullscreen = fullscreen;
	}

	public void setMediaController(UniversalMediaController controller) {
		controller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying()) {
					pause();
				} else {
					start();
				}
			}
		});
	}
}

/*
 * Starts a radio station when a radio cell's play button is tapped. The handler reads the Radio
 * from the cell's tag and fetches the station's song list on a background task. When the task
 * succeeds, it replaces the player queue with those songs, turns shuffle on and starts the first
 * queued song. Edit and item taps have no effect.
 */
package com.zensavia.music.listener;

import android.content.Context;
import android.util.Log;

import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.component.CompRadioCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.pojo.RadioPojo.Radio;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.SpecificRadioStationResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.List;

public class ZensaviaCompRadioCellListener implements CompRadioCell.CompRadioCellListener {

	/**
	 * Both the background request and the success callback cast this to MainActivity, so the
	 * listener only works when built with that activity.
	 */
	private Context mContext;
	
	public ZensaviaCompRadioCellListener(Context context) {
		mContext = context;
	}

	@Override
	public void onPlayRadioButtonClick(CompRadioCell compRadioCell) {
		Radio radio = (Radio) compRadioCell.getTag(R.id.tag_radio);
		// A cell without a Radio tag is ignored and no request is made.
		if(radio != null){
			getRadioSongList(radio.getId());
		}
	}
	
	@Override
	public void onEditButtonClick(CompRadioCell compRadioCell) {
		 
	}
	
	@Override
	public void onItemClick(CompRadioCell compRadioCell) {}

	/**
	 * The station id is final because the anonymous task reads it later, from doInBackground on
	 * another thread.
	 */
	private void getRadioSongList(final String radioId){
		ZensaviaAsyncTask<Void, Void, SpecificRadioStationResponse> task = 
				new ZensaviaAsyncTask<Void, Void, SpecificRadioStationResponse>(mContext) {

					@Override
					protected SpecificRadioStationResponse doInBackground(Void aVoid)
							throws ConnectionException,
							InvalidNetworkException, ResponseErrorException {

						// Runs off the main thread; the declared connection, network and response
						// exceptions are left to ZensaviaAsyncTask rather than caught here.
						SpecificRadioStationResponse specificRadioStationResponse = 
								((MainActivity)mContext).getZensaviaApplication().getMainApiManager().getRadioApiManager().getListFromSpecificRadioStation(radioId);
						
						return specificRadioStationResponse;
					}

					@Override
					protected void doOnSuccess(SpecificRadioStationResponse result) {
						Log.i("", result.toString());
						List<Song> playQueueList = result.getData();
						MainActivity mainActivity = (MainActivity)mContext;
						mainActivity.getZensaviaApplication().getPlayerController();
				        ZensaviaPlayerController playerController = mainActivity.getZensaviaApplication().getPlayerController();
				        playerController.setPlayQueueList(playQueueList, true);
				        // Shuffle is switched on after the queue is set, so radio playback always
				        // ends up shuffled whatever the user's earlier setting was.
				        playerController.setIsShuffle(true);
				        // An empty station list still replaces the queue but starts nothing;
				        // otherwise the first song is read back from the controller's queue, not
				        // from the response list.
				        if (playQueueList.size() > 0) {
				            playerController.playSongNow(playerController.getPlayQueueList().get(0));
				        }
					}
				};
				
		// The task is registered with the manager under this listener's hash code.
		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
	}

}

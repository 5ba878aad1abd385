/*
 * Shows a lock-screen music panel: a FrameLayout that inflates a player layout with play/pause,
 * next and previous buttons, a track name and an album cover, and slides a message panel between a
 * shown and a hidden top offset. Music broadcasts and setUtilityComponent call updateTrackInfo,
 * which posts UpdateRunnable on a caller-supplied non-UI handler. That runnable reads the track
 * name, play state and album art from the playback service, loads a bitmap through the utility
 * component, and hands it to the UI handler, which updates the views. A touch release shows the
 * panel and schedules an auto-hide; ScrollRunnable animates the slide frame by frame. Callers must
 * run initialConstantAndPanel before setService, supply both handlers before updates can land, and
 * call uninit at teardown.
 */
package com.htc.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore.Audio;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Scroller;
import android.widget.TextView;

import com.htc.dcs.DCSServiceComponent;
import com.htc.service.music.IHtcMediaPlaybackService;

public class MusicPanel extends FrameLayout{

	public static final int REPEAT_ALL = 2;
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_NONE = 0;
	public static final int SHUFFLE_AUTO = 2;
	public static final int SHUFFLE_NONE = 0;
	public static final int SHUFFLE_NORMAL = 1;
	
	private final static boolean localLOGV = false;
	/**
	 * Pixel defaults, replaced in initConstant by resource dimensions; until then the shown and
	 * hidden tops are 188 and 257.
	 */
	private int MESSAGE_PANEL_TOP_SHOW = 188 ;
	private int MESSAGE_PANEL_TOP_HIDE = 257 ;
	private int PANEL_TOP_ADJUST = 17;
	private static final int TOUCH_AREA_EXTEND = 30 ;
	private int PANEL_WIDTH = 320 ;
	private int SCREEN_HEIGHT = 480;
	private int SCREEN_WIDTH=  320;
	// True on 240x320 screens in either orientation
	private boolean mHideTrackNameInDandUP=false;
	/**
	 * Milliseconds the panel stays up after the last touch release or onResume before
	 * mCloseControlPanel slides it away.
	 */
	private final static int AUTO_HIDE_DURATION = 5000 ;
	private int MOVE_SCOPE = 20 ;
	/**
	 * Gates onTouchEvent and is set only at the end of initialConstantAndPanel, so touches before
	 * the views exist are refused.
	 */
	private boolean isInitialConstantAndPanel = false;
	private boolean isDraging = false ;
	private final static String TAG = "MusicPanel" ;
	private DCSServiceComponent utilityComponent=null;
	// handler 
	private static final int UI_MUSICPANEL_UPDATE = 2501;
	
	/**
	 * Any of the four music broadcasts refreshes the track info; the receiver is registered from
	 * the constructor.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
	 
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.htc.music.metachanged")
					|| action.equals("com.htc.music.playbackcomplete")
					|| action.equals("com.htc.music.playstatechanged")
					|| action.equals("com.htc.music.queuechanged"))  { 
				Log.v("MusicPanel", "receive music intent:" + action);
				updateTrackInfo();
			} 
		}
	};
	private HtcLockScreen mHtcLockScreen;

	private Context mUIContext ;
	
	/**
	 * registerStatusListener also calls updateTrackInfo, which does nothing yet because mService
	 * is still null; no views are inflated here.
	 */
	public MusicPanel(Context uiContext, HtcLockScreen htcLockScreen) {
		super(uiContext);
		mUIContext = uiContext;
		registerStatusListener();
		mHtcLockScreen = htcLockScreen;
	}
	
	public boolean isInitialConstant(){
		return isInitialConstantAndPanel;
	}
	
	/**
	 * Constants must load first because the layout params below use the resolved tops; the message
	 * panel starts at the shown position, while mControlPanelMode is left unchanged.
	 */
	public void initialConstantAndPanel(){
		initConstant();
		initPanel();
		mMessagePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(PANEL_WIDTH,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0,MESSAGE_PANEL_TOP_SHOW-getPanelTopAdjust()));
		isInitialConstantAndPanel=true;
	}
	
	/**
	 * getDimension returns pixels as a float and the casts truncate, so 188.7 becomes 188. The
	 * small-screen flag matches 240x320 in either orientation.
	 */
	private void initConstant(){
		MESSAGE_PANEL_TOP_SHOW=(int)mUIContext.getResources().getDimension(R.dimen.show_message_top);
		MESSAGE_PANEL_TOP_HIDE=(int)mUIContext.getResources().getDimension(R.dimen.hide_message_top);
		PANEL_TOP_ADJUST = (int)mUIContext.getResources().getDimension(R.dimen.message_top_adjust);
		PANEL_WIDTH=(int)mUIContext.getResources().getDimension(R.dimen.panel_width);
		SCREEN_WIDTH=(int)mUIContext.getResources().getDimension(R.dimen.screen_width);
		SCREEN_HEIGHT=(int)mUIContext.getResources().getDimension(R.dimen.screen_height);
		if ((SCREEN_WIDTH==240&&SCREEN_HEIGHT==320)
				||(SCREEN_WIDTH==320&&SCREEN_HEIGHT==240)){
			mHideTrackNameInDandUP=true;
		}else{
			mHideTrackNameInDandUP=false;
		}
		MOVE_SCOPE=(int)mUIContext.getResources().getDimension(R.dimen.move_scope);
	}
	
	/**
	 * removeAllViews lets a repeat call replace the layout instead of stacking a second one.
	 * Inflating with this as root attaches the layout and returns this panel, so findViewById
	 * searches the panel.
	 */
	private void initPanel() {
		removeAllViews();
		LayoutInflater inflater = (LayoutInflater) mUIContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.simple_music_player_panel,this); 
		mTooglePauseButton= (ImageView)(v.findViewById(R.id.toggle_pause_button)) ;
		mNextButton = (ImageView)(v.findViewById(R.id.next_button)) ;
		mPreButton = (ImageView)(v.findViewById(R.id.pre_button)) ;
		mTrackName =  (TextView)(v.findViewById(R.id.track_name)) ;
		// A selected TextView can run a marquee ellipsize, if the layout sets one, without holding
		// focus.
		mTrackName.setSelected(true) ;
		mControlPanel = v.findViewById(R.id.control_panel) ;
		mMessagePanel = v.findViewById(R.id.message_panel) ;
		mAlbumCover = (ImageView) v.findViewById(R.id.album_cover);
		mHint = (TextView)(v.findViewById(R.id.music_hint)) ;
		mAlbumCover.setScaleType(ScaleType.CENTER_CROP);
		mTooglePauseButton.setScaleType(ScaleType.CENTER);
		// Starts with the same image the UI handler shows for the not-playing state. The
		// framework's media icons stand where HTC's framework ones were named by number.
		mTooglePauseButton.setImageResource(android.R.drawable.ic_media_play);
		mNextButton.setScaleType(ScaleType.CENTER);
		mNextButton.setImageResource(android.R.drawable.ic_media_next);
		mPreButton.setScaleType(ScaleType.CENTER);
		mPreButton.setImageResource(android.R.drawable.ic_media_previous);
		mControlPanel.setVisibility(View.VISIBLE);	
		mTrackName.setVisibility(View.VISIBLE);
	}

	private String mTrackNameString  ;
	private boolean mIsPlay ;
	private View mControlPanel ; 
	private View mMessagePanel ;
	private ImageView mAlbumCover ;
	private ImageView mTooglePauseButton ;
	private ImageView mNextButton ;
	private ImageView mPreButton ;
	private TextView mTrackName  ;
	private float mStartY ;
	private TextView mHint = null ; 
	private IHtcMediaPlaybackService mService = null;
	private boolean controlPanelIsShowing = false ;
	private boolean controlPanelIsHiding = false ;
	
	
	/**
	 * Never intercepts, but every up or cancel, including taps on the child buttons, restarts the
	 * auto-hide timer, so the panel stays up five seconds after the last release.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
 				 removeCallbacks(mCloseControlPanel);
				 postDelayed(mCloseControlPanel, AUTO_HIDE_DURATION);
				return false ;
 			}
		}
		return false ;
	}
	

 	/**
 	 * Returning true on down keeps the rest of the gesture coming here; an up or cancel shows the
 	 * panel and schedules the auto-hide.
 	 */
 	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isInitialConstantAndPanel){
			return false;
		}
		float curY=event.getY();
        int action=event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:     	
        	// While a slide is running the down is refused, so the rest of that gesture is not
        	// delivered and cannot restart the animation.
        	if (controlPanelIsHiding || controlPanelIsShowing){
        		return false;
        	}
        	mStartY=curY;
        	removeCallbacks(mCloseControlPanel);
        	break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:{
        	showControlPanel();
        	
        	// Covers the case where showControlPanel found the panel already at the shown top and
        	// changed no visibility.
        	mControlPanel.setVisibility(View.VISIBLE);	
    		mTrackName.setVisibility(View.VISIBLE);     
 			postDelayed(mCloseControlPanel, AUTO_HIDE_DURATION);

 		}break ;
        }
        
        return true;
	}
	
	private Runnable mCloseControlPanel = new Runnable() {
		@Override
		public void run() {
			hideControlPanel() ;
		}
	};
	 
	/**
	 * Refreshes at once so a cover can load now that the component is available.
	 */
	public void setUtilityComponent(DCSServiceComponent utilityComponent){
		this.utilityComponent=utilityComponent;
		updateTrackInfo();
	}
   
	/**
	 * Binds the button listeners, so initPanel must have run first. Play/pause asks the service
	 * whether it is playing, broadcasts the opposite AVRCP panel operation and switches the image
	 * at once; the real state arrives later through the playstatechanged broadcast.
	 */
	public void setService(IHtcMediaPlaybackService service){
		mService = service ;
		mTooglePauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mService != null ){
 						mHtcLockScreen.pokeWakelockscreen();
						// Playing, so send Pause and show the not-playing image; the else branch
						// sends Play and shows the playing image.
						if (mService.isPlaying()) {
							Intent bluetoothAvrcp = new Intent(
									"android.bluetooth.avrcp.intent.action.AVRCP_PANEL_OPERATION",
									null);
							bluetoothAvrcp.putExtra(
									"android.bluetooth.avrcp.intent.PANEL_OP",
									"Pause");
							mUIContext.sendBroadcast(bluetoothAvrcp);
							mTooglePauseButton
									.setImageResource(android.R.drawable.ic_media_play);
						} else {
							Intent bluetoothAvrcp = new Intent(
									"android.bluetooth.avrcp.intent.action.AVRCP_PANEL_OPERATION",
									null);
							bluetoothAvrcp.putExtra(
									"android.bluetooth.avrcp.intent.PANEL_OP",
									"Play");
							mUIContext.sendBroadcast(bluetoothAvrcp);
							mTooglePauseButton
									.setImageResource(android.R.drawable.ic_media_pause);
						}
					}
					else {
						Log.e(TAG, "When click at TooglePauseButton, mService is null");
					}
    			}
				catch (RemoteException ex) {
					Log.w(TAG,"When click at play pause TooglePauseButton, MediaPlaybackService throw RemoteException:"
							+ex.toString());
					ex.printStackTrace();
				}
    			catch (Exception ex1) {
 					Log.w(TAG,"When click at play pause TooglePauseButton, MediaPlaybackService throw Exception:"
							+ex1.toString());
					ex1.printStackTrace();
				}
			}
		}) ;
		// Next and previous go through the lock screen rather than the playback service.
		mNextButton.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				musicNext() ;
			}
			
		});
		mPreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				musicPre() ;
			}
			
		});
	}
	
	/**
	 * mContext is the View's own context, the uiContext passed to super.
	 */
	private void registerStatusListener(){
	    IntentFilter f = new IntentFilter();
        f.addAction("com.htc.music.playstatechanged");
		f.addAction("com.htc.music.metachanged");
		f.addAction("com.htc.music.playbackcomplete");
		f.addAction("com.htc.music.queuechanged");
        mContext.registerReceiver(mStatusListener, new IntentFilter(f), Context.RECEIVER_EXPORTED);
        updateTrackInfo();
	}

	/**
	 * Call at most once per registration: unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	public void unregisterStatusListener(){
		if(mStatusListener!=null)
			mContext.unregisterReceiver(mStatusListener);
	}

	// Reloads the track info on the non-UI handler after a short delay
	public void updateTrackInfo() {
		// The name is cleared at once and reloaded later. Removing and reposting the runnable
		// coalesces bursts: metachanged and playstatechanged arriving 50 ms apart yield one load
		// 300 ms after the second.
		mTrackNameString = null;
		if (mService != null) {
			try {
				// A null path means no track is loaded; nothing is reloaded and the old cover
				// stays.
				if (mService.getPath() == null) {
					Log.e(TAG, "UpdateTrack(): mService.getPath() == null ");
				} else if (mNonUiHandler != null) { 
					if( mUpdateRunnable == null){
						mUpdateRunnable = new UpdateRunnable();
					}
					mNonUiHandler.removeCallbacks(mUpdateRunnable);
					mNonUiHandler.postDelayed(mUpdateRunnable, 300);
				}
				else{
					Log.e(TAG, "UpdateTrack(): mNonUiHandler == null");
				}
 			} 
			catch (RemoteException ex) {
				Log.e(TAG, "updateTrackInfo-Exception" + ex.toString());
				ex.printStackTrace();
			}
			catch(NullPointerException ex){
				Log.e(TAG, "updateTrackInfo-NullPointerException");
				ex.printStackTrace();
			}
			catch(Exception ex){
				Log.e(TAG, "updateTrackInfo-Exception");
				ex.printStackTrace();
			}
		}
	}

	private UpdateRunnable mUpdateRunnable ;
	/**
	 * Slides from the current top, so an interrupted show reverses from where it stopped. Even at
	 * the hidden top a zero-length slide runs, and its settle step hides the control panel.
	 */
	private void hideControlPanel() {
		if (mMessagePanel != null ) { 
			if(mMessagePanel.getTop() == MESSAGE_PANEL_TOP_HIDE-getPanelTopAdjust()){
				mControlPanelMode = ControlPanelMode.HIDE ;
			}
			if (!controlPanelIsHiding ) {
				// Scroll from top of MESSAGE_PANEL_TOP_SHOW to MESSAGE_PANEL_TOP_HIDE
				// Enable scroll animation
				controlPanelIsHiding = true ;
				if( mScrollRunnable == null){
					mScrollRunnable = new ScrollRunnable(mUIContext);
				}
				mScrollRunnable.start(mMessagePanel.getTop(),MESSAGE_PANEL_TOP_HIDE-getPanelTopAdjust());
			}
		}
	}

	/**
	 * Records the settled position; refreshLayout uses it to re-place the panel without animation.
	 */
	private enum ControlPanelMode{
		SHOW,
		HIDE,
	}

	private ControlPanelMode mControlPanelMode = ControlPanelMode.HIDE;
    
	/**
	 * Snaps the panel open without animation, then schedules the usual auto-hide.
	 */
	public void onResume() {
		openControlPanel() ;
		removeCallbacks(mCloseControlPanel) ;
		postDelayed(mCloseControlPanel, AUTO_HIDE_DURATION) ; 
	}
	
	public void onStart() {
	}

	/**
	 * Clears the in-progress flags so the next touch down is not refused; the scroller itself
	 * keeps its state.
	 */
	public void onPause() {
 		controlPanelIsShowing = false;
 		controlPanelIsHiding = false ;
	}

	public void onStop() {
 		controlPanelIsShowing = false;
 		controlPanelIsHiding = false ;
	}

 

	/**
	 * Stopping the scroll first makes any pending ScrollRunnable run return early instead of
	 * dragging the panel back. The layout is reset only when the top differs.
	 */
	private void openControlPanel() {
		if( mScrollRunnable != null ){
			mScrollRunnable.stop() ;
		}
		removeCallbacks(mCloseControlPanel) ;
	 
		if (mMessagePanel != null ) { 
			if (mMessagePanel.getTop() != MESSAGE_PANEL_TOP_SHOW-getPanelTopAdjust()) {
				mMessagePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(PANEL_WIDTH,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0,MESSAGE_PANEL_TOP_SHOW-getPanelTopAdjust()));
				if (mControlPanel!=null)
					mControlPanel.setVisibility(View.VISIBLE) ;
			}
			mControlPanelMode = ControlPanelMode.SHOW ;
		}
 	}
	
	/**
	 * At the shown top it only records SHOW. Otherwise the control panel is made visible before
	 * the slide starts so it shows while moving; a show begun during a hide retargets the same
	 * scroller.
	 */
	public void showControlPanel(){
		if (mMessagePanel != null ) {  
			if(mMessagePanel.getTop() == MESSAGE_PANEL_TOP_SHOW-getPanelTopAdjust()){
				mControlPanelMode = ControlPanelMode.SHOW ;
			}else if (!controlPanelIsShowing ){  
				// Scroll from top of MESSAGE_PANEL_TOP_HIDE to MESSAGE_PANEL_TOP_SHOW
				// Enable scroll animation
				if (mControlPanel!=null)
					mControlPanel.setVisibility(View.VISIBLE) ;
 				controlPanelIsShowing = true ;
				if( mScrollRunnable == null){
					mScrollRunnable = new ScrollRunnable(mUIContext);
				}
				mScrollRunnable.start(mMessagePanel.getTop(),MESSAGE_PANEL_TOP_SHOW-getPanelTopAdjust()) ;
				invalidate() ;
			}
		}
	}
 


    /**
     * Runs on the non-UI handler's thread, so the blocking service calls and bitmap loading stay
     * off the UI thread.
     */
    private class UpdateRunnable implements Runnable {
    	@Override
		public void run() {
    		long ts = System.currentTimeMillis() ;
			updateUI() ;
			ts = System.currentTimeMillis() -ts ;
		}
		
		/**
		 * mTrackNameString and mIsPlay are written here before the message is sent and read by the
		 * UI handler when it is handled.
		 */
		private void updateUI() {
 			try {
				if (mService != null) {
					mTrackNameString = mService.getTrackName();
					mIsPlay = mService.isPlaying();
					Log.i(TAG, "UpdateUiRunnable() mTrackNameString:" + mTrackNameString);
					
					String AlbumArtPath=mService.getAlbumArtPath();
					// Fallback: look up the album's art column in MediaStore by album id,
					// accepting the result only when exactly one row matches.
					if ( AlbumArtPath==null ){
						Log.w(TAG,"MediaPlaybackService cannot provide albumArtPath, try to get albumArtPath from DB");
						ContentResolver contentResolver = mContext.getContentResolver() ;
						Cursor cursor = null ;
						cursor = contentResolver.query(
								Audio.Albums.EXTERNAL_CONTENT_URI,
								new String[] {
								Audio.Albums.ALBUM_ART
							},
							Audio.Albums._ID + "=" + mService.getAlbumId(),
							null,
							null
						) ;
						if (cursor != null){
							if(cursor.getCount()==1){
								if(cursor.moveToFirst()){
									AlbumArtPath = cursor.getString(0) ;
								}
							}
							cursor.close();cursor=null;
						}
					}
					// May be null; the UI handler then shows the no-cover drawable.
					Bitmap bitmap = getCoverBitmap(AlbumArtPath);
					// If setUiHandler was never called, removeMessages throws
					// NullPointerException, caught below, and the update is dropped.
					Message msg = Message.obtain(mUpdateUiHandler, UI_MUSICPANEL_UPDATE);
					msg.obj = bitmap;	
					// Drops any older undelivered update so only the newest bitmap is applied.
					mUpdateUiHandler.removeMessages(UI_MUSICPANEL_UPDATE);
					mUpdateUiHandler.sendMessage(msg);
				}
 			} catch ( NullPointerException ex ) {  
 				Log.e(TAG, "runnable throw null pointer exception");  
			} 
			catch (RemoteException ex) { 
				Log.e(TAG, "runnable throw remote exception:"+ex.toString());
				ex.printStackTrace();
			}
 			catch(OutOfMemoryError ex1){
				Log.e(TAG,"runnable throw OOM exception");
			}
 			catch(Exception ex){
				Log.e(TAG,"UpdateUiRunnable e:"+ex.getMessage());
				ex.printStackTrace();
			}
		}
    }
     
	private Handler mUpdateUiHandler  ;
	
	/**
	 * A no-argument Handler binds to the calling thread's looper, so this must run on the UI
	 * thread.
	 */
	public void setUiHandler(){
		mUpdateUiHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what)
				{
 					case UI_MUSICPANEL_UPDATE:
					{
 						Bitmap bitmap = (Bitmap) msg.obj;
  						setAlbumCovor(bitmap);
						// A null name, as left by updateTrackInfo, shows as empty text.
						mTrackName.setText(mTrackNameString) ; 
 						if( mTooglePauseButton == null ){
 							break ;
 						}
 						if( mIsPlay ){
 							mTooglePauseButton.setImageResource(android.R.drawable.ic_media_pause);
 						}else{
 							mTooglePauseButton.setImageResource(android.R.drawable.ic_media_play);
						}
 						
						break ;
					}
				}
			}
		};
	}
	
	private Handler mNonUiHandler ;
	
	public void setNonUiHandler(Handler nonUiHandler){
		mNonUiHandler = nonUiHandler ;
	}
	
	/**
	 * Expects both handlers to be set. After this the panel cannot be reinitialised, since
	 * mUIContext is null. Pending work is removed before the handlers are dropped, and both cover
	 * bitmaps are recycled.
	 */
	public void uninit(){
		removeAllViews();
 		mService = null ;
 		mNonUiHandler.removeCallbacks(mUpdateRunnable) ;
 		mNonUiHandler = null ;
		
		mUpdateUiHandler.removeMessages(UI_MUSICPANEL_UPDATE);
		mUpdateUiHandler = null ;
		 
		removeCallbacks(mCloseControlPanel);
		
		if(mAlbumArtOriginal != null){
			mAlbumArtOriginal.recycle();
			mAlbumArtOriginal = null;
		}
		if(mAlbumArtOriginal_New != null){
			mAlbumArtOriginal_New.recycle();
			mAlbumArtOriginal_New = null;
		}
		mNextButton = null;
		mPreButton = null;
		mTooglePauseButton = null;
		mUIContext = null;
		mAlbumCover = null;
		mControlPanel = null;
		mMessagePanel = null;
		System.gc();
	}
	
	public void updateTheme(String ThemeMode){
	}
	
	/**
	 * After setAlbumCovor both fields refer to the bitmap currently shown; the second only carries
	 * the new one across the swap.
	 */
	Bitmap mAlbumArtOriginal = null;
	Bitmap mAlbumArtOriginal_New = null;

	private ScrollRunnable mScrollRunnable; 
 	
	/**
	 * Sends one request bundle for a single path, bounded to 320x480, and returns the first image.
	 * It returns null for an empty path, no component, an empty result, a status other than 1, or
	 * no images.
	 */
	private Bitmap getCoverBitmap( String albumArtPath) throws RemoteException{
 		Bitmap bm = null;
 		if (albumArtPath == null || albumArtPath.length()==0) {
 			Log.w(TAG, "no album art path, skip load process");
 		}
 		else if (utilityComponent == null ) {
 			Log.w(TAG, "no Utility component to load album art");
 		}
 		else {
 			Bundle param = new Bundle();
 			
 			param.putString("type","1");
 			param.putBoolean("recursive",false);
 			String[] path = new String[1];
 			path[0] = albumArtPath;
 			param.putStringArray("path",path);
 			param.putInt("maxWidth",320);
 			param.putInt("maxHeight",480);
 			param.putBoolean("force",true);
 			Bundle[] ret_bd = utilityComponent.fetchData(0,new Bundle[]{param}, 1);
 			if (ret_bd != null && ret_bd.length > 0 ) {
 				if (ret_bd[0].getInt("status")!= 1){	// 1 is success
 					Log.w(TAG, "Utility component return status: "+ret_bd[0].getInt("status") );
 				}
 				else {
 					Parcelable[] temp = ret_bd[0].getParcelableArray("images");
 					if (temp == null || temp.length < 1) {
 						Log.w(TAG, "Cannot get image from DCS.");
 					} else {
 						// Extra images are logged and ignored; only the first is used.
 						if(temp.length>1){
 							Log.w(TAG, "DCS returned "+temp.length+" images. This should never happen!");
 						}
 						bm = (Bitmap)temp[0];
 					}
 				}
 			}
 			else {
 				Log.w(TAG,"Get no data from Utility component");
 			}
 		}
 		return bm;
 	}
	
	/**
	 * The new bitmap is set on the view before the previous one is recycled, so the view never
	 * draws a recycled bitmap. A null bitmap shows the no-cover drawable and keeps the previous
	 * one alive until the next cover or uninit.
	 */
	private void setAlbumCovor(Bitmap albmCover){
		if(mAlbumCover != null){
			if (albmCover != null) { 
				mAlbumCover.setImageBitmap(albmCover);
				mAlbumArtOriginal_New = albmCover;
				if (mAlbumArtOriginal != null) {
					mAlbumArtOriginal.recycle();
					mAlbumArtOriginal = null;
				}
				mAlbumArtOriginal = mAlbumArtOriginal_New;
			}else{
				mAlbumCover.setImageResource(R.drawable.music_nocover);
			}
		}
	}
	/**
	 * Each run, posted to the UI thread, moves the message panel's absolute top to the scroller's
	 * current Y. With the default tops, start(257, 188) scrolls by -69 toward the shown position.
	 * Once the scroller finishes, the final top selects the mode and clears both flags.
	 */
	private class ScrollRunnable implements Runnable {
		private Scroller mScroller;
		/**
		 * True until start and again after stop, so an already-posted run returns early.
		 */
		private boolean isStop = true ;
		public ScrollRunnable(Context context ) {
			mScroller = new Scroller(context);
		} 
		
		public void start( int startY, int endY ){
			isStop = false ;
			mScroller.startScroll(0, startY, 0, endY-startY);
			MusicPanel.this.post(this) ;
		}

		public void run() { 
			if(mMessagePanel == null || isStop){
				return ;
			}
			// The last true result snaps to the end Y; the next run falls through to the settle
			// checks.
			if (mScroller.computeScrollOffset()){
				int y = mScroller.getCurrY();
				mMessagePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(PANEL_WIDTH,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0,y))  ;
				post(this);
			}else if (mMessagePanel.getTop() == MESSAGE_PANEL_TOP_SHOW-getPanelTopAdjust() ) {
				mControlPanelMode = ControlPanelMode.SHOW ;					
				controlPanelIsShowing = false;
				controlPanelIsHiding = false ;  
			}else if(mMessagePanel.getTop() == MESSAGE_PANEL_TOP_HIDE-getPanelTopAdjust() ) {
				mControlPanelMode = ControlPanelMode.HIDE ;
				controlPanelIsShowing = false;
				controlPanelIsHiding = false ;
				// The control panel is hidden only after the slide has fully reached the hidden
				// top.
				if (mControlPanel!=null){
					mControlPanel.setVisibility(View.INVISIBLE); 
				}


			}
		}
		
		public void stop(){
			isStop = true ;
		}
	}
	
	/*****************************************************************************
	 * Name: printDebug
	 * Description: Print memory info
	 * Input: void 
	 * Output: void
	 *****************************************************************************/
    public void printDebug()
    {                
        long nativeMax, nativeAllocated, nativeFree;
        android.os.Debug.MemoryInfo memInfo;
        
        memInfo = new android.os.Debug.MemoryInfo();
        nativeMax = android.os.Debug.getNativeHeapSize();
        nativeAllocated = android.os.Debug.getNativeHeapAllocatedSize();
        nativeFree = android.os.Debug.getNativeHeapFreeSize();
        android.os.Debug.getMemoryInfo(memInfo); 

        long dalvikMax, dalvikAllocated, dalvikFree;
        Runtime r = 
                java.lang.Runtime.getRuntime();
        // totalMemory is the heap currently reserved, so allocated is reserved minus free: 8 MB
        // reserved with 3 MB free gives 5 MB.
        dalvikMax  = r.totalMemory();
        dalvikFree = r.freeMemory();
        dalvikAllocated = dalvikMax - dalvikFree;

        // Logged at error level under its own tag so it stands out regardless of log filters.
        Log.e("LockScreenMemDebug","native_size"+nativeMax+" native_allocated "+nativeAllocated+" native_free "+nativeFree);
        Log.e("LockScreenMemDebug","native_pss"+memInfo.nativePss+" native_private_dirty "+memInfo.nativePrivateDirty+" native_shared_dirty "+memInfo.nativeSharedDirty);
        Log.e("LockScreenMemDebug","java_size"+dalvikMax+" java_allocated "+dalvikAllocated+" java_free "+dalvikFree);
        Log.e("LockScreenMemDebug","java_pss"+memInfo.dalvikPss+" java_private_dirty "+memInfo.dalvikPrivateDirty+" java_shared_dirty "+memInfo.dalvikSharedDirty);
        Log.e("LockScreenMemDebug","other_pss"+memInfo.otherPss+" other_private_dirty "+memInfo.otherPrivateDirty+" other_shared_dirty "+memInfo.otherSharedDirty);
    }	

    // Panel top adjustment, applied only while a service provider name is shown
    private int getPanelTopAdjust(){
    	// Every position subtracts this: with mSpn set, the default shown top 188 becomes 171,
    	// otherwise it stays 188.
    	if (mHtcLockScreen!=null && mHtcLockScreen.mSpn!=null){
    		return PANEL_TOP_ADJUST;
    	}else{
    		return 0;
    	}
    }
    
    /**
     * Re-places the panel for the recorded mode with the current adjustment, so it picks up a
     * change in mSpn without animating.
     */
    public void refreshLayout(){
    	if (mMessagePanel!=null){
    		if (mControlPanelMode==ControlPanelMode.SHOW){
    			mMessagePanel.setLayoutParams( 
		    			new AbsoluteLayout.LayoutParams(PANEL_WIDTH,
		    					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0,MESSAGE_PANEL_TOP_SHOW-getPanelTopAdjust()))  ;
    		}else{
    			mMessagePanel.setLayoutParams( 
		    			new AbsoluteLayout.LayoutParams(PANEL_WIDTH,
		    					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0,MESSAGE_PANEL_TOP_HIDE-getPanelTopAdjust()))  ;
    		}
    	}
    }
    
    /**
     * A positive id is used as a string resource; zero or less hides the hint with GONE so it
     * takes no layout space.
     */
    public void setHintText(int id){
    	if(mHint == null ){
    		return ;
    	}
    	if ( id > 0 ) { 
    		mHint.setText(id) ;
    		mHint.setVisibility(View.VISIBLE) ;
    	} else { 
    		mHint.setVisibility(View.GONE) ;
    	}
    } 
    
    /**
     * Both directions poke the lock screen and forward a numeric code to handleMusicMessage; this
     * one sends 4, musicPre sends 5.
     */
    private void musicNext() {
    	mHtcLockScreen.pokeWakelockscreen();
    	mHtcLockScreen.handleMusicMessage(HtcLockScreen.NonUIHandler.NON_UI_MSG_MUSIC_NEXT);
    }
    
    private void musicPre() {
    	mHtcLockScreen.pokeWakelockscreen();	
    	mHtcLockScreen.handleMusicMessage(HtcLockScreen.NonUIHandler.NON_UI_MSG_MUSIC_PRE);
    }

}

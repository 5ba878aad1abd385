/*
 * Runs mobile-network setting requests and status queries on a background HandlerThread, while
 * this Handler keeps the bookkeeping on the thread that constructs it. Public setters and
 * lifecycle calls post messages here. handleMessage creates the thread on demand, forwards each
 * request with notifyThread and counts it in receivedIntents. Each request comes back as
 * EVENT_END_INTENT, and once pause or destroy has set stopReceiveIntents and the count reaches
 * zero, finishThread tears everything down. A later request builds a new thread.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

public class MobileNetwork$NonWidgetHelper extends Handler
	{
		private static final int EVENT_INIT = 1;
		private static final int EVENT_NEW_INTENT = 2;
		private static final int EVENT_END_INTENT = 3;
		private static final int EVENT_RX_BROADCAST_INTENT = 4;
		private static final int EVENT_FORCE_UPDATE = 5;
		private static final int EVENT_ON_RESUME = 6;
		private static final int EVENT_ON_PAUSE = 7;
		private static final int EVENT_ON_DESTROY = 8;

		private HandlerThread thread;
		private Handler threadHandler;
		private MobileNetwork$ThreadCallback threadCallback;

		private Context context;
		private String privilege;
		private MobileNetwork$Selection slotNphone;
		/**
		 * Counts requests forwarded to the background thread that have not yet come back as
		 * EVENT_END_INTENT.
		 */
		private int receivedIntents;
		/**
		 * Set by pause and destroy and cleared by resume and force update. While it is set,
		 * broadcasts are dropped and the thread finishes once receivedIntents reaches zero.
		 */
		private boolean stopReceiveIntents;
		private boolean beenDestroyed;
		private BroadcastReceiver intentReceiver;

		public MobileNetwork$NonWidgetHelper(Context ctx, String prv, MobileNetwork$Selection savedSelection, MobileNetwork$ThreadCallback
				cb)
			{
				slotNphone = savedSelection;
				context = ctx;
				privilege = prv;
				threadCallback = cb;

				// The message is queued rather than handled inline, so the first query and thread
				// creation happen when this handler's looper processes it.
				sendEmptyMessage(EVENT_INIT);
			}

		@Override
		public void handleMessage(Message msg)
			{
				StringBuilder log = null;

				switch (msg.what)
					{
						case EVENT_INIT:
							{
								createThread();
								receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2,
										MobileNetwork.createQueryIntentForBackgroundHandler(context, slotNphone, appendLogTag(log, "d.")));
							}
							break;

						case EVENT_NEW_INTENT:
							{
								createThread();
								receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, msg.obj);
							}
							break;

						case EVENT_END_INTENT:
							{
								receivedIntents--;
								// Finishing needs both conditions, so a pause that arrives while
								// requests are in flight keeps the thread alive until the last
								// reply.
								if (stopReceiveIntents && receivedIntents <= 0) finishThread();
							}
							break;

						case EVENT_FORCE_UPDATE:
						case EVENT_ON_RESUME:
							{
								stopReceiveIntents = false;
								// A resume sends a query only when the thread had to be created
								// here; a force update always sends one.
								if (createThread() || msg.what == EVENT_FORCE_UPDATE)
									receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2,
											MobileNetwork.createQueryIntentForBackgroundHandler(context, slotNphone, appendLogTag(log, msg.what ==
											EVENT_FORCE_UPDATE ? "f." : "g.")));
							}
							break;

						case EVENT_ON_PAUSE:
						case EVENT_ON_DESTROY:
							{
								stopReceiveIntents = true;
								// no more new message, try to finish the thread if need
								if (receivedIntents <= 0) finishThread();
							}
							break;

						case EVENT_RX_BROADCAST_INTENT:
							{
								// A message whose obj is not an Intent is still forwarded, with a
								// null intent and no log tag.
								if (!stopReceiveIntents)
									{
										Intent broadcastIntent = null;
										if (msg.obj != null && msg.obj instanceof Intent)
											{
												broadcastIntent = (Intent)msg.obj;
												broadcastIntent.putExtra("logTag", appendLogTag(null, "e."));
											}
										receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, broadcastIntent);
									}
							}
							break;

						default:
							break;
					}

				if (log != null) Log.d("LibMobileNetwork", log.toString(), null);
			}

		/**
		 * Returns true only when it starts a new thread. The receiver is registered with
		 * threadHandler as its scheduler, so onReceive runs on the background thread. A failed
		 * registration is ignored and the thread keeps running.
		 */
		private boolean createThread()
			{
				boolean ret = false;

				if (thread == null)
					{
						ret = true;
						thread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
						thread.start();

						threadHandler = MobileNetwork.createBackgroundHandler(context, thread.getLooper(), null, threadCallback, true, slotNphone, null);
						intentReceiver = new MobileNetwork$NonWidgetHelper$1(this);
						try
							{
								context.registerReceiver(intentReceiver, new IntentFilter("com.htc.intent.action.MOBILEDATA_MODE"), "com.htc.permission.APP_PLATFORM", threadHandler);
							}
						catch (Throwable error)
							{
							}
					}

				return ret;
			}

		/**
		 * Unregisters the receiver before dropping the handler and stopping the thread, and
		 * ignores unregister failures. It does nothing when no thread exists.
		 */
		private void finishThread()
			{
				if (thread == null) return;

				try
					{
						context.unregisterReceiver(intentReceiver);
					}
				catch (Throwable error)
					{
					}
				intentReceiver = null;

				threadHandler = null;
				MobileNetwork.destroyThread(thread);
				thread = null;
			}

		/**
		 * Returns receivedIntents plus one when the message is sent, or the count unchanged when
		 * sending throws, for instance when threadHandler is null. Callers store the result back
		 * into receivedIntents.
		 */
		private int notifyThread(int event, int arg1, int arg2, Object obj)
			{
				int ret = receivedIntents;

				try
					{
						// the background thread sends EVENT_END_INTENT back to this helper when done
						Object[] callbackInfo = new Object[] {obj, MobileNetwork$NonWidgetHelper.this, EVENT_END_INTENT, null};
						threadHandler.sendMessage(threadHandler.obtainMessage(event, arg1, arg2, callbackInfo));
						ret++;
					}
				catch (Throwable error)
					{
					}

				return ret;
			}

		/**
		 * Builds the tag from the low 12 bits of this object's identity hash in hex, plus logSn. A
		 * hash of 0x1A2B3C with "a." gives "[b3c.a.] ".
		 */
		private String appendLogTag(StringBuilder log, String logSn)
			{
				StringBuilder ret = new StringBuilder();

				ret.append('[');
				ret.append(Integer.toHexString(System.identityHashCode(this) & 0x000000FFF));
				ret.append('.');

				if (logSn != null) ret.append(logSn);
				ret.append("] ");

				if (log != null) log.append(ret.toString());
				return ret.toString();
			}

		public void setDataRoaming(MobileNetwork$DataRoamingSetting setting)
			{
				if (beenDestroyed) return;
				Intent setupIntent = MobileNetwork.createSetupIntentForBackgroundHandler(
						context, slotNphone, "roamingSetting", setting, privilege, appendLogTag(null, "b."));
				sendMessage(obtainMessage(EVENT_NEW_INTENT, setupIntent));
			}

		public void setMobileData(MobileNetwork$Setting setting)
			{
				if (beenDestroyed) return;
				Intent setupIntent = MobileNetwork.createSetupIntentForBackgroundHandler(
						context, slotNphone, "dataSetting", setting, privilege, appendLogTag(null, "a."));
				sendMessage(obtainMessage(EVENT_NEW_INTENT, setupIntent));
			}

		public void setDataRoamingSound(MobileNetwork$Setting setting)
			{
				if (beenDestroyed) return;
				Intent setupIntent = MobileNetwork.createSetupIntentForBackgroundHandler(
						context, slotNphone, "roamSoundSetting", setting, privilege, appendLogTag(null, "c."));
				sendMessage(obtainMessage(EVENT_NEW_INTENT, setupIntent));
			}

		/**
		 * Used to connect the event between NonWidgetHelper (@UI thread) and its
		 * ThreadCallback (@background thread).
		 */
		public void onResume()
			{
				if (beenDestroyed) return;
				sendEmptyMessage(EVENT_ON_RESUME);
			}

		/**
		 * Used to connect the event between NonWidgetHelper (@UI thread) and its
		 * ThreadCallback (@background thread).
		 */
		public void onPause()
			{
				if (beenDestroyed) return;
				sendEmptyMessage(EVENT_ON_PAUSE);
			}

		/**
		 * Used to force the update.
		 */
		public void forceCallbackUpdate()
			{
				if (beenDestroyed) return;
				sendEmptyMessage(EVENT_FORCE_UPDATE);
			}

		/**
		 * Stop all actions, and destroy NonWidgetHelper.<br>
		 * Any NonWidgetHelper should call this function to notify the
		 * ThreadCallback.
		 */
		public void destroy()
			{
				// The destroy message is queued before the flag is set, so handleMessage still
				// receives it while every later public call returns early.
				if (beenDestroyed) return;
				sendEmptyMessage(EVENT_ON_DESTROY);
				beenDestroyed = true;
			}
	}

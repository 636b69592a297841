/*
 * Shows and hides one on-screen draw command through a small lifecycle. setDrawCommand moves from
 * idle (0) to ready (1), and show moves to showing (2) and posts message 1. Message 1 sends the
 * show command, schedules an automatic stop after the delay and queues per-section messages. A
 * stop, either the timeout (message 2) or hide(), returns to ready and posts message 3. Message 3
 * sends the hide command, cancels pending messages and calls release (state 3), which posts
 * message 5 to clear the data source and return the shared handler. Since state 3 never returns to
 * 0, each displayer can be used for only one draw command. All instances share one handler thread,
 * and each message carries its displayer as obj.
 */
package com.pelmezo.ktv;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelmezo.android.stb.util.concurrent.SharedHandlerHolder;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.command.GeneralDrawCommand;

public class OsdDisplayer {
	/**
	 * Shared by every instance; each one acquires it when built and releases it through message 5.
	 */
	private static final SharedHandlerHolder<Handler> sharedHandler = new SharedHandlerHolder<Handler>(
			30000L) {
		@Override
		protected Handler createHandler() {
			HandlerThread handlerThread = new HandlerThread(
					"image-player-ctrl");
			handlerThread.start();
			// messageCallback is declared after this field, but createHandler only runs at acquire
			// time, after class initialization, so the callback is already set.
			return new Handler(handlerThread.getLooper(), messageCallback);
		}
	};

	/**
	 * A subclass adds drawing details in buildCommand; the layer, section and display are fixed at
	 * construction.
	 */
	public static abstract class OsdDrawCommand {
		public final String layer;

		public final String section;

		/**
		 * In milliseconds. A value above 0 hides the command automatically; 0 or less keeps it
		 * shown until hide().
		 */
		final long delay;

		public final String display;

		protected OsdDrawCommand(String layer, long delay, String display) {
			this(layer, "DEFAULT", delay, display);
		}

		protected OsdDrawCommand(String layer, String section, long delay,
				String display) {
			super();
			this.layer = layer;
			this.section = section;
			this.delay = delay;
			this.display = display;
		}

		protected abstract void buildCommand(GeneralDrawCommand.Builder builder);

		/**
		 * Does not call buildCommand; it hides only the named section.
		 */
		final GeneralDrawCommand buildHide() {
			return GeneralDrawCommand.builder(layer).display(display).hide()
					.newSection(section).build();
		}

		/**
		 * The base builder is set up before the subclass adds to it, and the result is then
		 * checked. A changed layer or operation throws. Extra sections are only warned about,
		 * because buildHide targets just the one section.
		 */
		final GeneralDrawCommand buildShow() {
			GeneralDrawCommand.Builder builder = GeneralDrawCommand.builder(
					layer).show().newSection(section).display(display);
			buildCommand(builder);

			GeneralDrawCommand command = builder.build();
			GeneralDrawCommand.GeneralDrawRequest request = command.request;
			if (!request.layer.equals(layer)) {
				throw new RuntimeException(
						"you must not change layer in addDrawInfo implementation");
			}
			if (!request.opt.equals("show")) {
				throw new RuntimeException(
						"you must not change operation in addDrawInfo implementation");
			}
			if (request.sections.size() > 1) {
				Logger.warn("you should not add new section(s) in addDrawInfo implementation, it will be shown though, but it will be impossible to hide them");
			}
			return command;
		}
	}

	public interface OsdCompleteListener {
		void onComplete(OsdDisplayer displayer);
	}

	private static Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages without a target or data source do nothing, so messages that arrive after
			// message 5 has cleared the data source are harmless.
			OsdDisplayer target = (OsdDisplayer) msg.obj;
			if (target == null) {
				return true;
			}

			OsdDrawCommand dataSource = target.dataSource;
			if (dataSource == null) {
				return true;
			}

			switch (msg.what) {
			case 1:
				applyShow(dataSource);
				if (dataSource.delay > 0) {
					target.sendDelayed(2, dataSource.delay);
				}
				// Each positive id becomes message 4 with arg1 = id and a delay of id
				// milliseconds: id 1500 calls onSectionChanged(1500) 1.5 s after showing.
				int[] sectionIds = target.sectionIds;
				if (sectionIds != null && sectionIds.length > 0) {
					for (int id : sectionIds) {
						if (id > 0) {
							target.sendDelayedMessage(4, id, 0, id);
						}
					}
				}
				break;
			case 2:
				// Timeout path: user is false, so onReset is skipped, and the listener is
				// notified.
				target.stopPlayback(false);
				target.notifyListener();
				break;
			case 3:
				applyHide(dataSource);
				// arg1 is 1 only when hide() started the stop.
				if (msg.arg1 == 1) {
					target.onReset();
				}
				// Drops this displayer's pending section, hide and timeout messages, so a queued
				// timeout cannot stop it a second time.
				target.cancelMessage(4);
				target.cancelMessage(3);
				target.cancelMessage(2);
				// Succeeds because stopPlayback already set the state back to ready.
				target.release();
				break;
			case 4:
				target.onSectionChanged(msg.arg1);
				break;
			case 5:
				target.cancelMessages();
				target.clearDataSource();
				target.releaseHandler();
				break;
			}
			// Returning false lets Handler.handleMessage run too, which does nothing for a plain
			// Handler.
			return false;
		}
	};

	private OsdCompleteListener listener;

	private OsdDrawCommand dataSource;

	/**
	 * 0 idle, 1 ready, 2 showing, 3 released; always changed under this object's lock.
	 */
	private int state = 0;

	private Handler handler;

	private int[] sectionIds;

	/**
	 * The null check makes sure each instance releases the shared handler at most once.
	 */
	private synchronized void releaseHandler() {
		if (handler != null) {
			handler = null;
			sharedHandler.release();
		}
	}

	private void cancelMessages() {
		Handler h = handler;
		if (h != null) {
			// Removes only messages whose obj is this displayer, so other instances on the shared
			// handler are unaffected.
			h.removeCallbacksAndMessages(this);
		}
	}

	{
		// Runs at construction, so every displayer holds the shared handler until message 5.
		handler = sharedHandler.acquire();
	}

	/**
	 * Hook that runs on the handler thread after a hide() started by the caller.
	 */
	public void onReset() {

	}

	/**
	 * The send helpers do nothing once the handler has been released.
	 */
	private void sendMessage(int what, int arg1, int arg2) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, arg1, arg2, this));
		}
	}

	private void sendDelayedMessage(int what, int arg1, int arg2, long delay) {
		Handler h = handler;
		if (h != null) {
			h.sendMessageDelayed(
					h.obtainMessage(what, arg1, arg2, this), delay);
		}
	}

	private void sendDelayed(int what, long delay) {
		Handler h = handler;
		if (h != null) {
			h.sendMessageDelayed(h.obtainMessage(what, this), delay);
		}
	}

	/**
	 * Only allowed while showing; other states just log. It returns to ready before queuing the
	 * hide.
	 */
	private void stopPlayback(boolean user) {
		synchronized (this) {
			if (state != 2) {
				Logger.error("TVImagePlayer",
						"stop called with non-STARTED state, nothing will be done");
				return;
			}
			state = 1;
		}
		sendMessage(3, user ? 1 : 0, 0);
	}

	private void notifyListener() {
		OsdCompleteListener callback = this.listener;
		if (callback != null) {
			callback.onComplete(this);
		}
	}

	private void cancelMessage(int what) {
		Handler h = handler;
		if (h != null) {
			h.removeMessages(what, this);
		}
	}

	private void sendCommand(int what) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, this));
		}
	}

	private static void applyHide(OsdDrawCommand source) {
		GeneralDrawCommand command = source.buildHide();
		CommandDispatcher.getInstance().sendCommand(command);
	}

	private static void applyShow(OsdDrawCommand source) {
		GeneralDrawCommand command = source.buildShow();
		CommandDispatcher.getInstance().sendCommand(command);
	}

	/**
	 * Clears only after release, under the same lock that guards state.
	 */
	private void clearDataSource() {
		synchronized (this) {
			if (state == 3) {
				dataSource = null;
			}
		}
	}

	/**
	 * Hook that runs on the handler thread for each scheduled section message.
	 */
	public void onSectionChanged(int sectionId) {

	}

	/**
	 * Requires ready, so setDrawCommand must come first. Drawing happens later on the handler
	 * thread.
	 */
	public void show() {
		synchronized (this) {
			if (state != 1) {
				Logger.error("TVImagePlayer",
						"start() called with non-READY state\uff0c nothing will be done");
				return;
			}
			state = 2;
		}
		sendCommand(1);
	}

	/**
	 * This path does not notify the completion listener; only the timeout does.
	 */
	public void hide() {
		stopPlayback(true);
	}

	public void setOnCompleteListener(OsdCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Only allowed from ready. After a show, message 3 calls this itself.
	 */
	public void release() {
		synchronized (this) {
			if (state != 1) {
				Logger.error("TVImagePlayer", "release called with wrong state: "
						+ state);
				return;
			}
			state = 3;
		}
		sendCommand(5);
	}

	/**
	 * Allowed once, on an idle displayer; a null source throws at once.
	 */
	public void setDrawCommand(OsdDrawCommand source) {
		if (source == null) {
			throw new NullPointerException(
					"data source cannot be null");
		}
		synchronized (this) {
			if (state != 0) {
				throw new IllegalStateException(
						"setDataSource must be called on an idle player");
			}
			dataSource = source;
			state = 1;
		}
	}

}

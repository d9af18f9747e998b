/*
 * Runs one game streaming session on top of GCClientActivity. onCreate checks the connection
 * extras, sets up audio and render mode through GCGamePad, creates one surface view, starts
 * NativeStartThread and places the gamepad overlay above the video. Native code calls back through
 * the static methods (recvAppMsgCallbackForNative, renderCallbackForNative,
 * stopCallbackForNative), which reach the activity through the static instance field and the
 * static mHandler. While the activity is paused, work that needs the UI is held in isResumed,
 * pendingDialogFlag and sessionState, and onResume replays it.
 */
package jp.co.ralretro.base.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.W;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gcclient.base.app.ui.activity.GCClientActivity;
import gcclient.base.app.ui.view.GC_GLSurfaceView;
import gcclient.base.app.ui.view.GC_NativeSurfaceView;
import gcclient.settings.stream.StreamSettings;
import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.tb.kan4.itm.R;
import jp.ralrerio.app.SharedApplication;

/**
 * スタンドアロン遊撃ゲームストリーミングモードアクティビティ
 *
 * GCクライアントアクティビティを継承
 *
 */
public class StreamingModeActivity extends GCClientActivity implements View.OnClickListener {
	private static final String TAG = "streaming";
	private static final String MESSAGE_KEY = "sendValue";
	private static final String MESSAGE_STATUS = "sendStatus";
	private static final String MESSAGE_ERROR = "error";
	/**
	 * Message.what codes; the obtainMessage calls in this class post several of them to mHandler,
	 * and package-private access lets other classes in the package use them too.
	 */
	static final int MESSAGE_TYPE_DPAD = 1;
	static final int MESSAGE_TYPE_KEY = 2;
	static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
	static final int MESSAGE_TYPE_MOUSE_POS = 4;
	static final int MESSAGE_TYPE_ANALOGL = 5;
	static final int MESSAGE_TYPE_ANALOGR = 6;
	static final int MESSAGE_TYPE_MODECHG = 7;
	static final int MESSAGE_TYPE_MOUSE_BUTTONR = 8;
	static final int MESSAGE_TYPE_MOUSE_WHEEL = 9;
	static final int MESSAGE_TYPE_MOUSE_BUTTONMID = 10;
	static final int MESSAGE_TYPE_GAME_CONFIG = 11;
	static final int MESSAGE_TYPE_MOUSE_STATUS = 12;
	static final int MESSAGE_TYPE_MOUSE_STATUS_CLEAN = 13;
	static final int MESSAGE_TYPE_MOUSE_BUTTONL_CANCEL = 14;
	static final int MESSAGE_TYPE_DELAY_SEND_INPUT = 15;
	static final int MESSAGE_TYPE_DELAY_SEND_POS = 16;
	static final int MESSAGE_TYPE_FAIL_START = 17;
	static final int MESSAGE_TYPE_FAIL_START_OTHER = 18;
	static final int MESSAGE_TYPE_CLOSEMENU = 20;	
	static final int MESSAGE_TYPE_TOUCH0_SEND = 30;
	static final int MESSAGE_TYPE_TOUCH1_SEND = 31;
	static final int MESSAGE_TYPE_STOPSCALING = 32;
	static final int MESSAGE_TYPE_CONNECT_SERVER = 40;
	static final int MESSAGE_TYPE_START_RENDER = 41;

	static final int GC_AXIS_MOUSE_X = 0x100;
	static final int GC_AXIS_MOUSE_Y = 0x101;
	static final int GC_AXIS_MOUSE_BUTTON_LEFT = 0x102;
	static final int GC_AXIS_MOUSE_BUTTON_RIGHT = 0x103;
	static final int GC_AXIS_MOUSE_BUTTON_MIDDLE = 0x105;
	static final int GC_AXIS_MOUSE_WHEEL = 0x106;
	static final int GC_AXIS_TOUCH_0 = 0xF0;
	static final int GC_AXIS_TOUCH_1 = 0xF1;
	static final int GC_AXIS_ANALOGL_X = 0x80;
	static final int GC_AXIS_ANALOGL_Y = 0x81;
	static final int GC_AXIS_ANALOGR_X = 0x82;
	static final int GC_AXIS_ANALOGR_Y = 0x83;
	/**
	 * Both slots of the int array sent with MESSAGE_TYPE_GAME_CONFIG are filled with this value.
	 */
	private static final int GAMEPAD_RES_NONE = 0;

	private NativeStartThread streamThread = null;
	/**
	 * Created in onCreate with mHandler, but started only when the connection extras are valid;
	 * handed to GamepadOverlay.setSender, and stopped and cleared in releaseSession.
	 */
	static DelayedEventThread mGCMosueDelay = null;
	/**
	 * Armed by startConnection and cancelled by the first renderCallbackForNative; if no render is
	 * reported in time, RenderTimeoutTask runs instead.
	 */
	static Timer mRenderTimer = null;
	/**
	 * At most one of the two surface views exists: onCreate picks it by systemType. Both are
	 * static so that static callbacks such as setScale and renderCallbackForNative can reach them.
	 */
	private static GC_GLSurfaceView gcclientBuffuerView = null;
	static GC_NativeSurfaceView gcclientNativeBuffuerView = null;
	public static Surface gcSurface;

	static NotificationManager notificationManager;

	private boolean showGamepad = true;
	/**
	 * Set to true after setContentView; the next touch or focus change runs
	 * GamepadOverlay.updateLayout once and clears it.
	 */
	boolean needsRefresh = false;
	private boolean autoZoomEnabled = false;
	int pendingValue = 0;
	/**
	 * True from onCreate until releaseSession clears it; while set, onClick ignores both buttons.
	 */
	boolean inputBlocked = false;
	/**
	 * Set when the settings screen is opened; onPause and onResume read it to choose their branch,
	 * and each of them clears it.
	 */
	private boolean returningFromSettings = false;
	private boolean purchased;
	private int playTime;
	private Timer backgroundTimer = null;
	private boolean vibrationEnabled = false;
	/**
	 * Set by onGameConnected; renderCallbackForNative asks for a render only while it is true.
	 */
	static boolean gameServerConnected = false;
	static final int ANALOG_MAX_DATA = 0xFFFF;
	/**
	 * The analog range is symmetric: -65535 to 65535.
	 */
	static final int ANALOG_MIN_DATA = -ANALOG_MAX_DATA;
	private static final String INPUT_DEVICE_VALUE = "SingleGameApp Android";
	private static final String INPUT_DEVICE_HEADER = "SingleGameApp ";
	private static final String INPUT_DEVICE_FOOTER = ";Android";

	static String systemType;

	/**
	 * setScale changes the zoom factor and status text only while this is non-zero; setScaleFlag
	 * is the only setter besides the reset in onCreate.
	 */
	private static int mScalingFlag;
	private static float mScale;	// 現在の拡大率
	/**
	 * Last pointer position used by setScale to compute a pan delta; onCreate sets it to -1 to
	 * mean "no previous point".
	 */
	private static float mOldX;
	private static float mOldY;

	public static TextView mouse_status;

	private static boolean m_bSystemEnd = false;
	public String userInfo;
	private StopSessionReceiver stopReceiver = new StopSessionReceiver(this);
	private ResumeReceiver resumeReceiver = new ResumeReceiver(this);
	/**
	 * 1 means a dialog was asked for while the activity was paused; onResume shows it once and
	 * resets it to 0.
	 */
	private int pendingDialogFlag = 0;
	/**
	 * 1 while the progress dialog is up from onCreate, 2 when a connection or wait-screen event
	 * arrived while paused (onResume then dismisses the progress dialog), 0 otherwise.
	 */
	private int sessionState = 0;
	/**
	 * True from construction, false from onPause until the end of onResume; each UI step that
	 * would show or dismiss a dialog checks it first and otherwise defers.
	 */
	private boolean isResumed = true;
	private GamepadInputHandler touchHandler = null;
	private String dialogMessage = null;
	private String dialogTitle = null;

	private static final int SCALING_CLEAR=0;
	private static final int SCALING_FIRST_PUSH=1;
	private static final int SCALING_SECOND_PUSH=2;

	public static final String INTENT_KEY_RESTART_GAME = "restart_game";
	public static final String STOP_SESSION_BROADCAST_NAME = "jp.co.tb.kan4.stopStreamingSession";
	public static final String RESUME_SESSION_BROADCAST_NAME = "jp.co.tb.kan4.resumeStreamingSession";
	public static final String LOCAL_FILE = "technobrain-haneda";

	/**
	 * Flags for recvAppMsgCallbackForNative; they are static because the native callback is static
	 * and lives as long as the process.
	 */
	private static boolean m_bConnectGame = false;
	static String inputConfigName;
	private static boolean m_bstartingGame = false;
	private static boolean m_bInputonly = false;
	private static boolean m_bStartGameMsg = false;
	/**
	 * Set in onCreate; the static native callbacks use it to reach userInfo, purchased, playTime
	 * and runOnUiThread, so they depend on onCreate having run.
	 */
	static StreamingModeActivity instance = null;
	private static final String GAMESTART_ATC = "GAMESTART:";
	private static final String PUTCONFIG_ATC = "PUTCONFIG:";
	private static final String GAME_TITLE_NEPTUNE = "TechnoBrainATC4Itm";
	private static final String GAME_TITLE_RIBBON = "ribbon";

	private static long last_status_set_time;
	private static int m_game_title;

	/**
	 * ハンドラクラス、別スレッドからここにメッセージが来る
	 *
	 */
	@SuppressLint("HandlerLeak")
	final static Handler mHandler = new ActivityMessageHandler(Looper.myLooper());

	/**
	 * Tears down the session without finishing the activity (exitStreaming adds finish). It
	 * broadcasts the stop name, handles the progress dialog, stops native, releases the views and
	 * native resources, stops the delayed event thread, clears the flags and cancels
	 * notifications.
	 */
	final void releaseSession() {
		// ストリーミング終了IDを通知
		String[] bcnames = {
				"jp.ralrerio.browser.stopWebSession",
				};
		for(String bcname : bcnames) {
			Intent countdown = new Intent(bcname);
			sendBroadcast(countdown);
		}
		// When paused, the progress dialog is not dismissed; sessionState 1 is recorded instead.
		if(isResumed) {
			dismissProgressDialog();
		}
		else {
			sessionState = 1;
		}

		// ネイティブ停止
		GCGamePad.stopNative();

		// サーフェス破棄
		if (gcclientBuffuerView != null) {
			// The native side was already stopped just above, so the GL view is released after
			// native rendering has been told to stop.
			gcclientBuffuerView.release();
			gcclientBuffuerView = null;
		}
		if (gcclientNativeBuffuerView != null) {
			gcclientNativeBuffuerView = null;
		}
		// Runs after both view references are cleared, so no static callback reaches a view after
		// native resources are gone.
		GCGamePad.releaseResources();

		GamepadOverlay.resetHold();

		// Clearing the overlay's sender stops GamepadOverlay from posting to the thread that was
		// just stopped.
		if (mGCMosueDelay != null) {
			mGCMosueDelay.stopLoop();
			mGCMosueDelay = null;
			GamepadOverlay.setSender(null);
		}

		gameServerConnected = false;
		inputBlocked = false;
		// notificationManager is static and is assigned by updateNotification, which onResume
		// calls.
		notificationManager.cancelAll();
	}

	final void exitStreaming() {
		releaseSession();
		finish();
	}

	/**
	 * Reads the native exit status once and resets it at once, so a later call does not see the
	 * same status again.
	 */
	protected void handleSessionEnd() {
		// ネイティブ終了により割り込む各エラーに対応
		int errorType = GCGamePad.getExitStatus();

		// ネイティブ終了ステータスをリセット
		GCGamePad.resetExitStatus();

		String message;
		String title;
		// Statuses 13, 1, 2 and 3 pick a title and message and fall through to the dialog code
		// below; any other status releases the session and finishes with no dialog. Example:
		// status 1 gives the streaming_idle_timeout message with the streaming_notice title.
		switch (errorType) {
		default:
			releaseSession();
			finish();
			return;

		case 13:
			message = SharedApplication.getInstance().getString(R.string.streaming_stuck_connection);
			title = W.o();
			break;

		case 1:
			message = SharedApplication.getInstance().getString(R.string.streaming_idle_timeout);
			title = SharedApplication.getInstance().getString(R.string.streaming_notice);
			break;

		case 3:
			message = SharedApplication.getInstance().getString(R.string.streaming_paid_time_exceed);
			title = SharedApplication.getInstance().getString(R.string.streaming_notice);
			break;

		case 2:
			message = SharedApplication.getInstance().getString(R.string.streaming_paid_time_exceed);
			title = SharedApplication.getInstance().getString(R.string.streaming_notice);
			break;
		}

		// Same deferral as queueDialog: shown now if resumed, otherwise pendingDialogFlag makes
		// onResume show it.
		dialogTitle = title;
		dialogMessage = message;
		if(isResumed) {
			showDialog();
		}
		else {
			pendingDialogFlag = 1;
		}
	}

	/**
	 * Stores the text first, so the dialog shown later by onResume still has this title and
	 * message.
	 */
	public void queueDialog(String title, String message) {
		dialogTitle = title;
		dialogMessage = message;
		if(isResumed) {
			showDialog();
		}
		else {
			pendingDialogFlag = 1;
		}
	}

	ViewGroup rootView;
	private View gamepadView;

	/**
	 * The fade is stopped before the inputBlocked check, so taps still stop it while input is
	 * blocked.
	 */
	@Override
	public void onClick(View v) {
		GamepadOverlay.stopFadeIfRunning();
		if (inputBlocked) return;
		switch (v.getId()) {
		case R.id.system_menu:
		{
			Resources res = getResources();
			// The OK button goes to GamepadResetListener, and Cancel, cancel and key events go to
			// the Exit and BackKey listeners.
			new AlertDialog.Builder(this, R.style.RalrerioDialogStyle).setTitle("")
				.setMessage(res.getString(R.string.streaming_preference_end_game_dialog_header))
					.setPositiveButton(res.getString(R.string.general_ok), new GamepadResetListener(this))
					.setNegativeButton(res.getString(R.string.general_cancel), new ExitOnClickListener(this))
					.setOnCancelListener(new ExitOnCancelListener(this))
					.setOnKeyListener(new BackKeyListener(this))
					.show();
		}
			break;
		case R.id.settings:
		{
			GamepadOverlay.vibrate();
			// needsRefresh makes the next touch or focus change after coming back rerun
			// updateLayout.
			needsRefresh = true;
			Intent settings = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);
			settings.putExtra("gamepadmode", 0);
			settings.putExtra("userinfo", userInfo);
			settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settings);
			// startActivity does not pause this activity at once; onPause runs later on the UI
			// thread, so it already sees this flag.
			returningFromSettings = true;
		}
		default:
			break;
		}
	}

	/**
	 * setContentView in onCreate triggers this while needsRefresh is still false (it is set at the
	 * end of onCreate), so the first content set does not update the overlay.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (needsRefresh) {
			GamepadOverlay.updateLayout(null);
		}
	}

	/**
	 * Order matters: the views must be attached and setContentView called before the overlay ids
	 * are resolved and the views initialized. The receivers must be registered here because
	 * onDestroy unregisters them.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		instance = this;
		needsRefresh = false;
		rootView = new OverlayFrameLayout(this, this);

		String hostName = null;
		int port = 0;
		String securityToken = null;
		long timeout = 0;
        inputConfigName = null;	// 入力デバイスの指定を初期化
        Resources res = getResources();
		// The layout is looked up by name at runtime; when no resource has that name,
		// getIdentifier returns 0 and the compiled R.layout.streaming_gamepad is used.
		int gamepadResource = res.getIdentifier("streaming_gamepad", "layout", getPackageName());
		if(gamepadResource == 0) {
			gamepadResource = R.layout.streaming_gamepad;
		}
		gamepadView = getLayoutInflater().inflate(gamepadResource, null);

		showProgressDialog();

		// The progress dialog stays up and input stays blocked until a connection, dialog or
		// release event changes them.
		sessionState = 1;
		inputBlocked = true;

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			hostName = extras.getString("hostname");
			port = extras.getInt("port");
			securityToken = extras.getString("securitytoken");
			timeout = extras.getLong("starttime");
			userInfo = extras.getString("userinfo");
			systemType = extras.getString("systemtype");
			purchased = extras.getBoolean("purchase");
			playTime = extras.getInt("playtime");
		}

		mGCMosueDelay = new DelayedEventThread(mHandler);
		// starttime is compared with the current time in milliseconds. Example: starttime = now -
		// 6000 gives now - 5000 > now - 6000, so the session is refused. A missing extra leaves
		// timeout at 0, which also counts as timed out.
		boolean timedOut = System.currentTimeMillis() - 5000 > timeout;
		// On this error path no native thread, surface view or touchHandler is created, and
		// mGCMosueDelay is created but not started.
		if(hostName == null || port == 0 || securityToken == null || timedOut) {
			String title = W.o();
			String message = W.n();
			dialogTitle = title;
			dialogMessage = message;
			if(isResumed) {
				showDialog();
			}
			else {
				pendingDialogFlag = 1;
			}
		}
		else {
			AudioManager managerAudio = (AudioManager) getSystemService(AUDIO_SERVICE);
			// The property is a decimal string; when it is null, frame_size keeps the 1024
			// default.
			String size = managerAudio.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);//フレームサイズ取得
			int frame_size = 1024;// default buffer size
			if(size != null) {
				frame_size = Integer.parseInt(size);
			 }

			// システムタイプでサンプリングレートを切り替える
			int hz;
			// systemType must be non-null here. "0x200" and "0x100" give 44100 Hz and any other
			// value gives 48000.
			if(systemType.equals("0x200")
			|| systemType.equals("0x100")) {
				hz = 44100;
			}
			else {
				hz = 48000;
			}
			// A configured period size of 0 or less falls back to the device's frames per buffer.
			int periodSize = StreamSettings.getAudioPeriodSize();
			if(periodSize <= 0) {
				periodSize = frame_size;
			}
			GCGamePad.setAudioConfig(hz, periodSize);
			int bufferSize = StreamSettings.getBufferSize();

			// "0x100" and "0x101" get the GL view with render mode 0, and every other type gets
			// the native view with mode 1. So "0x101" is GL at 48000 Hz and "0x200" is native at
			// 44100 Hz.
			if(systemType.equals("0x100")
			|| systemType.equals("0x101") ) {
				gcclientBuffuerView = new GC_GLSurfaceView(SharedApplication
						.getInstance().getApplicationContext());
				GCGamePad.setRenderMode(0, bufferSize);
			} else {
				gcclientNativeBuffuerView = new GC_NativeSurfaceView(
						SharedApplication.getInstance().getApplicationContext());
				GCGamePad.setRenderMode(1, bufferSize);
			}

			// The thread is only constructed here and is started after the server and token are
			// set.
			streamThread= new NativeStartThread(this);

			// The server and token are set before the thread starts, so the native side sees them
			// when it begins.
			GCGamePad.setServer(hostName, port);
			GCGamePad.setSecurityToken(securityToken);
			streamThread.start();

			touchHandler = new GamepadInputHandler(this);
			SharedApplication.setStreaming(true);
			// The only place the delayed event thread is started.
			mGCMosueDelay.start();
		}

		// Runs on both paths, so the overlay holds a sender even when the connection extras were
		// invalid.
		GamepadOverlay.setSender(mGCMosueDelay);
		//タイトルなしのフルスクリーン全画面
		this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		//Viewの設定をします。
		if(gcclientBuffuerView != null) {
			// The surface view is added before gamepadView, so the gamepad is drawn on top of the
			// video.
			rootView.addView(gcclientBuffuerView);
		}

		if(gcclientNativeBuffuerView != null) {
			rootView.addView(gcclientNativeBuffuerView);
		}
		rootView.addView(gamepadView);
		this.setContentView(rootView);

		// The table has room for 50 name/type pairs. fillScalingLayoutIds must return a count of 50 or
		// less, or the loop below goes out of bounds.
		String[][] idTable=new String[50][2];
		int count = GamepadOverlay.fillScalingLayoutIds(this, instance, rootView, gamepadView, idTable);
		int convertedIds[] = new int[count];
		for(int i = 0; i < count; ++i) {
			// getIdentifier returns 0 for names that do not resolve, so unresolved entries reach
			// setupScalingLayout as 0.
			convertedIds[i] = getResources().getIdentifier(idTable[i][0], idTable[i][1], getPackageName());
		}
		GamepadOverlay.setupScalingLayout(convertedIds);
		GamepadOverlay.setHandler(mHandler);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
		// The overlay is given the display height in pixels.
		GamepadOverlay.markActivity(point.y);
		// 画面を消灯しない
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 画面点灯の維持
		rootView.setKeepScreenOn(true);

		// Views are initialized only after they are attached to rootView and the content is set.
		if(gcclientBuffuerView != null) {
			gcclientBuffuerView.initialize();
		}
		if(gcclientNativeBuffuerView != null){
			gcclientNativeBuffuerView.initialize();
		}

        // Both receivers are unregistered in onDestroy.
        IntentFilter iFilter = new IntentFilter(STOP_SESSION_BROADCAST_NAME);
        registerReceiver(stopReceiver, iFilter);
        IntentFilter resumeFilter = new IntentFilter(RESUME_SESSION_BROADCAST_NAME);
        registerReceiver(resumeReceiver, resumeFilter);

        // Set after setContentView, so the next touch or focus change performs the first overlay
        // layout.
        needsRefresh = true;
        //サービス停止ボタン表示
		Button endButton = findViewById(R.id.system_menu);
		endButton.setOnClickListener(this);
		//設定ボタンの表示
		Button settingsButton = findViewById(R.id.settings);
		settingsButton.setOnClickListener(this);

        hideSystemUi();

        //画面スケーリングの初期化
        mScale = 1.0f;
        // -1 marks that setScale has no earlier point to pan from yet.
        mOldX = -1f;
        mOldY = -1f;
        mScalingFlag = 0;
	}

	/**
	 * Refreshes the layout once if needed, forwards the event to the overlay with the current
	 * showGamepad setting, and returns true for every touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(needsRefresh) {
			needsRefresh = false;
			GamepadOverlay.updateLayout(null);
		}
		GamepadOverlay.onTouchEvent(mHandler, event, showGamepad);
		return true;
	}

	/**
	 * Refreshes on every focus change, gaining or losing, once a PUTCONFIG name has been parsed,
	 * because inputConfigName stays non-null from then on.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//アクティビティの再描画
		if(needsRefresh || inputConfigName!=null){
			needsRefresh = false;
			GamepadOverlay.updateLayout(null);
		}
	}

	/**
	 * Dismisses the progress dialog and resets sessionState before showing; a null title or
	 * message falls back to W.o() and W.n().
	 */
	private void showDialog() {
	    //Dialogを閉じる
	    dismissProgressDialog();
	    sessionState = 0;

		if(dialogTitle == null) {
			dialogTitle = W.o();
		}
		if(dialogMessage == null) {
			dialogMessage = W.n();
		}

	    AlertDialog.Builder builder =
	        new AlertDialog.Builder(this, R.style.RalrerioDialogWideStyle);
	    builder.setTitle(dialogTitle);
	    builder.setMessage(dialogMessage);
	    builder.setIcon(R.drawable.ic_launcher);
	    // OK, cancel and key events each go to a DismissAndExit listener.
	    builder.setPositiveButton(
	        getResources().getString(R.string.general_ok), new DismissAndExitClickListener(this));
	    builder.setOnCancelListener(new DismissAndExitCancelListener(this));
	    builder.setOnKeyListener(new DismissAndExitKeyListener(this));
	    AlertDialog dialog = builder.create();
	    dialog.setOwnerActivity(this);
	    dialog.show();
	}

	/**
	 * A non-zero press sends key code 116 and setPause(1); zero sends 117 and setPause(0).
	 * Example: sendPauseButton(1) with sendKey returning true runs PauseKeyReleaseTask 150 ms
	 * later on a new daemon timer.
	 */
	private void sendPauseButton(final int press) {
		if(press != 0) {
			// The release task is scheduled only when sendKey reports success; setPause is called
			// either way.
			if(GCGamePad.sendKey(116, 1)) {
				// ReleaseTask
				Timer mUpTime = new Timer("PauseButtonReleaseTimer", true);
				mUpTime.schedule(new PauseKeyReleaseTask(this), 150);
			}
			GCGamePad.setPause(1);
		} else {
			if(GCGamePad.sendKey(117, 1)) {
				// ReleaseTask
				Timer mUpTime = new Timer("PauseButtonReleaseTimer", true);
				mUpTime.schedule(new ResumeKeyReleaseTask(this), 150);
			}
			GCGamePad.setPause(0);
		}
	}

	/**
	 * Each call refreshes the static notificationManager. true posts an ongoing notification with
	 * id R.string.notification_message; false cancels all of the app's notifications.
	 */
	private void updateNotification(boolean running) {
		NotificationManager nm = notificationManager =
    		    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	if(running) {
    		// アクティビティ復帰したときに OnResumeを呼ぶため
    		Intent notificationIntent = new Intent(getApplicationContext(), StreamingModeActivity.class);
    		// SINGLE_TOP brings back the running instance, so a tap leads to onNewIntent and
    		// onResume rather than a second activity.
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
    		androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "NOTIFICATION");
    		builder.setSmallIcon(R.drawable.notification_icon);
    		builder.setContentTitle(getResources().getString(R.string.app_name));
    		builder.setContentText(getResources().getString(R.string.notification_message));
    		builder.setOngoing(true);
    		builder.setAutoCancel(true);
    		builder.setTicker(getResources().getString(R.string.notification_ticker));
    		builder.setContentIntent(pendingIntent);
    		nm.notify(R.string.notification_message, builder.build());
    	}
    	else {
    		nm.cancelAll();
    	}
	}

	static native void gc_set_object();

	/**
	 * Leaves streaming mode, removes notifications and receivers and clears the static references,
	 * then kills the app's own process.
	 */
	@Override
	protected void onDestroy() {
		SharedApplication.releaseStreaming();
		SharedApplication.setStreaming(false);
		if (isResumed) {
			dismissProgressDialog();
		}
		sessionState = 0;
		updateNotification(false);
		unregisterReceiver(stopReceiver);
		unregisterReceiver(resumeReceiver);

		//ユーザへの通知の削除
		if(notificationManager != null){
			notificationManager.cancelAll();
		}
		gameServerConnected = false;
		streamThread = null;
		gcclientBuffuerView = null;
		gcclientNativeBuffuerView =null;

		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent, such as one from the notification tap.
		setIntent(intent);
	}

	/**
	 * Releases held touches and pauses the surface views, then arms a 180000 ms (3 minute) timer;
	 * onResume cancels it if the user comes back first.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		// タッチ離す
		GamepadOverlay.sendDpadPress();
		if(gcclientBuffuerView != null){
			gcclientBuffuerView.onPause();
		}
		if(gcclientNativeBuffuerView != null){
			gcclientNativeBuffuerView.onPause();
		}

		// Not finishing and not coming from settings: reset the buttons, post the notification,
		// pause, then run SessionTimeoutTask.
		if(!isFinishing()) {
			// 3分待って終了
			if(!returningFromSettings){
				GamepadOverlay.resetButtons();

				//ユーザへの通知を作る
				updateNotification(true);
				sendPauseButton(1);

				// 3分後にタイムアウト処理を実行
				backgroundTimer = new Timer("BackgroundedIdleTimer", true);
				backgroundTimer.schedule(new SessionTimeoutTask(this), 180000);
			}
			else {
				// 設定画面から戻る場合
				sendPauseButton(1);
				// Clearing the flag here means the next onResume sees false and sends the resume
				// key.
				returningFromSettings = false;
				backgroundTimer = new Timer("BackgroundedIdleTimer", true);
				backgroundTimer.schedule(new ExitTimeoutTask(this), 180000);
			}
		}
		else {
			// When the activity is finishing, only DoubleCheckTimeoutTask is armed.
			backgroundTimer = new Timer("BackgroundedIdleTimer", true);
			backgroundTimer.schedule(new DoubleCheckTimeoutTask(this), 180000);
		}

		isResumed = false;
		hideSystemUi();
	}

	/**
	 * Static, so it can be called without an activity reference; the handler does the clearing.
	 */
	public static void clearScale(){
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_MOUSE_STATUS_CLEAN));
	}
	/**
	 * Cancels the background timer before it can fire, reloads the preferences, restores the
	 * overlay, then replays any deferred dialog or progress dismissal.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		hideSystemUi();

		if(gcclientBuffuerView != null){
			gcclientBuffuerView.onResume();
		}
		if(gcclientNativeBuffuerView != null){
			gcclientNativeBuffuerView.onResume();
		}

		if(backgroundTimer != null){
			// 3分以内のバックグランドに復帰したかチェック
			backgroundTimer.cancel();
			backgroundTimer.purge();
			backgroundTimer = null;
		}


		//ユーザへの通知を削除
		updateNotification(false);

		//プリファレンスのインスタンス取得
		SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		//ゲームパッドの表示
		showGamepad = preferences.getBoolean("streaming_gamepad_show_checkbox_key", true);
		//オートズームモードの更新
		autoZoomEnabled = preferences.getBoolean("streaming_autozoom_checkbox_key", false);

		// The layout may lack gamepad_layout, in which case findViewById returns null.
		RelativeLayout layout = findViewById(R.id.gamepad_layout);
		if(layout != null) {
			layout.setVisibility(RelativeLayout.VISIBLE);
		}

		// Vibration is kept on only while the gamepad is shown.
		if(showGamepad) {
			vibrationEnabled = preferences.getBoolean("streaming_vibration_checkbox_key", false);
		}
		else {
			vibrationEnabled = false;
		}

		GamepadOverlay.reset(showGamepad, autoZoomEnabled);

		// The resume key is sent unless returningFromSettings is still true.
		if(!returningFromSettings) {
			//ポーズボタンChange
			sendPauseButton(0);
		}
		returningFromSettings = false;
		GamepadOverlay.showButtons();
		isResumed = true;
		// A dialog deferred while paused is shown now, once.
		if(pendingDialogFlag != 0) {
			pendingDialogFlag = 0;
			showDialog();
		}
		// State 2 means a connection or wait-screen event came in while paused; the progress
		// dialog is dismissed now.
		if(sessionState == 2) {
			dismissProgressDialog();
			sessionState = 0;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * touchHandler is null when onCreate took the error path, so events go to default dispatch.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if(touchHandler != null && touchHandler.handleMotionEvent(ev)) {
			return true;
		}
		return super.dispatchGenericMotionEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Parses a native text message by substring search, in order: title detection, "portal",
	 * PUTCONFIG, GAMESTART, then the system-end token. Any branch that returns skips the checks
	 * after it.
	 */
	public static void recvAppMsgCallbackForNative(String table){
		int index_neptune = table.indexOf("INPUTCONFIG:" + GAME_TITLE_NEPTUNE);
		int index_ribbon = table.indexOf("INPUTCONFIG:" + GAME_TITLE_RIBBON);
		int index_inputconfig = table.indexOf("INPUTCONFIG:");
		int index_gamestart = table.indexOf(GAMESTART_ATC);
		// A message naming either title after "INPUTCONFIG:" sets m_bstartingGame before the
		// "portal" check below, so such a message that also contains "portal" goes to stopNative.
		if(index_neptune != -1 || index_ribbon != -1){
			m_bstartingGame = true;
		}
		if(index_inputconfig != -1){
			// "portal" is searched for anywhere in the message, not only after INPUTCONFIG.
			if(table.indexOf("portal") != -1){
				if(m_bstartingGame){
					GCGamePad.stopNative();
				} else {
					// GAMESTART is sent at most once and only in input-only mode.
					if(!m_bStartGameMsg && m_bInputonly) {
						m_bStartGameMsg = true;
						// Example: purchased false and playTime 30 give
						// "GAMESTART:TechnoBrainATC4Itm;p<userInfo>;0;30;"; purchased true sends 1
						// and -1.
						String message = String.format(GAMESTART_ATC + "%s;p%s;%d;%d;",
						GAME_TITLE_NEPTUNE,
						instance.userInfo,
						instance.purchased? 1: 0,
						instance.purchased? -1: instance.playTime);
						GCGamePad.sendAppMessage(message);
					}
					m_bstartingGame = true;
				}
				return;
			}
			// The name runs from after "PUTCONFIG:" to the next ':'; without a closing ':',
			// nothing is extracted.
			int index = table.indexOf(PUTCONFIG_ATC);
			int index_end = -1;
			if(index != -1) index_end = table.indexOf(":", index + PUTCONFIG_ATC.length());
			if(index != -1 && index_end != -1) {
				inputConfigName = table.substring(index + PUTCONFIG_ATC.length(), index_end);
				// "ribbon" is treated as the Neptune title, so both names lead to the same start
				// path.
				if(inputConfigName.equals(GAME_TITLE_RIBBON)) inputConfigName = GAME_TITLE_NEPTUNE;
				// Example: "PUTCONFIG:ribbon:" posts MESSAGE_TYPE_GAME_CONFIG once (m_bConnectGame
				// blocks repeats); any other name posts MESSAGE_TYPE_FAIL_START_OTHER and returns.
				if(inputConfigName.equals(GAME_TITLE_NEPTUNE)){
					if(!m_bConnectGame){
						//ゲームを起動可能かチェック
						Bundle bundle = new Bundle();
						int ret[] = new int[2];
						ret[0]=GAMEPAD_RES_NONE;
						ret[1]=GAMEPAD_RES_NONE;
						bundle.putIntArray(MESSAGE_KEY, ret);
						Message msg = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						m_bConnectGame = true;
					}
				} else {
					//正規外のタイトルが選択されていたら終了
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER));
					return;
				}
			}
		}
		if(index_gamestart != -1) {
			// Only the first GAMESTART code is read. Example: "GAMESTART:-3;" posts
			// MESSAGE_TYPE_FAIL_START with error -3, and "GAMESTART:1;" does nothing.
			Pattern p = Pattern.compile(GAMESTART_ATC + "([-|\\d]+);");
			Matcher matcher = p.matcher(table);
			if(matcher.find()) {
				Integer errorNo = Integer.parseInt(matcher.group(1));
				if(errorNo.intValue() == 1) {
					//正常に開始
				} else {
					//ゲーム開始失敗を通知
					Bundle bundle = new Bundle();
					bundle.putInt(MESSAGE_ERROR, errorNo.intValue());
					Message msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					return;
				}
			}
		}
		// Reached only when no earlier branch returned.
		if(table.indexOf("GC_ExitFromSystemMenuConfirmation") != -1){
			m_bSystemEnd = true;
		}
	}

	public static void stopScaling() {
		GamepadOverlay.resetScaleState();
	}

	/**
	 * The zoom and the pan are independent. Example: factor 1.5 with the flag set shows "150%" in
	 * the status text; x moving from 100 to 140 pans by dx = 20.
	 */
	public static void setScale(float scaleFactor, float x, float y){
		// A factor of 0 or a zero flag leaves mScale unchanged, but the pan below still uses it.
		if (scaleFactor != 0 && mScalingFlag != 0) {
			mScale = scaleFactor;

			final String status = String.format("拡大・縮小モード（%3.0f%%）", mScale * 100.0f);

            Bundle data = new Bundle();
            data.putString(MESSAGE_STATUS, status);
			Message msg = mHandler.obtainMessage(MESSAGE_TYPE_MOUSE_STATUS);
            msg.setData(data);
            mHandler.sendMessage(msg);
		}
		// A zero x or y skips the pan and leaves the saved point as it was.
		if (x != 0 && y != 0) {
			// Just after onCreate the old point is -1, so the first delta is (x + 1) / 2 unless
			// setScalePoint set a baseline first.
			float dx = (x - mOldX) / 2.0f;
			float dy = (y - mOldY) / 2.0f;

			// 次回の差分計算のため現在位置を保持
			mOldX = x;
			mOldY = y;

			if (gcclientBuffuerView != null) {
				gcclientBuffuerView.setScale(mScale, dx, dy);
			}
			if (gcclientNativeBuffuerView != null) {
				gcclientNativeBuffuerView.setScale(mScale, dx, dy);
			}
		}
	}

	public static void setScaleFlag(int flag){
		mScalingFlag = flag;
	}
	/**
	 * Sets the pan baseline so the next setScale delta starts from this point.
	 */
	public static void setScalePoint(float x, float y){
		mOldX = x;
		mOldY = y;
	}
	/**
	 * Native may call this on another thread, so session-end handling is posted to the UI thread;
	 * instance must already be set.
	 */
	public static void stopCallbackForNative(){
		m_bstartingGame = false;
		instance.runOnUiThread(new SessionEndRunnable()
		);
	}
	/**
	 * Posts the connect request to the handler, then arms a 10000 ms render timeout.
	 */
	public void startConnection(){
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_CONNECT_SERVER));
		mRenderTimer = new Timer("RenderTimer", true);
		// If native does not report a render within 10000 ms, RenderTimeoutTask runs.
		// renderCallbackForNative cancels it on the first frame.
		mRenderTimer.schedule(new RenderTimeoutTask(this), 10000);
	}
	/**
	 * Only the first call finds the timer; later calls go straight to the render check.
	 */
	public static void renderCallbackForNative(){
		if(mRenderTimer != null){
			mRenderTimer.cancel();
			mRenderTimer.purge();
			mRenderTimer = null;
		}
		// Only the GL view is asked to render, and not in input-only mode.
		if(gameServerConnected) {
			//レンダーを開始
			if(gcclientBuffuerView != null && !m_bInputonly)
				gcclientBuffuerView.requestRender();
		}
	}

	/**
	 * If the activity is paused, sessionState 2 defers the progress dismissal to onResume.
	 */
	public void onGameConnected() {
		gameServerConnected = true;
		if(isResumed) {
			dismissProgressDialog();
			sessionState = 0;
		}
		else {
			sessionState = 2;
		}
		// A non-null backgroundTimer means the activity went to the background; after a 500 ms
		// sleep the notification and pause key are sent again, unless returningFromSettings is
		// set.
		if (backgroundTimer != null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				W.r(e);
			}
			if(!returningFromSettings) {
				updateNotification(true);
				sendPauseButton(1);
			}
		}
	}

	/**
	 * 待機画面の表示
	 */
	public void openWaitScreen(){
		// When resumed, the wait screen opens with no transition animation.
		if(isResumed) {
			dismissProgressDialog();
			sessionState = 0;
			Intent intent = new Intent(getApplicationContext(), StreamingWaitActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
		else {
			// When paused, the wait screen is not opened later; onResume only dismisses the
			// progress dialog.
			sessionState = 2;
		}
	}
}

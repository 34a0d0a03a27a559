/*
 * A screen that plays bundled audio clips, records from the microphone and plays the recording
 * back, with a running timer and a character image. While resumed, a handler ticks once per
 * second; after ten ticks it sets unlocked, shows the timer and swaps the image to its filled
 * frame. Before that, most buttons play rotating clips. After it, prompt buttons check for a
 * microphone and the RECORD_AUDIO permission, play a prompt, and start recording when the prompt
 * ends. The playback button plays the recording, then sound 5. stopPlayback releases the shared
 * player and recorder before each new sound, on navigation and when the view is destroyed.
 */
package app.chat;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.Map;

import app.BackgroundIds;
import app.ViewIds;
import app.LayoutIds;
import app.RawIds;
import app.Feature;
import app.HintStrings;
import app.dialog.MessageDialog;

public class RecorderFragment extends Fragment
{
	/**
	 * Implemented by the host activity; openInCall passes it the tag "FRAG_IN_CALL".
	 */
	public interface CallListener
	{
		void onInCall(String tag);
	}

	// Ticks once per second while the fragment is resumed and drives the on-screen timer
	private final Handler tickHandler = new Handler(new Handler.Callback()
	{
		// A new delayed message is posted only while running is true, so the one-second chain
		// stops once onPause clears running and drops pending messages, and onResume starts it
		// again.
		@Override
		public boolean handleMessage(Message message)
		{
			if (running)
			{
				ticks = ticks + 1;
				seconds++;

				// Runs once: on the tenth tick seconds is reset, so the timer appears showing
				// "00:00" and counts from there.
				if (seconds == 10 && !unlocked)
				{
					unlocked = true;
					seconds = 0;
					timerView.setVisibility(View.VISIBLE);
					updateFairyFrame(true);
				}

				// Keeps ticks between 0 and 100: the increment that reaches 101 sets it back to 0.
				if (ticks > 100)
				{
					ticks = 0;
				}

				// Seconds carry into minutes at 60 and minutes wrap at 60, so the display cycles
				// 00:00 to 59:59; for example 59 seconds plus one tick gives 0 seconds and one
				// more minute.
				if (seconds >= 60)
				{
					seconds = 0;
					minutes = minutes + 1;

					if (minutes >= 60)
					{
						minutes = 0;
					}
				}

				// Minutes 3.0 and seconds 7.0 are shown as "03:07".
				timerView.setText(String.format("%s%s%s", formatTime(minutes), ":", formatTime(seconds)));
				tickHandler.sendMessageDelayed(new Message(), 1000);
			}

			return false;
		}
	});

	/**
	 * Registered in a field initializer because registerForActivityResult must be called before
	 * the fragment reaches the started state.
	 */
	private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(result));

	private CallListener listener;

	private MediaPlayer player;
	private MediaRecorder recorder;
	private SharedPreferences prefs;
	private View rootView;
	private TextView timerView;
	private ImageView fairyImage;

	/**
	 * Created on first use and reused for every clip; clipIndex picks the next clip and cycles
	 * through 0, 1 and 2.
	 */
	private MediaPlayer clipPlayer;
	private int clipIndex;
	/**
	 * Held as doubles so they can be passed straight to formatTime, which takes a Double.
	 */
	private double ticks;
	private double seconds;
	private double minutes;
	/**
	 * running follows the resumed state, recording is true only between a successful recorder
	 * start and stopPlayback, unlocked is set once by the timer, and navigated keeps openInCall
	 * from firing twice.
	 */
	private boolean running;
	private boolean recording;
	private boolean unlocked;
	private boolean navigated;

	/**
	 * Prompt number (1 to 3) stored by a button so onPermissionResult can play it after the
	 * permission dialog returns.
	 */
	private int pendingSound;

	/**
	 * When Feature.b() is true a clip plays; otherwise prompt 2 goes through the microphone and
	 * permission checks. onClickSound3 does the same for prompt 3.
	 */
	private void onClickSound2(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		if (Feature.b())
		{
			playClip();
		}
		else
		{
			if (!hasMicrophone())
			{
				new MessageDialog(requireActivity(), getString(HintStrings.l));
			}
			else
			{
				pendingSound = 2;
				requestMicAndPlay();
			}
		}
	}

	private void onClickSound3(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		if (Feature.b())
		{
			playClip();
		}
		else
		{
			if (!hasMicrophone())
			{
				new MessageDialog(requireActivity(), getString(HintStrings.l));
			}
			else
			{
				pendingSound = 3;
				requestMicAndPlay();
			}
		}
	}

	/**
	 * Before unlock a clip plays; after it, sound 7 plays the recording, and its completion chains
	 * to sound 5.
	 */
	private void onClickPlayback(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		if (!unlocked)
		{
			playClip();
		}
		else
		{
			if (!hasMicrophone())
			{
				new MessageDialog(requireActivity(), getString(HintStrings.l));
			}
			else
			{
				playSound(7);
			}
		}
	}

	/**
	 * Needs no microphone or permission check because sound 4 plays once and starts no recording.
	 */
	private void onClickSound4(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		if (!unlocked || Feature.b())
		{
			playClip();
		}
		else
		{
			playSound(4);
		}
	}

	private void onClickSound5(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		if (!unlocked)
		{
			playClip();
		}
		else
		{
			if (!hasMicrophone())
			{
				new MessageDialog(requireActivity(), getString(HintStrings.l));
			}
			else
			{
				playSound(5);
			}
		}
	}

	private void onClickInCall(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		openInCall();
	}

	/**
	 * Only the RECORD_AUDIO entry is acted on; when it is granted, the prompt saved in
	 * pendingSound plays.
	 */
	private void onPermissionResult(Map<String, Boolean> permissions)
	{
		for (Map.Entry<String, Boolean> entry : permissions.entrySet())
		{
			String permission = entry.getKey();
			Boolean isGranted = entry.getValue();

			if (permission.equals(Manifest.permission.RECORD_AUDIO))
			{
				if (isGranted)
				{
					playSound(pendingSound);
				}
				else
				{
					new MessageDialog(requireActivity(), "Allow permission to access the microphone in device settings to use this feature.");
				}
			}
		}
	}

	/**
	 * prepareAsync finishes here, so playback starts only once the clip is ready.
	 */
	private void onClipPrepared(MediaPlayer mediaPlayer)
	{
		clipPlayer.start();
	}

	/**
	 * Returns the player to idle so the next playClip can set a new data source.
	 */
	private void onClipCompleted(MediaPlayer mediaPlayer)
	{
		clipPlayer.reset();
	}

	/**
	 * Does nothing once the fragment is paused; after the recording (7) it plays sound 5, and
	 * after prompts 1 to 3 it starts recording.
	 */
	private void onSoundCompleted(int s, MediaPlayer mediaPlayer)
	{
		if (running)
		{
			if (s == 7)
			{
				playSound(5);
			}
			else
			{
				startRecording();
			}
		}
	}

	public static RecorderFragment newInstance()
	{
		return new RecorderFragment();
	}

	/**
	 * Three calls play clips a, b and c in turn, then clipIndex is back at 0. The index advances
	 * before the try, so a clip that fails to load is still skipped next time.
	 */
	private void playClip()
	{
		final int sound;

		if (clipIndex == 0)
		{
			sound = RawIds.a;
			clipIndex++;
		}
		else if (clipIndex == 1)
		{
			sound = RawIds.b;
			clipIndex++;
		}
		else
		{
			sound = RawIds.c;
			clipIndex = 0;
		}

		try
		{
			if (clipPlayer == null)
			{
				clipPlayer = new MediaPlayer();
				clipPlayer.setOnPreparedListener(this::onClipPrepared);
			}

			clipPlayer.setOnCompletionListener(this::onClipCompleted);
			// setDataSource is valid only in the idle state, which reset restores whatever the
			// player did before.
			clipPlayer.reset();

			AssetFileDescriptor fd = requireActivity().getResources().openRawResourceFd(sound);
			clipPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			clipPlayer.prepareAsync();
		}
		catch (Exception ignored)
		{

		}
	}

	/**
	 * Does nothing before unlock. stopPlayback first releases the current player and ends any
	 * recording, so at most one player is live.
	 */
	private void playSound(int s)
	{
		if (unlocked)
		{
			stopPlayback();

			// Here chained means a completion listener is attached: sounds 1 to 3 and 7 chain to a
			// further step, while 4 to 6 play once.
			boolean chained = true;

			switch (s)
			{
				case 1:
					player = MediaPlayer.create(requireActivity(), RawIds.e);
					break;

				case 2:
					player = MediaPlayer.create(requireActivity(), RawIds.f);
					break;

				case 3:
					player = MediaPlayer.create(requireActivity(), RawIds.g);
					break;

				case 4:
					player = MediaPlayer.create(requireActivity(), RawIds.h);
					chained = false;
					break;

				case 5:
					player = MediaPlayer.create(requireActivity(), RawIds.i);
					chained = false;
					break;

				case 6:
					player = MediaPlayer.create(requireActivity(), RawIds.k);
					chained = false;
					break;

				case 7:
					try
					{
						player = new MediaPlayer();
						// Same path that startRecording writes; if nothing has been recorded yet,
						// prepare throws and nothing plays.
						player.setDataSource(requireActivity().getFilesDir() + "/RECORDED_FILENAME.3gp");
						player.prepare();
					}
					catch (Exception e)
					{
						// Nothing to play, so nothing is chained.
						e.printStackTrace();
						player.release();
						player = null;
						chained = false;
					}
					break;

				default:
					chained = false;
					break;
			}

			// Prompts start recording when done; the recording playback is followed by sound 5
			if (chained)
			{
				player.setOnCompletionListener(mp -> onSoundCompleted(s, mp));
			}

			if (player != null)
			{
				player.start();
			}
		}
	}

	/**
	 * Called from onViewCreated and not gated by unlock; the next playSound releases this player
	 * through stopPlayback.
	 */
	private void playIntro()
	{
		player = MediaPlayer.create(requireActivity(), RawIds.d);

		if (player != null)
		{
			player.start();
		}
	}

	/**
	 * The setters run in the order MediaRecorder requires (source, format, file, encoder) before
	 * prepare. Each recording overwrites the previous file. recording is set only after start
	 * succeeds, so stopPlayback stops only a recorder that started.
	 */
	private void startRecording()
	{
		if (hasMicrophone())
		{
			try
			{
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setOutputFile(requireActivity().getFilesDir() + "/RECORDED_FILENAME.3gp");
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				recorder.prepare();
				recorder.start();

				recording = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
		}
		else
		{
			Toast toast = Toast.makeText(requireActivity(), "Unable To Record As No Microphone Found", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * The background comes from the "GRADIENT" preference or a default. The timer stays hidden
	 * until unlock, and keepScreenOn holds the display on while the image is shown.
	 */
	private void setupViews()
	{
		View gradientView = rootView.findViewById(ViewIds.V);
		int gradient = prefs.getInt("GRADIENT", BackgroundIds.defaultGradient);
		gradientView.setBackground(ContextCompat.getDrawable(requireActivity(), gradient));
		timerView = rootView.findViewById(ViewIds.i0);
		timerView.setVisibility(View.INVISIBLE);
		fairyImage = rootView.findViewById(ViewIds.P);
		fairyImage.setKeepScreenOn(true);
		View sound1 = rootView.findViewById(ViewIds.u);
		sound1.setOnClickListener(this::onClickSound1);
		View sound2 = rootView.findViewById(ViewIds.E);
		sound2.setOnClickListener(this::onClickSound2);
		View sound3 = rootView.findViewById(ViewIds.D);
		sound3.setOnClickListener(this::onClickSound3);

		// These six views only play rotating clips.
		bindClick(ViewIds.n);
		bindClick(ViewIds.m);
		bindClick(ViewIds.A);
		bindClick(ViewIds.z);
		bindClick(ViewIds.g);
		bindClick(ViewIds.p);

		View playback = rootView.findViewById(ViewIds.s);
		playback.setOnClickListener(this::onClickPlayback);
		View sound4 = rootView.findViewById(ViewIds.G);
		sound4.setOnClickListener(this::onClickSound4);
		View sound5 = rootView.findViewById(ViewIds.B);
		sound5.setOnClickListener(this::onClickSound5);
		View callView = rootView.findViewById(ViewIds.h);
		callView.setOnClickListener(this::onClickInCall);
	}

	private void bindClick(int id)
	{
		rootView.findViewById(id).setOnClickListener(this::onClickClip);
	}

	private void onClickClip(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		playClip();
	}

	private void onClickSound1(View view)
	{
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		if (!hasMicrophone())
		{
			new MessageDialog(requireActivity(), getString(HintStrings.l));
		}
		else
		{
			pendingSound = 1;
			requestMicAndPlay();
		}
	}

	/**
	 * FAIRY_NUMBER 1 or 2 selects drawables by name, and any other value uses the BackgroundIds
	 * pair; for example 2 with filled true gives "frame_dark_2".
	 */
	private void updateFairyFrame(boolean filled)
	{
		int resId;

		switch (prefs.getInt("FAIRY_NUMBER", 0))
		{
			case 1:
				resId = frameResId(filled ? "frame_dark_1" : "frame_1");
				break;

			case 2:
				resId = frameResId(filled ? "frame_dark_2" : "frame_2");
				break;

			default:
				resId = filled ? BackgroundIds.d : BackgroundIds.c;
				break;
		}

		fairyImage.setImageResource(resId);
	}

	/**
	 * Removing pending messages keeps a later resume from running two tick chains. The counters
	 * are not reset, so the timer continues from where it stopped.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		running = false;
		tickHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		running = true;
		tickHandler.sendMessageDelayed(new Message(), 1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(LayoutIds.g, container, false);
	}

	/**
	 * Releases the main player, the recorder and the clip player before the view goes away,
	 * ignoring any error from the clip player.
	 */
	@Override
	public void onDestroyView()
	{
		stopPlayback();

		try
		{
			if (clipPlayer != null)
			{
				if (clipPlayer.isPlaying())
				{
					clipPlayer.stop();
				}

				clipPlayer.release();
				clipPlayer = null;
			}
		}
		catch (Exception ignored)
		{

		}

		super.onDestroyView();
	}

	/**
	 * rootView and prefs must be set before setupViews and updateFairyFrame, which read them.
	 * listener is assigned only when the activity implements CallListener.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		rootView = view;
		prefs = requireActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		setupViews();

		if (requireActivity() instanceof CallListener)
		{
			listener = (CallListener) requireActivity();
		}

		updateFairyFrame(false);
		playIntro();
		showVolumeHint();
	}

	/**
	 * "#00.#" gives at least two integer digits and at most one fraction digit, so 5.0 becomes
	 * "05".
	 */
	private String formatTime(Double number)
	{
		return new DecimalFormat("#00.#").format(number);
	}

	/**
	 * Looks up a drawable by name at run time; Resources.getIdentifier returns 0 when no such
	 * resource exists.
	 */
	private int frameResId(String name)
	{
		return requireActivity().getResources().getIdentifier(name, "drawable", requireActivity().getPackageName());
	}

	private boolean hasMicrophone()
	{
		PackageManager packageManager = requireActivity().getPackageManager();
		return packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/**
	 * Before unlock this falls back to a clip. Without the permission the request is launched and
	 * onPermissionResult continues. Otherwise the saved prompt plays at once.
	 */
	private void requestMicAndPlay()
	{
		if (!unlocked)
		{
			playClip();
		}
		else if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			permissionLauncher.launch(new String[]
			{
				Manifest.permission.RECORD_AUDIO
			});
		}
		else
		{
			playSound(pendingSound);
		}
	}

	/**
	 * The navigated flag lets this run only once per fragment instance, after stopping any sound
	 * or recording.
	 */
	private void openInCall()
	{
		if (!navigated)
		{
			navigated = true;
			stopPlayback();
			listener.onInCall("FRAG_IN_CALL");
		}
	}

	private void stopPlayback()
	{
		try
		{
			if (player != null)
			{
				if (player.isPlaying())
				{
					player.stop();
				}

				player.release();
				player = null;
			}

			// stop throws if no valid audio was captured, so it is guarded separately so that
			// release still runs.
			if (recording)
			{
				if (recorder != null)
				{
					try
					{
						recorder.stop();
					}
					catch (RuntimeException e)
					{
						// Thrown when stopped right after starting; the recorder is released all the same.
					}
					recorder.release();

					recording = false;
					recorder = null;
				}
			}
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * The "VOLUME_UP_SHOWN" flag is saved as soon as the dialog is shown, so the hint appears only
	 * on the first view creation while that preference is unset.
	 */
	private void showVolumeHint()
	{
		if (!prefs.getBoolean("VOLUME_UP_SHOWN", false))
		{
			new MessageDialog(requireActivity(), "If you cannot hear anything make sure your devices volume is turned up!");

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("VOLUME_UP_SHOWN", true);
			editor.apply();
		}
	}
}

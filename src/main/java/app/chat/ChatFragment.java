/*
 * Runs a scripted text conversation. The user must first have paid, which is a stored purchase
 * flag, or have watched a rewarded ad. After that, a string array of replies is loaded, and user
 * messages alternate with automatic replies sent five seconds after each one. onViewCreated either
 * starts the conversation at once or calls requestTexting. Its TextingSetup callback
 * onTextingReady loads and shows the ad, whose reward calls loadConversation. Each reply added to
 * chatItems is handed to the adapter with a sound and a vibration, and the input field stays
 * disabled between a send and its reply.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rewarded.RewardItem;
import rewarded.RewardedAd;
import rewarded.RewardedAdLoadCallback;

import consent.ConsentInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ads.AdError;
import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.LoadAdError;

import app.BackgroundIds;
import app.HintStrings;
import app.LayoutIds;
import common.Message2;
import common.MessageAdapter;
import common.NetworkUtil;
import app.RawIds;
import app.ReplyTextIds;
import app.ViewIds;

import app.dialog.MessageDialog;
import ui.TextingSetup;

/**
 * Chat screen that handles text threads and ads.
 */
public class ChatFragment extends Fragment implements TextingSetup.Listener {

    /**
     * The chat's messages. sendAutoReply reads positions 1, 7 and 9 and assumes they hold
     * the user's answers.
     */
    private final List<Message2> chatItems = new ArrayList<>();
    /**
     * The view passed to onViewCreated; setupViews looks up every child view from it.
     */
    private View rootView;
    /**
     * Set only when the activity implements ChatHost; event logging, the ad consent check and back
     * navigation all go through it.
     */
    private ChatHost host;
    private EditText inputField;
    private RecyclerView messageList;
    private View loadingOverlay;
    private MessageAdapter adapter;

    /**
     * Reply strings for the current conversation, loaded once by loadConversation; index 0 is the
     * opening reply and the rest answer the user's messages in turn.
     */
    private String[] messages;
    /**
     * Created by playSound on first use and reused for every sound; releasePlayer sets it back to
     * null, so the next sound builds a new one.
     */
    private MediaPlayer mediaPlayer;
    private SharedPreferences prefs;
    /**
     * Non-null only after requestTexting found the device online; loadConversation starts it if
     * present.
     */
    private TextingSetup texting;
    /**
     * Holds the ad from onAdLoaded until it is dismissed or a later load fails.
     */
    private RewardedAd rewardedAd;

    /**
     * Lets onCtaClick log its event and hide the keyboard only on the first tap for this fragment
     * instance.
     */
    private boolean ctaClicked;
    /**
     * Number of messages the user has sent, used by sendAutoReply as the index of the next reply:
     * 0 after the opening reply, 1 after the first send, so the first automatic reply is
     * messages[1].
     */
    private int messageIndex = 0;
    /**
     * Cleared in onPause and set in onResume. While it is false, delayed replies wait in
     * pendingReply and ad error dialogs are skipped.
     */
    private boolean resumed = true;
    /** A reply that fell due while paused; onResume sends it. */
    private Runnable pendingReply;

    /**
     * Set by the ad reward and checked by sendMessage with the stored purchase flag; it is not
     * saved, so a new instance of this fragment starts without it.
     */
    private boolean adWatched;
    /**
     * Blocks a second ad load while one is in flight; set just before RewardedAd.load and cleared
     * on load failure, on load success before showing, and on a failed show.
     */
    private boolean adRequested;
    /**
     * Makes loadConversation run once, so the purchase path and an ad reward cannot both load a
     * conversation and post two opening replies.
     */
    private boolean questionsLoaded;



    /**
     * Hides the overlay that hideKeyboard shows; returning false lets the EditText still handle
     * the touch for focus and cursor placement.
     */
    private boolean onInputTouch(View v, MotionEvent event) {
        loadingOverlay.setVisibility(View.GONE);
        return false;
    }

    /**
     * Sends on the keyboard's Done action; returning false leaves the default Done handling to the
     * input method, and any exception from sendMessage is swallowed here.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                sendMessage();
            } catch (Exception ignore) {}
        }
        return false;
    }

    private void onSendClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        sendMessage();
    }

    private void onCtaClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (!ctaClicked) {
            ctaClicked = true;
            host.logEvent("FRAG_TEXT");
            hideKeyboard();
        }
    }

    /**
     * Called by the Handler that sendMessage posts five seconds after each send.
     */
    private void sendDelayedReply() {
        // A reply due while paused is sent on resume.
        if (!resumed) {
            pendingReply = this::sendDelayedReply;
            return;
        }
        sendAutoReply();
    }

    /**
     * Runs when prepareAsync finishes, so playback starts only after the data source is ready.
     */
    private void onSoundPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    /**
     * Returns the player to its idle state after each sound, ready for the next setDataSource.
     */
    private void onSoundCompleted(MediaPlayer mp) {
        mediaPlayer.reset();
    }

    /** Sends an automatic reply. */
    private void sendAutoReply() {
        String message = null;
        boolean complete = true;

        // Three cases. Below the last index, messages[messageIndex] is sent as is. At the last
        // index, the format string in messages[5] is filled with the user's answers. Past the end,
        // complete stays true and nothing is added.
        if (messageIndex < messages.length - 1) {
            message = messages[messageIndex];
            complete = false;
        } else if (messageIndex == messages.length - 1) {
            // Example with a six-entry array: replies and user sends alternate from chatItems[0],
            // so the fifth send makes messageIndex 5, equal to length - 1, and items 1, 7 and 9
            // hold the first, fourth and fifth answers, lowercased into the placeholders.
            message = String.format(messages[5],
                    chatItems.get(1).getText().toLowerCase(),
                    chatItems.get(7).getText().toLowerCase(),
                    chatItems.get(9).getText().toLowerCase());
            complete = false;
        }

        if (!complete) {
            playSound("REPLY");
            chatItems.add(createMessage(message));
            scrollToBottom();
            Vibrator v = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        }

        // Runs in every case, even when no reply was added, so the field that sendMessage disabled
        // becomes usable again.
        inputField.setEnabled(true);
        inputField.setHint(getString(HintStrings.enabledHint));
    }




    /** Sets up texting if online. */
    private void requestTexting() {
        // Only online devices create TextingSetup, whose onTextingReady callback leads to loadAd;
        // offline, a dialog is shown and a later send tap calls this again.
        if (NetworkUtil.isOnline(requireActivity())) {
            texting = new TextingSetup(this);
        } else {
            new MessageDialog(requireActivity(), "Please connect to the internet to setup texting");
        }
    }

    /** Releases audio resources. */
    private void releasePlayer() {
        // Exceptions from stop or release are ignored; the field is cleared either way unless
        // release itself throws.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignore) {}
    }

    /** {@inheritDoc}. */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /** {@inheritDoc}. */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Cleared before running so the stored reply runs once; resumed is already true, so it
        // sends instead of parking itself again.
        Runnable reply = pendingReply;
        pendingReply = null;
        if (reply != null) reply.run();
    }

    /** {@inheritDoc}. */
    @Override
    public void onStop() {
        // Audio is released on every stop, not only when the fragment is destroyed.
        releasePlayer();
        super.onStop();
    }

    /** {@inheritDoc}. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Read here for isPurchaseMade and GRADIENT, and by nextReplyResId for TEXT_COUNT.
        prefs = requireActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        // Must follow the prefs lookup, since it reads GRADIENT, and precede loadConversation,
        // which uses inputField.
        setupViews();

        if (requireActivity() instanceof ChatHost) host = (ChatHost) requireActivity();

        // A stored purchase skips the ad and starts the conversation at once; otherwise the
        // conversation waits for the ad reward.
        if (prefs.getBoolean("isPurchaseMade", false)) {
            loadConversation();
        } else {
            requestTexting();
        }
    }

    /** Forwards the callback to the host. */
    @Override
    public void navigateBack() { host.navigateBack(); }



    /**
     * Listener callback from the TextingSetup created in requestTexting; the ad it loads is the
     * next step toward loadConversation.
     */
    @Override
    public void onTextingReady() {
        loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // view itself.
        return inflater.inflate(LayoutIds.chatFragmentLayout, container, false);
    }

    /** Picks the next conversation resource and advances the stored count. */
    private int nextReplyResId() {
        // Stored counts cycle 1, 2, 3, 1. A count of 0, or any value outside 1 to 3, gives the
        // first conversation and stores 1. Then 1 gives the second and stores 2, 2 the third and
        // stores 3, and 3 the fourth and stores 1 again. So the first conversation appears only on
        // a fresh count, and the second to fourth then repeat.
        int count = prefs.getInt("TEXT_COUNT", 0);
        int nextCount = 1;
        int resId;
        if (count == 1) {
            nextCount = count + 1;
            resId = ReplyTextIds.secondConversation;
        } else if (count == 2) {
            nextCount = count + 1;
            resId = ReplyTextIds.thirdConversation;
        } else if (count == 3) {
            resId = ReplyTextIds.fourthConversation;
        } else {
            nextCount = count + 1;
            resId = ReplyTextIds.firstConversation;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("TEXT_COUNT", nextCount);
        // apply saves in the background but updates the in-memory value at once, so the next read
        // already sees the new count.
        editor.apply();
        return resId;
    }

    /** Starts the conversation and first reply. */
    public void loadConversation() {
        if (questionsLoaded) return;

        // Also advances TEXT_COUNT, so each conversation load moves the stored rotation on by one.
        messages = getResources().getStringArray(nextReplyResId());
        questionsLoaded = true;

        if (texting != null) texting.start();

        inputField.setHint(getString(HintStrings.typeHint));
        try {
            // The opening reply comes five seconds later on a Handler bound to the current
            // thread's looper; if the fragment is paused by then, sendReply parks itself.
            new Handler().postDelayed(() -> sendReply(), 5000);
        } catch (Exception ignore) {}
    }

    /** Loads and shows a rewarded ad. */
    private void loadAd() {
        // Returns silently while a load or show is pending, and when the host has no consent info.
        if (adRequested) return;

        ConsentInfo consentInfo = host.getAdConfig();
        if (consentInfo == null) return;
        // Nothing is requested unless consent allows ads; the flag is set before loading so repeat
        // triggers during the load are ignored.
        if (consentInfo.canRequestAds()) {
            adRequested = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(
                    requireActivity(),
                    "ca-app-pub-0000000000000000/0000000000",
                    adRequest,
                    new RewardedAdLoadCallback() {
                        // Grants access for this instance and starts the conversation;
                        // questionsLoaded stops a repeated reward from loading a second one.
                        private void onUserEarnedReward(RewardItem rewardItem) {
                            adWatched = true;
                            loadConversation();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedAd = null;
                            // Cleared so a later loadAd call can start a new load, as the dialog
                            // text invites.
                            adRequested = false;

                            if (resumed) {
                                new MessageDialog(requireActivity(), "There was a problem loading the video. Press the blue 'SEND' button to try again.");
                            }

                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Drops the reference once the ad closes.
                                    rewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError error) {
                                    if (resumed) {
                                        new MessageDialog(requireActivity(), "There was a problem loading the video. Press the blue 'SEND' button to try again.");
                                    }
                                    // Unlike a load failure, rewardedAd keeps the ad here, but the
                                    // flag is reset so a new load can start.
                                    adRequested = false;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {

                                }
                            });
                            // Cleared before show, so this flag no longer blocks loadAd while the
                            // ad is on screen.
                            adRequested = false;
                            // Access is granted only from this reward callback, not from showing
                            // or dismissing the ad.
                            rewardedAd.show(requireActivity(), rewardItem -> onUserEarnedReward(rewardItem));
                        }
                    });
        }
    }

    /** Chat screen interface for host activities. */
    public interface ChatHost {
        void navigateBack();
        void logEvent(String event);
        /**
         * A null result makes loadAd return without requesting an ad.
         */
        ConsentInfo getAdConfig();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ChatFragment.
     */
    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    /** Handles manual user messages. */
    private void sendMessage() {
        // Either a stored purchase or a watched ad in this instance lets the message through.
        boolean userPaid = prefs.getBoolean("isPurchaseMade", false) || adWatched;
        if (userPaid) {
            // Input that is only whitespace counts as empty.
            if (inputField.getText().toString().trim().length() > 0) {
                // Counted before the reply is scheduled, so sendAutoReply reads the index of the
                // reply that answers this message.
                messageIndex ++;
                playSound("SEND");
                chatItems.add(createMessage(inputField.getText().toString().trim()));
                inputField.setText("");
                scrollToBottom();
                if (messageIndex <= messages.length - 1) {
                    inputField.setHint(getString(HintStrings.typeHint));
                }
                // Stays disabled until sendAutoReply re-enables it, so the user cannot send again
                // before the reply arrives.
                inputField.setEnabled(false);
                try {
                    new Handler().postDelayed(() -> sendDelayedReply(), 5000);
                } catch (Exception ignore) {}
            } else {
                new MessageDialog(requireActivity(), "Please type a message.");
            }
        } else {
            // An unpaid send restarts texting setup, which leads to the ad.
            requestTexting();
        }

        // Runs on every path, so the loading overlay appears even after an empty message or an
        // unpaid tap.
        hideKeyboard();
    }

    /** Plays message sounds. */
    private void playSound(String which) {

        // Any key other than SEND or REPLY leaves id at 0 and returns without sound.
        int id = 0;

        switch (which) {
            case "SEND":
                id = RawIds.sendSound;
                break;
            case "REPLY":
                id = RawIds.replySound;
                break;
        }

        if (id <= 0) return;

        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(mp -> onSoundPrepared(mp));
                mediaPlayer.setOnCompletionListener(mp -> onSoundCompleted(mp));
            }

            // reset returns the player to idle, which setDataSource requires, even if an earlier
            // sound is still playing or prepared.
            mediaPlayer.reset();
            AssetFileDescriptor afd = requireActivity().getResources().openRawResourceFd(id);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing the descriptor after setDataSource returns is allowed, since the player
            // keeps its own reference.
            afd.close();
            mediaPlayer.prepareAsync();
        } catch (Exception ignore) {}
    }

    /** Returns the current time formatted for display. */
    private String currentTime() {
        // 24-hour hours and minutes, for example 09:05 or 21:40.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Creates a message.
     * @param message Message body to include.
     * @return Newly created message.
     */
    private Message2 createMessage(String message) {
        Message2 msg = new Message2();
        msg.setText(message);
        msg.setTime(currentTime());
        return msg;
    }

    /** Sends the first reply. */
    private void sendReply() {
        // If paused after the 5 s delay, the opening reply is sent on resume.
        if (!resumed) {
            pendingReply = this::sendReply;
            return;
        }
        // messages[0] is always the opening reply; messageIndex is still 0 here and only user
        // sends advance it.
        chatItems.add(createMessage(messages[0]));
        // First point where the field is enabled; setupViews leaves it disabled until now.
        inputField.setEnabled(true);
        inputField.setHint(getString(HintStrings.enabledHint));
        playSound("REPLY");
        scrollToBottom();

        Vibrator v = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }

    /** Sets up the recycler view. */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        messageList.setLayoutManager(layoutManager);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
    }


    /** Configures UI elements for the chat. */
    private void setupViews() {
        View view = rootView.findViewById(ViewIds.backgroundView);
        // GRADIENT holds a drawable resource id; without a stored value the default gradient is
        // used.
        int gradient = prefs.getInt("GRADIENT", BackgroundIds.defaultGradient);
        view.setBackground(ContextCompat.getDrawable(requireActivity(), gradient));

        messageList = rootView.findViewById(ViewIds.messageListView);
        // Any relayout, for example the keyboard resizing the list, scrolls back to the last
        // message.
        messageList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            messageList.scrollToPosition(chatItems.size() - 1);
        });

        loadingOverlay = rootView.findViewById(ViewIds.loadingOverlayView);

        setupRecycler();

        inputField = rootView.findViewById(ViewIds.inputFieldView);
        // Disabled until the opening reply arrives in sendReply.
        inputField.setEnabled(false);
        inputField.setKeepScreenOn(true);
        inputField.setOnTouchListener((v, event) -> onInputTouch(v, event));
        inputField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        rootView.findViewById(ViewIds.sendButton).setOnClickListener(this::onSendClick);
        rootView.findViewById(ViewIds.ctaButton).setOnClickListener(this::onCtaClick);
    }

    /** Updates the list and scrolls to the latest message. */
    private void scrollToBottom() {
        // Hands the whole chatItems list to the adapter after each addition, then jumps to its
        // last index.
        adapter.setItems(chatItems);
        messageList.scrollToPosition(chatItems.size() - 1);
    }

    /** Hides the keyboard if visible. */
    private void hideKeyboard() {
        try {
            // Uses the focused view's window token; with nothing focused the keyboard is left
            // alone.
            View view = requireActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ignore) {}
        // Shown even when no keyboard was open; touching the input field hides it again.
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    /** {@inheritDoc}. */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

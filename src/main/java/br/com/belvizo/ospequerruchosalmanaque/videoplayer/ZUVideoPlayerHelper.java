/*
 * Drives an Android MediaPlayer for the playlist's current item. startVideo resets the player,
 * points it at a packaged raw resource, a file under the app's files directory or the product's
 * video path, installs the completion, error and prepared listeners, and then prepares
 * synchronously. When a video completes, the helper moves on through ZUPlaylistManager until the
 * last item and then closes the video activity. currentPosition holds a resume point: setTime
 * records it, and the prepared listener seeks there instead of starting. createMediaPlayer must
 * run before startVideo, and onDestroy releases the player and clears the field.
 */
package br.com.belvizo.ospequerruchosalmanaque.videoplayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZUUIHelper;
import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.fragments.ZUVideoControllerFragment;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.fragments.ZUVideoDetailsFragment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZUVideoPlayerHelper {
    private final int MAX_ERROR_TRIES = 3;
    /**
     * getIdentifier returns 0 when no resource has the given name, so this value marks a video
     * that is not packaged under raw.
     */
    private final int INVALID_IDENTIFIER = 0;

    /**
     * Set to true by onPause and back to false by onDestroy.
     */
    private static boolean isPaused;
    private static ZUVideoPlayerHelper instance;
    public MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds to restore when the player is next prepared. A value of 0
     * means start from the beginning.
     */
    private int currentPosition;
    private int errorCounter;

    public static ZUVideoPlayerHelper getInstance() {
        if (instance == null) {
            instance = new ZUVideoPlayerHelper();
        }
        return instance;
    }

    private ZUVideoPlayerHelper() {
    }

    /**
     * The general catch also covers a player field that is still null, before createMediaPlayer or
     * after onDestroy.
     */
    public void pauseVideo() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVideo() {
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single-item check comes first because a one-item list counts as both first and last.
     */
    public void setLayoutChanges() {
        if (ZUPlaylistManager.getInstance().isSingleProduct()) {
            ZUVideoDetailsFragment.singleVideoLayout();
            ZUVideoControllerFragment.singleVideoLayout();
        } else if (ZUPlaylistManager.getInstance().isLast()) {
            ZUVideoControllerFragment.lastVideoLayout();
        } else if (ZUPlaylistManager.getInstance().isFirst()) {
            ZUVideoControllerFragment.firstVideoLayout();
        } else {
            ZUVideoControllerFragment.middleVideoLayout();
        }
    }

    private void setVideoSource(Context context, ZUProduct product) throws IOException {
        if (product.isEmbedded()){
            String oldResourcePath = String.format("android.resource://%s/raw/%s_video", context.getApplicationContext().getPackageName(), product.getBundle());
            String identifierName = product.getBundle() + "_video";
            int res = context.getResources().getIdentifier(identifierName, "raw", context.getPackageName());

            Uri uri = null;
            // For bundle "abc", the raw resource abc_video is used if it exists. Otherwise the
            // player reads <filesDir>/zuobb/abc_video.m4v.
            if (res == INVALID_IDENTIFIER) {
                String newResourcePath = String.format("%s/zuobb/%s_video.m4v", context.getFilesDir().getAbsolutePath(), product.getBundle());
                uri = Uri.parse(newResourcePath);
            } else {
                uri = Uri.parse(oldResourcePath);
            }
            // An IOException here goes up to startVideo's catch, which shows the failure toast.
            mediaPlayer.setDataSource(context, uri);
        }
        else {
            // Failures here are only printed. The player then has no source, so prepare() in
            // startVideo throws and the failure toast shows.
            // The player keeps its own copy of the descriptor, so the stream is closed after.
            try (FileInputStream fileInputStream = new FileInputStream(product.getVideoPath())) {
                mediaPlayer.setDataSource(fileInputStream.getFD());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Moves to the next index, wrapping at the end, and restarts playback there.
     */
    public void nextVideo(Context ctx) {
        ZUPlaylistManager.getInstance().setNext();
        startVideo(ctx);
    }

    public void prevVideo(Context ctx) {
        ZUPlaylistManager.getInstance().setPrev();
        startVideo(ctx);
    }

    public void createMediaPlayer(Context context) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);
    }

    /**
     * Records the position only once. A saved nonzero value is kept, and the local position is not
     * read while casting.
     */
    public void setTime() {
        if (currentPosition == 0) {
            if (mediaPlayer != null && !ZUChromecastManager.isCasting) {
                currentPosition = mediaPlayer.getCurrentPosition();
            }
        }
    }

    /**
     * Returns true once prepare succeeds and the details and layout are updated. Any exception in
     * these steps shows the video_fail toast and returns false. The start is logged to analytics
     * before anything can fail.
     */
    public boolean startVideo(final Context context) {
        final ZUProduct product = ZUPlaylistManager.getInstance().getProduct();
        ZUAnalytics.logVideoStartedWithZUVideoAsset(product);
        try {
            // reset puts the player back in the idle state that setDataSource needs, so the same
            // player can be reused for each playlist item.
            mediaPlayer.reset();
            setVideoSource(context, product);
            mediaPlayer.setOnCompletionListener(onCompleteVideo(context));
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled. Returning false, including after
                    // a report is sent, lets MediaPlayer call the completion listener, which
                    // advances the playlist.
                    if (handleThisError(what, extra)) {
                        return true;
                    }
                    try {
                        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        SendErrorReport sendErrorReportTask = new SendErrorReport();
                        String params = "";
                        // The report reads, for example: "App name: pkg 12 | Video: X | Device: M
                        // | Android v:28 | Media error: 1 5".
                        params = "App name: " + context.getPackageName() + " " + versionCode;
                        params += " | Video: " + product.getName();
                        params += " | Device: " + Build.MODEL;
                        params += " | Android v:" + Build.VERSION.SDK_INT + " | Media error: " + what + " " + extra;

                        // SERIAL_EXECUTOR sends the reports one at a time, away from the main
                        // thread.
                        sendErrorReportTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A fresh start plays at once only if the activity has focus, and then sets up
                    // the game. Otherwise the player seeks to the saved point, for example 42000
                    // ms, clears it to 0 and waits paused with the play button shown.
                    if (currentPosition == 0 && VideoActivity.isFocused) {
                        mediaPlayer.start();
                        ((VideoActivity) context).setupGame();
                    } else {
                        mediaPlayer.seekTo(currentPosition);
                        currentPosition = 0;
                        ZUVideoControllerFragment.setPlayButton();
                    }
                }
            });
            // prepare blocks until the source is ready. A failure jumps to the catch, so the
            // details and layout are updated only for a playable source.
            mediaPlayer.prepare();
            ZUVideoDetailsFragment.updateProductDetails(product);
            setLayoutChanges();
            return true;
        } catch (Exception e) {
            ZUUIHelper.showToast(context.getString(R.string.video_fail));
            return false;
        }
    }

    private MediaPlayer.OnCompletionListener onCompleteVideo(final Context context) {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ZUAnalytics.logVideoEndedWithZUVideoAsset(ZUPlaylistManager.getInstance().getProduct());
                // After the last item the activity closes instead of wrapping to the first, even
                // though setNext would wrap.
                if (!ZUPlaylistManager.getInstance().isLast()) {
                    ZUVideoPlayerHelper.getInstance().nextVideo(context);
                } else {
                    VideoActivity.activity.closeActivity();
                }
            }
        };
    }

    /**
     * unregisterReceiver throws if the receiver is not registered. The catch lets isPaused still
     * be set in that case.
     */
    public void onPause(Context context) {
        try {
            pauseVideo();
            context.unregisterReceiver(VideoActivity.activity.mNoisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isPaused = true;
    }

    /**
     * Clears the resume state so the next session starts from 0. After this, createMediaPlayer has
     * to run again before startVideo.
     */
    public void onDestroy() {
        errorCounter = 0;
        currentPosition = 0;
        isPaused = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean handleThisError(int what, int extra) {
        // Only the pair what == -38 with extra == 0 is treated as handled. Every other pair gets
        // reported.
        if (what == -38) {
            if (extra == 0) {
                return true;
            }
        }
        return false;
    }

    private static class SendErrorReport extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL("http://logs.example/demo/logs/log.php");
                String when = arg0[0];
                String data = "log=" + when;
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                // The body has to be written and the stream closed before the response is read,
                // because getInputStream is what sends the request and waits for the reply.
                outputStream.write(data.getBytes("UTF-8"));
                outputStream.close();
                urlConnection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();

                int b = 0;
                while ((b = reader.read()) >= 0) {
                    sb.append((char) b);
                }

                reader.close();
                urlConnection.disconnect();
                return sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
                return "fail";
            }
        }
    }
}

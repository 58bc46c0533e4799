/*
 * Copies the audio tracks of an MP4 file into a new MPEG-4 file without re-encoding, using
 * MediaExtractor and MediaMuxer. Subclasses supply onComplete and onFailed. getVideoUsingMuxer
 * checks the extension and runs AsyncTaskRunner, which shows a progress dialog, calls extractAudio
 * in the background and reports the result on completion. extractAudio also calls onFailed itself
 * on the background thread when it catches an exception.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public abstract class AudioConverter {

    private static final String TAG = "AudioExtractor";
    Context mContext;

    protected abstract void onComplete();
    protected abstract void onFailed();

    /**
     * recommand buffer size = 1M
     */
    private static final int DEFAULT_BUFFER_SIZE = 1 * 1024 * 1024;

    public AudioConverter(Context context) {
        mContext = context;
    }

    public void getVideoUsingMuxer(String srcMediaPath, String dstFilePath) throws IOException {
        if(mContext == null)
            return;
        // Takes everything from the last dot onward, so "/x/clip.mp4" gives ".mp4" and passes the
        // check, while ".MP4" fails because the comparison is case-sensitive. A path with no dot
        // makes substring(-1) throw.
        String fileExtension = srcMediaPath.substring(srcMediaPath.lastIndexOf("."));
        if (fileExtension.contains("mp4")) {
            // The arguments -1, -1, true and false mean: no trim start, no trim end, keep audio
            // and drop video.
            new AsyncTaskRunner(mContext,srcMediaPath,dstFilePath,-1,-1,true,false).execute();
        }else{
            Toast.makeText(mContext,"Oopss! File format not supported.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one conversion's inputs. startMs and endMs are in milliseconds, and a value of zero or
     * less turns that trim bound off.
     */
    public class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        Context context;
        String srcPath;
        String dstPath;
        int startMs;
        int endMs;
        boolean useAudio;
        boolean useVideo;
        /**
         * Written in doInBackground and read in onPostExecute; it stays false when extraction
         * fails.
         */
        boolean taskComplete = false;

        public AsyncTaskRunner(Context context, String srcPath, String dstPath, int startMs, int endMs, boolean useAudio, boolean useVideo) {
            this.context = context;
            this.srcPath = srcPath;
            this.dstPath = dstPath;
            this.startMs = startMs;
            this.endMs = endMs;
            this.useAudio = useAudio;
            this.useVideo = useVideo;
        }

        @Override
        protected void onPreExecute() {
            try{
                // Without a context no dialog is created, and hideProgressDialog later swallows
                // the resulting null access.
                if (context==null){
                    return;
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Converting video to mp3");
                progressDialog.setMessage("Processing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }catch (Exception e){
                onFailed();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                taskComplete = extractAudio(srcPath,dstPath,startMs,endMs,useAudio,useVideo);
            } catch (IOException e) {
                hideProgressDialog();
                onFailed();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                hideProgressDialog();
                // A false result needs no call here, because extractAudio already called onFailed.
                if (taskComplete){
                    onComplete();
                }
            }catch (Exception e){
                onFailed();
            }

        }

        /**
         * Selects tracks by MIME prefix and adds each one to the muxer, remembering source index
         * to muxer index in indexMap. It then copies samples in extractor order until end of
         * stream or the trim end, and returns true only after the muxer has been stopped.
         */
        private boolean extractAudio(String srcMediaPath, String dstFilePath, int startMs, int endMs, boolean useAudio, boolean useVideo) throws IOException {
            try{
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(srcMediaPath);
                int trackCount = extractor.getTrackCount();
                MediaMuxer muxer = new MediaMuxer(dstFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(trackCount);
                int bufferSize = -1;
                for (int i=0; i<trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    boolean selectCurrentFrame = false;
                    if (mime.startsWith("audio/") && useAudio) {
                        selectCurrentFrame = true;
                    } else if (mime.startsWith("video/") && useVideo) {
                        selectCurrentFrame = true;
                    }
                    if (selectCurrentFrame) {
                        extractor.selectTrack(i);
                        int dstIndex = muxer.addTrack(format);
                        indexMap.put(i, dstIndex);
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                            // The buffer must hold the largest sample of any selected track; for
                            // example, limits of 8192 and 16384 give 16384.
                            bufferSize = newSize > bufferSize ? newSize : bufferSize;
                        }
                    }
                }
                // When no selected track declares a maximum input size, DEFAULT_BUFFER_SIZE of
                // 1,048,576 bytes is used.
                if (bufferSize < 0) {
                    bufferSize = DEFAULT_BUFFER_SIZE;
                }

                // Set the orientation for the trimmed video (peculiar to Android)
                //　対象の動画ファイルのメタデータを取得して回転角度を取得する
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(srcMediaPath);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                retriever.release();

                if (rotation != null) {
                    // The rotation in degrees from the source metadata is passed on, so players
                    // orient the output the same way as the source.
                    int metaRotation = Integer.parseInt(rotation);
                    if (metaRotation >= 0) {
                        muxer.setOrientationHint(metaRotation);
                    }

                }
                // Set the clip range
                if(startMs > 0) {
                    // Milliseconds are converted to microseconds, so 2500 ms becomes 2,500,000 µs;
                    // the extractor lands on the nearest sync sample, not the exact time.
                    extractor.seekTo(startMs*1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

    /* Copy the sample data to the file. */
                ByteBuffer dstBuf = ByteBuffer.allocate(bufferSize);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                muxer.start();
                while (true) {
                    bufferInfo.offset = 0;
                    // readSampleData returns a negative size once every selected track is
                    // exhausted, which ends the loop.
                    bufferInfo.size = extractor.readSampleData(dstBuf, 0);
                    if (bufferInfo.size < 0) {
                        Log.d(TAG, "Saw input EOS.");
                        bufferInfo.size = 0;
                        break;
                    } else {
                        bufferInfo.presentationTimeUs = extractor.getSampleTime();
                        // With endMs of 10000, copying stops at the first sample whose time is
                        // later than 10,000,000 µs.
                        if (endMs > 0 && bufferInfo.presentationTimeUs > endMs*1000) {
                            Log.d(TAG, "The current sample is over the trim end time.");
                            break;
                        } else {
                            bufferInfo.flags = extractor.getSampleFlags();
                            int trackIndex = extractor.getSampleTrackIndex();
                            // The extractor only yields samples from selected tracks, so every
                            // trackIndex here has an entry in indexMap.
                            muxer.writeSampleData(indexMap.get(trackIndex), dstBuf, bufferInfo);
                            extractor.advance();
                        }
                    }
                }

                // stop() writes the container metadata; without it the output file is not a
                // playable MP4.
                muxer.stop();
                muxer.release();
                extractor.release();
                return true;
            }catch (Exception e){
                e.getMessage();
                onFailed();
            }
            return false;
        }

        /**
         * Exceptions are swallowed so that a dialog that was never created, or was already gone,
         * does not turn a finished task into a failure.
         */
        private void hideProgressDialog() {
            try{
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }catch (Exception e){

            }
        }
    }
}

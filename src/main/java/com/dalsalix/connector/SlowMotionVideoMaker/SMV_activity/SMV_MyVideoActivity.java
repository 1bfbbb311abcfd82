/*
 * Lists the device's videos from MediaStore in a grid, and when one is tapped, copies it to a
 * fixed file in the app's folder and opens SMV_VideoTrimmerActivity with a content Uri for the
 * copy. onStart builds a main-thread Handler that reacts to integer codes (1001 reload, 2001
 * loading, 2002 loaded, 2005 query failed) and registers a ContentObserver so media changes start
 * a reload. VideoLoader reads the provider on a background thread and hands the rows to the main
 * thread, which refills the static videoList and posts 2002. onStop interrupts and joins the
 * loader, unregisters the observer and nulls the handler, so later messages are dropped.
 * CopyVideoTask does the copy off the main thread and then either shows a failure toast or starts
 * the trimmer.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsalix.connector.SlowMotionVideoMaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.ToolbarActivity;
import unnamed.VideoGridAdapter;
import unnamed.VideoItem;
import unnamed.VideoProcessor;
import unnamed.VideoProcessorFactory;

public class SMV_MyVideoActivity extends ToolbarActivity {

    /**
     * Static list shared by the grid adapter and the item click listener; it is refilled in place
     * on the main thread and set to null in onDestroy.
     */
    public static ArrayList<VideoItem> videoList;
    public TextView titleTextView;
    public TextView errorTextView;
    public GridView gridView;
    public ProgressBar progressBar;
    public ContentObserver mediaObserver;
    public VideoGridAdapter gridAdapter;
    public String pendingPath;
    public String logTag = "MyVideoActivity";
    public ProgressDialog loadingDialog;
    public VideoProcessor videoProcessor;

    /**
     * Set by CopyVideoTask only after a successful copy, then passed to the trimmer as the
     * intent's data.
     */
    public Uri videoUri;
    /**
     * Only one loader is tracked: startThread interrupts and joins the previous one before
     * starting another.
     */
    public Thread loaderThread;
    /**
     * Created in onStart and nulled in onStop; while it is null, sendMessageWithArg drops every
     * message.
     */
    public Handler uiHandler;
    public ImageView adImageView;


    // Builds a File for the path but always returns null.
    public static String createFileRef(String path) {
        new File(path);
        return null;
    }


    @Override
    public void hideViews() {
        // INVISIBLE keeps the views' layout space while hidden.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.gridView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void requestReload() {
        // Code 1001 makes the handler call startLoadVideos on the main thread; after onStop the
        // request is dropped.
        sendMessage(1001);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to the transition that closes this
        // screen.
        overridePendingTransition(R.anim.smv_slide_from_left, R.anim.smv_slide_to_right);
    }



    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Recomputes the column count and item width for the new orientation without reloading the
        // list.
        updateGridColumns(configuration.orientation);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Fullscreen is set before setContentView so the layout is built without the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.smv_myvideo_activity);


        ((ImageView) findViewById(R.id.close_btn_images)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();

            }
        });
        adImageView =(ImageView) findViewById(R.id.adsAppImageview);
        titleTextView = (TextView) findViewById(R.id.myimagetTitleBar);
        titleTextView.setTypeface(getAppTypeface());
        // One dialog is reused for every copy; it cannot be cancelled, so it stays up until
        // onPostExecute, onPause or onResume dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.apply_loader));
        loadingDialog.setCancelable(false);
        errorTextView = (TextView) findViewById(R.id.text_view_error);
        errorTextView.setVisibility(View.INVISIBLE);


        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoChosen(pendingPath);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
        gridView = (GridView) findViewById(R.id.grid_view_image_select);
        // The position indexes the static videoList, which is the same list the adapter shows,
        // because the loader refills it in place rather than replacing it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The modal dialog is shown before the copy starts, which blocks further taps
                // while the copy runs.
                loadingDialog.show();
                startCopyTask(SMV_MyVideoActivity.videoList.get(position).path);

            }
        });
    }


    @Override
    public void onDestroy() {
        // Clearing the static list keeps it from outliving the activity; a later load creates a
        // new list.
        videoList = null;
        if (gridAdapter != null) {
            gridAdapter.release();
        }

        // Detaching the listener drops the grid's reference to this activity's anonymous listener.
        gridView.setOnItemClickListener(null);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        if (loadingDialog != null) {
            // The dialog is dismissed when the screen is left, for example when the trimmer opens.
            loadingDialog.dismiss();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here, so every code below runs on the UI thread.
        this.uiHandler = new Handler() {
            public void handleMessage(Message message) {
                switch(message.what) {
                    // reload the video list
                    case 1001:
                        SMV_MyVideoActivity.this.startLoadVideos();
                        break;
                    // query failed: show the error text
                    case 2005:
                        SMV_MyVideoActivity.this.progressBar.setVisibility(View.INVISIBLE);
                        SMV_MyVideoActivity.this.errorTextView.setVisibility(View.VISIBLE);
                        break;
                    // loading started: show the progress bar
                    case 2001:
                        SMV_MyVideoActivity.this.progressBar.setVisibility(View.VISIBLE);
                        SMV_MyVideoActivity.this.gridView.setVisibility(View.INVISIBLE);
                        break;
                    // list loaded: show or refresh the grid
                    case 2002:
                        // On the first load the adapter is created and the grid is shown; later
                        // loads only notify the adapter, because it already holds the refilled
                        // videoList.
                        if (SMV_MyVideoActivity.this.gridAdapter == null) {
                            SMV_MyVideoActivity.this.gridAdapter = new VideoGridAdapter(SMV_MyVideoActivity.this, SMV_MyVideoActivity.videoList);
                            SMV_MyVideoActivity.this.gridView.setAdapter(gridAdapter);
                            SMV_MyVideoActivity.this.progressBar.setVisibility(View.INVISIBLE);
                            SMV_MyVideoActivity.this.gridView.setVisibility(View.VISIBLE);
                            // Called after the adapter exists so updateGridColumns can also set
                            // the item width.
                            SMV_MyVideoActivity.this.updateGridColumns(SMV_MyVideoActivity.this.getResources().getConfiguration().orientation);
                        } else {
                            gridAdapter.notifyDataSetChanged();
                        }
                        break;

                    default:
                        super.handleMessage(message);

                }
            }
        };

        // Passing uiHandler makes onChange run on the main thread, so startLoadVideos is called
        // there.
        this.mediaObserver = new ContentObserver(this.uiHandler) {
            public void onChange(boolean selfChange) {
                SMV_MyVideoActivity.this.startLoadVideos();
            }
        };

        // With notifyForDescendants false, only notifications for this exact URI are delivered,
        // not those for its child item URIs.
        this.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, this.mediaObserver);
        refreshContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loader is stopped first; join blocks the main thread until run returns.
        stopLoaderThread();
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;
        if (this.uiHandler != null) {
            // Removes any queued reload or result codes so none run after the activity stops.
            this.uiHandler.removeCallbacksAndMessages(null);
            this.uiHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar's up/back button.
        if (menuItem.getItemId() != android.R.id.home) {
            // Returning false lets the default menu handling process other items.
            return false;
        } else {
            onBackPressed();
            return true;
        }
    }

    public final void startCopyTask(String inputPath) {
        // The "" argument is ignored; doInBackground reads the path given to the constructor.
        new CopyVideoTask(inputPath).execute("");
    }

    public final void startLoadVideos() {
        // Any loader already running is interrupted and joined before the new one starts.
        startThread(new VideoLoader());
    }


    /**
     * Portrait gives 3 columns and other orientations give 5, with each item sized to the screen
     * width divided by the count. For example, a 1080 px wide portrait screen gets 3 items of 360
     * px, and a 2340 px landscape screen gets 5 items of 468 px.
     */
    public final void updateGridColumns(int orientation) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int columnWidth;
        // Until the first 2002 message creates the adapter, only the column count is set.
        if (gridAdapter != null) {
            columnWidth = metrics.widthPixels;
            gridAdapter.setItemWidth(orientation == Configuration.ORIENTATION_PORTRAIT ? columnWidth / 3 : columnWidth / 5);
        }

        this.gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }


    public final void sendMessage(int what) {
        this.sendMessageWithArg(what, 0);
    }

    public final void sendMessageWithArg(int what, int arg) {
        if (this.uiHandler != null) {
            // obtainMessage targets uiHandler, so sendToTarget queues the message on the main
            // thread.
            Message message = this.uiHandler.obtainMessage();
            message.what = what;
            message.arg1 = arg;
            message.sendToTarget();
        }

    }

    public final void startThread(Runnable runnable) {
        this.stopLoaderThread();
        this.loaderThread = new Thread(runnable);
        this.loaderThread.start();
    }

    public final void stopLoaderThread() {
        // interrupt only sets a flag; VideoLoader checks it once per cursor row, so a slow
        // provider query is not cut short.
        if (this.loaderThread != null && this.loaderThread.isAlive()) {
            this.loaderThread.interrupt();

            try {
                this.loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * An inner class, so it writes the activity's videoUri and videoProcessor fields and uses its
     * loadingDialog.
     */
    public class CopyVideoTask extends AsyncTask<String, Void, Boolean> {
        public File outputFile;
        public String inputPath;

        public CopyVideoTask(String inputPath) {
            this.inputPath = inputPath;
        }

        @Override
        public Boolean doInBackground(String... strings) {
            try {

                File sourceFile = new File(inputPath);
                FileInputStream in = new FileInputStream(sourceFile);
                File tmpDir = new File(getSubFolder(getAppFolder("VideoMotion"), "Video"));
                Log.e(logTag, "temp path genrate: ");
                if (!tmpDir.exists()) {
                    System.out.println("No directory");
                    tmpDir.mkdirs();
                }

                // Every pick is copied to the same file name, so a new copy replaces the previous
                // one.
                String outputPath = tmpDir + "/priview.mp4";
                deleteTempFile(outputPath);
                outputFile = new File(tmpDir, "priview.mp4");
                FileOutputStream out = new FileOutputStream(outputFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the 1 KB copy loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                Log.e(logTag , "write sucsess: ");
                // videoUri is only set when the copy gets this far. A failed copy returns false,
                // and onPostExecute then opens nothing.
                videoUri = toContentUri(outputFile.getPath());
                videoProcessor = VideoProcessorFactory.createProcessor((SMV_MyVideoActivity.this), videoUri);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "doInBackground: "+e.getMessage());
                // Any failure, such as a missing source file, gives false, and onPostExecute shows
                // the failure toast.
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread and dismisses the dialog before either outcome.
            loadingDialog.dismiss();
            if (!aBoolean) {
                Toast.makeText(SMV_MyVideoActivity.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(SMV_MyVideoActivity.this, SMV_VideoTrimmerActivity.class);
            // The trimmer receives the content Uri of the copy, not the original path.
            intent.setData(videoUri);
            startActivity(intent);


        }
    }

    public class VideoLoader implements Runnable {
        public VideoLoader() {
        }

        public void run() {
            // Background priority keeps the scan from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The spinner is shown only when there is no grid yet; later reloads keep the current
            // grid visible until the new list arrives.
            if (SMV_MyVideoActivity.this.gridAdapter == null) {
                SMV_MyVideoActivity.this.sendMessage(2001);
            }

            String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE};
            ContentResolver resolver = getContentResolver();
            // There is no selection and no sort order, so every external video row is returned in
            // the provider's default order.
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor == null) {
                // A null cursor means the query failed; 2005 hides the spinner and shows the error
                // text.
                SMV_MyVideoActivity.this.sendMessage(2005);
            } else {
                ArrayList<VideoItem> tempList = new ArrayList<VideoItem>(cursor.getCount());
                // The cursor is walked from its last row back to its first, so the list is in
                // reverse query order. An empty cursor skips the loop and posts an empty list.
                if (cursor.moveToLast()) {
                    while (true) {
                        // Thread.interrupted also clears the flag. On interrupt the loader returns
                        // without posting, so videoList keeps its previous contents.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                        String path = cursor.getString(cursor.getColumnIndex(projection[1]));
                        String name = cursor.getString(cursor.getColumnIndex(projection[2]));
                        File file = null;


                        try {
                            // The File constructor throws NullPointerException for a null path, so
                            // a row with a null DATA column leaves file null and is skipped.
                            file = new File(path);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (file == null) {
                            Log.e(logTag, path);
                        } else if (!file.exists()) {
                            Log.e(logTag, "file not exist");
                        } else {
                            String absolutePath = file.getAbsolutePath();
                            // With no dot in the path, lastIndexOf gives -1 and the substring is
                            // the whole path.
                            String extension = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
                            if (extension == null && extension.equals("")) {
                                Log.e(logTag,"no image found on sdcard");
                            } else {
                                Log.e(logTag, "run: "+absolutePath);

                                // The path stored is the raw DATA value; the fourth argument is
                                // always null because of createFileRef.
                                tempList.add(new VideoItem(id, name, path, SMV_MyVideoActivity.createFileRef(absolutePath)));
                            }
                        }

                        // moveToPrevious returns false after the first row, which ends the walk.
                        if (!cursor.moveToPrevious()) {
                            break;
                        }
                    }
                }
                cursor.close();
                // The list is refilled in place on the main thread, where the adapter reads it, so
                // the adapter's reference stays valid. Message 2002 then refreshes the grid.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SMV_MyVideoActivity.videoList == null) {
                            // Recreated here when onDestroy has nulled the list or no load has run
                            // yet.
                            SMV_MyVideoActivity.videoList = new ArrayList();
                        }

                        SMV_MyVideoActivity.videoList.clear();
                        SMV_MyVideoActivity.videoList.addAll(tempList);
                        SMV_MyVideoActivity.this.sendMessageWithArg(2002, 0);
                    }
                });
            }

        }
    }
}

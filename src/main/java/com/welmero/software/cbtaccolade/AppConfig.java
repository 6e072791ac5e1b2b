/*
 * Holds app-wide settings and helpers for the screens and services: server addresses, the
 * external-storage folder for downloaded data, shared-preference storage, notifications, image
 * loading, zip extraction and small utilities. Every instance opens the same private preferences
 * file, so a value saved through one instance can be read through another, as QuestionManager does
 * with its own instance. unzipFile, hasDownloadedFile and clearAppFiles all work inside the folder
 * that getAppDirectory returns. The keyboard helpers are static and need only an activity.
 */
package com.welmero.software.cbtaccolade;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class AppConfig {

    Context context;
    private SharedPreferences prefs;
    /**
     * Fixed at false, so getServerUrl and getRegistrationUrl always return the remote addresses.
     */
    private final Boolean localMode = false;
    public String processorUrl;
    public String uploadUrl;
    /**
     * Name of the folder under the external storage root that getAppDirectory and clearAppFiles
     * build their paths from.
     */
    public String appFolder = "CBTAccolade";
    public final String examCode = "XXX 101";
    public final String zipFileName = "COMNDI_XXX101.zip";
    public String adAppId = "YOUR_ADMOB_APP_ID";
    public String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String bannerAdUnitId       = "YOUR_BANNER_AD_UNIT_ID";
    public final boolean enabled = true;
    BitmapFactory.Options bitmapOptions;

    AppConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("CBTAccolade", Context.MODE_PRIVATE);
        processorUrl = getServerUrl() + "/CBTmobile/processor.php";
        uploadUrl = getServerUrl() + "/CBTmobile/process_uploads.php";
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inScaled = false;
        bitmapOptions.inDither = false;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    public String getServerUrl() {
        return localMode ? "127.0.0.1" : "https://cbt-server.example";
    }

    public String getRegistrationUrl() {
        return localMode ? "" : "https://school-portal.example/passport/Reg";
    }

    /**
     * Creates only the last path level, so a missing parent is not created; failures are ignored.
     */
    public void createDirectory(String directory) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(path + "/" + directory);
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The old value is removed first, ignoring any failure, and then the new value is written with
     * commit, which finishes before the method returns.
     */
    public void savePreference(String key, String content) {
        try {
            prefs.edit().remove(key).commit();
        } catch (Exception ignore) {
        }
        prefs.edit().putString(key, content).commit();
    }

    /**
     * Posts a high-priority notification that uses the message as both the short text and the
     * expanded text.
     */
    public void showNotification(String title, String message) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.infor);
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "101");
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notifyBuilder.setWhen(System.currentTimeMillis());
        notifyBuilder.setSmallIcon(R.drawable.infor);
        notifyBuilder.setLargeIcon(Bitmap.createScaledBitmap(bitmap, 42, 42, false));
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setTicker(message);
        notifyBuilder.setContentText(message);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(message);
        notifyBuilder.setStyle(textStyle);
        // This later setDefaults call replaces the value set above.
        notifyBuilder.setDefaults(7);
        notifyBuilder.setContentIntent(PendingIntent.getService(context, 0, new Intent(), 0));
        notifyBuilder.setSubText("Info");
        notifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The builder keeps this later setAutoCancel value, so tapping the notification does not
        // remove it.
        notifyBuilder.setAutoCancel(false);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed, so each call replaces the notification already shown instead of adding
        // another.
        notificationManager.notify(101, notifyBuilder.build());
    }

    /**
     * Loads a local file into the view through Picasso with no fade-in, and crops it to an oval
     * only when rounded is true.
     */
    public void loadImage(ImageView view, String path, boolean rounded) {
        File file = new File(path);
        RoundedTransformationBuilder rounding = new RoundedTransformationBuilder();
        rounding.cornerRadiusDp(30.0F);
        rounding.oval(true);
        Transformation transformation = rounding.build();
        if (rounded) {
            RequestCreator request = Picasso.get().load(file);
            request.transform(transformation);
            request.noFade();
            request.into(view);
        } else {
            RequestCreator request = Picasso.get().load(file);
            request.noFade();
            request.into(view);
        }
    }

    /**
     * Extracts a zip file, whose path is relative to the app directory, into that same directory;
     * returns true once every entry is processed and false on any I/O error.
     */
    public boolean unzipFile(String zipFilePath) {
        String folderPath = getAppDirectory();
        try {
            // The trailing separator stops a sibling folder that shares the prefix, such as
            // CBTAccolade2, from passing the startsWith check below.
            String folderCanonical = new File(folderPath).getCanonicalPath() + File.separator;
            FileInputStream inputStream = new FileInputStream(folderPath + "/" + zipFilePath);
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zEntry = null;
            while ((zEntry = zipStream.getNextEntry()) != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                String zEntryName = zEntry.getName();
                // entries that would land outside the app folder are skipped
                if (!new File(folderPath + "/" + zEntryName).getCanonicalPath().startsWith(folderCanonical)) {
                    zipStream.closeEntry();
                    continue;
                }
                FileOutputStream fileStr = new FileOutputStream(folderPath + "/" + zEntryName);
                // Each chunk of up to 1024 bytes is written out as soon as it is read, and the
                // buffer stream is reset, so memory holds one chunk at a time.
                while ((n = zipStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, n);
                    fileStr.write(outputStream.toByteArray());
                    outputStream.reset();
                }
                fileStr.close();
                zipStream.closeEntry();
            }
            zipStream.close();
            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when decoding fails, and also when it throws, because even errors such as
     * out-of-memory are caught as Throwable.
     */
    public Bitmap loadBitmap(String imgFilePath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imgFilePath);
        } catch (Throwable throwable) {
        }
        return bitmap;
    }

    /**
     * True only when the file exists in the app directory and is non-empty, so a zero-byte file
     * counts as not downloaded.
     */
    public Boolean hasDownloadedFile(String filename) {
        Boolean downloaded = false;
        File file = new File(getAppDirectory() + "/" + filename);
        try {
            if (file.exists() && file.length() > 0) {
                downloaded = true;
            }
        } catch (Exception ignore) {
        }
        return downloaded;
    }

    public String getAppDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolder;
    }

    public void applyBackground(FrameLayout frame) {
        // The imgBackground preference must hold a drawable resource id as decimal text, or
        // parseInt throws NumberFormatException.
        frame.setBackgroundResource(Integer.parseInt(getPreference("imgBackground")));
    }

    /**
     * Returns an empty string for a key that was never saved.
     */
    public String getPreference(String key) {
        return prefs.getString(key, "");
    }

    /**
     * The toggle runs only when the keyboard is detected as open, so it is used only to close the
     * keyboard.
     */
    public static void toggleKeyboard(Activity activity) {
        if (isKeyboardVisible(activity)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * The keyboard counts as visible when the gap below the visible window frame is more than 15%
     * of the root view height: with a root of 2000 px and a frame bottom of 1200, the gap of 800
     * is more than 300, so the result is true.
     */
    public static boolean isKeyboardVisible(Activity activity) {
        Rect r = new Rect();
        View contentContainer = activity.findViewById(android.R.id.content);
        contentContainer.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentContainer.getRootView().getHeight();
        double keyboardHeight = screenHeight - r.bottom;
        return keyboardHeight > screenHeight * 0.15;
    }

    /**
     * A null string is returned as null, and a string already at or over totalSize is returned
     * unchanged and never cut; for example, "7" with size 3, padChar '0' and leftSide true gives
     * "007".
     */
    public String padString(String str, int totalSize, char padChar, boolean leftSide) {
        if (str == null)
            return str;
        int diff = totalSize - str.length();
        if (diff <= 0)
            return str;
        StringBuffer buf = new StringBuffer(str);
        char[] chars = new char[diff];
        Arrays.fill(chars, padChar);
        String charStr = new String(chars);
        if (leftSide) {
            buf.insert(0, charStr);
        } else {
            buf.append(charStr);
        }
        return buf.toString();
    }

    /**
     * Shuffles in place with Fisher–Yates and returns the same array: for a length of 3, position
     * 2 swaps with a random index from 0 to 2, position 1 swaps with one from 0 to 1, and position
     * 0 swaps only with itself.
     */
    public JSONArray shuffleArray(JSONArray array) throws JSONException {
        Random random = new Random();
        for (int i = array.length() - 1; i >= 0; i--) {
            int j = random.nextInt(i + 1);
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }

    /**
     * apply writes in the background, whereas savePreference commits before returning.
     */
    public void clearPreferences() {
        prefs.edit().clear().apply();
    }

    /**
     * Deletes only the direct children of the folder, and File.delete fails on subfolders that are
     * not empty; a missing folder makes listFiles return null, which is skipped.
     */
    public void clearAppFiles() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File[] matches = new File(path + "/" + appFolder).listFiles();
        if (matches != null) {
            for (int i = 0; i < matches.length; i++) {
                matches[i].delete();
            }
        }
    }

    /**
     * Before Android M, drawing overlays needs no runtime grant, so the method returns true.
     */
    public boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(context.getApplicationContext());
        }
    }

    /**
     * Returns the CBTConnReceiver status whether or not the toast is shown.
     */
    public boolean checkNetwork(boolean showToast) {
        boolean status = CBTConnReceiver.isConnected();
        String message = "Device network detected!";
        if (!status) {
            message = "Device network not detected!";
        }
        if (showToast) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return status;
    }
}

package com.talnoren.updatezenandroid.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.util.ApiResourceUtils;
import com.talnoren.updatezenandroid.util.IOUtils;
import com.talnoren.updatezenandroid.util.ImageUtils;
import com.talnoren.updatezenandroid.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a user's avatar, rounds it and shows it in an image view. Each avatar is downloaded
 * once: the result, or the failure, is kept in memory by the avatar's URL, so that a screen can
 * show it at once with {@link #setAvatarBitmapForUser(User, ImageView)}. A user without an avatar,
 * or whose avatar could not be had, is shown with the placeholder of the user's avatar colour.
 */
public class UserAvatarImageLoaderAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private static final Logger LOGGER = new Logger(UserAvatarImageLoaderAsyncTask.class);

    private static final int TIMEOUT_MS = 30000;

    /**
     * Rounded avatars by URL; a URL whose download failed maps to null.
     */
    private static final Map<String, Bitmap> AVATARS = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private final User _user;
    private final ImageView _imageView;

    public UserAvatarImageLoaderAsyncTask(User user, ImageView imageView) {
        _user = user;
        _imageView = imageView;
    }

    /**
     * True when nothing is left to download for the user: the avatar was downloaded (or failed to
     * be), or the user has none.
     */
    public static boolean isAvatarAlreadyDownloadedForUser(User user) {
        String url = getAvatarUrl(user);
        return url == null || AVATARS.containsKey(url);
    }

    /**
     * Shows what is known of the user's avatar without downloading anything.
     */
    public static void setAvatarBitmapForUser(User user, ImageView imageView) {
        String url = getAvatarUrl(user);
        showAvatar(user, imageView, url == null ? null : AVATARS.get(url));
    }

    private static String getAvatarUrl(User user) {
        return user._avatar == null ? null : user._avatar.clientUrl;
    }

    private static void showAvatar(User user, ImageView imageView, Bitmap avatar) {
        if (imageView == null) {
            return;
        }
        if (avatar != null) {
            imageView.setImageBitmap(avatar);
        } else {
            imageView.setImageResource(ApiResourceUtils.getPlaceHolderAvatarDrawableResourceIdForAvatarColor(user.avatarColor));
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String url = getAvatarUrl(_user);
        if (url == null) {
            return null;
        }
        Bitmap avatar = AVATARS.get(url);
        if (avatar != null) {
            return avatar;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            in = connection.getInputStream();
            // Not an image decodes to null, which is kept as a failure like any other.
            avatar = ImageUtils.getRoundedCornerBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            LOGGER.error("Could not download the avatar at " + url, e);
        } finally {
            IOUtils.safeClose(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        AVATARS.put(url, avatar);
        return avatar;
    }

    /**
     * Shows the avatar, or the placeholder when there is none. Subclasses call this first.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        showAvatar(_user, _imageView, result);
    }
}

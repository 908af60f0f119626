/*
 * Launches Android share intents for text, files and images, aiming first at the com.whatsapp
 * package and falling back to the system chooser. shareApp picks a share entry from
 * ConfigManager's share info, by line id 3 when that package is installed and 0 otherwise, and
 * uses built-in defaults when none matches. shareImageFromUrl then downloads the image with
 * Fresco, writes it to a temp PNG, wraps it in a FileProvider URI and hands it to
 * shareWithWhatsApp. shareFile and shareWithIntent follow the same target-then-chooser path for a
 * local file, while shareText always opens a chooser. When a share result is asked for, it comes
 * back under request code 4132.
 */
package vchat.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kevin.core.app.KlCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.common.entity.response.ShareInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.util.SavePathUtils;

public class ShareHelper {
    /**
     * Share to WhatsApp Image, if failed, share to other APPs
     */
    private static void shareWithWhatsApp(final Activity activity,
                                         String extraSubject,
                                         String message,
                                         Uri uri, String refferal, String extraTitle, boolean shareResult) {
        // A null uri produces a plain-text share; otherwise the image is attached as EXTRA_STREAM.
        // The subject and text are added in both cases.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (uri == null) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        if (Build.VERSION.SDK_INT < 21){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        try {
            // Pinning the package makes starting the intent throw ActivityNotFoundException when
            // that app is absent. The fallback chooser is then started without a result request,
            // even if shareResult is true.
            intent.setPackage("com.whatsapp");
            if (shareResult) {
                activity.startActivityForResult(intent, 4132);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            shareWithChooser(activity, extraSubject,message,uri);
        }
    }
    //检查应用已安装 package name
    public static boolean isAppInstalled(Context con, String pakageName) {
        // A null or empty name is never reported as installed. Otherwise the name must appear
        // among the non-system packages, so a system app with that name also gives false.
        if(null == pakageName)
            return false;
        if(pakageName.isEmpty()){
            return  false;
        }
        else{
            List<String> pacakegeNames = getInstalledAppPackages(con);

            if(pacakegeNames.contains(pakageName))
                return true;
        }

        return false;
    }
    /**
     * Return the list of installed non-system packages
     */
    public static List<String> getInstalledAppPackages(Context context)  {
        List<String> app_packages = new ArrayList<>();
        // Any exception during the scan returns the packages collected up to that point, possibly
        // none.
        try {

            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);

            for (PackageInfo packageInfo : packages) {
                // The AND isolates the FLAG_SYSTEM bit: a system app yields that bit, which is
                // non-zero, and is skipped, while any other app yields 0 and is kept.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                    String versionName = packageInfo.versionName;
                    app_packages.add(packageInfo.packageName);
                    Log.v("ShareHelper", "app name: " + appName + " appVersion: " + versionName
                            + " pName: " + packageInfo.packageName);
                }
            }
        }
        catch (Exception e)
        {
        }
        return app_packages;
    }

    /**
     * Share a file
     */
    public static void shareFile(final Activity activity, String extraSubject, String message, String extraMessage, String filePath, boolean shareResult) {
        // The URI authority is the app package name plus .fileprovider, and
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the provider's configured paths. message and extraMessage are joined with a space and
        // CRLF.
        File imagePath = new File(filePath);
        Uri uri = FileProvider.getUriForFile(activity, KlCore.getContext().getPackageName() + ".fileprovider", imagePath);
        shareWithIntent(activity, extraSubject, message + " \r\n" + extraMessage, uri, shareResult);
    }

    /**
     * Share an image with extra url , jump to WhatsApp if WhatsApp is installed, else call share Chooser
     */
    private static void shareImageFromUrl(final Activity activityRequest,
                                           String extraSubject,
                                           String message,
                                          String extraMessage,
                                          final String imageUrl, String refferal, String extraTitle, final boolean shareResult) {

        //no image url, share text directly
        if(TextUtils.isEmpty(imageUrl)) {
            shareWithWhatsApp(activityRequest, extraSubject, message + " \r\n"+extraMessage,null, refferal, extraTitle, shareResult);
            return;
        }
        // Fresco fetches and decodes the image with the activity as caller context. The callbacks
        // below run on the thread that delivers the result, because CallerThreadExecutor runs them
        // in place.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imageUrl))
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(request, activityRequest);

        final Activity activity = activityRequest;
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                Uri uri = null;
                File imagePath = null;
                try {
                    // Every share writes to the same share.png, overwriting the previous one. The
                    // path is built by plain concatenation, so getTempDir() must end with a
                    // separator.
                    imagePath = new File(SavePathUtils.getTempDir() + "share.png");
                    if (!imagePath.exists()) {
                        imagePath.getParentFile().mkdirs();
                        imagePath.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(imagePath);
                    try {
                        // A null bitmap throws here, and the catch below turns that, like any
                        // write error, into a text-only share by clearing imagePath.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                    } finally {
                        // The stream is closed even when compress throws.
                        fos.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    imagePath = null;
                }
                Log.v("ShareHelper", "PAGEnAME: " + activity.getPackageName());

                // imagePath is cleared when writing the file failed, so a URI is built here only
                // for a written image.
                if (imagePath != null) {
                    String authority = KlCore.getContext().getPackageName() + ".fileprovider";
                    uri = FileProvider.getUriForFile(activity, authority, imagePath);
                }
                shareWithWhatsApp(activityRequest, extraSubject, message + " \r\n"+extraMessage, uri, refferal, extraTitle, shareResult);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // share text default
                shareWithWhatsApp(activityRequest, extraSubject, message + " \r\n"+extraMessage, null, refferal, extraTitle, shareResult);
            }
        }, CallerThreadExecutor.getInstance());

    }

    /**
     * To share  url/title by using other chooser
     */
    public static void shareWithIntent(final Activity activity,
                                        String extraSubject,
                                        String stringMessage,
                                        Uri uri,
                                        boolean shareResult) {
        // Builds the same intent, with the same package-then-chooser fallback, as
        // shareWithWhatsApp; shareFile reaches the share flow through here.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (uri == null) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
        intent.putExtra(Intent.EXTRA_TEXT, stringMessage);
        if (Build.VERSION.SDK_INT < 21){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        try {
            intent.setPackage("com.whatsapp");
            if (shareResult) {
                activity.startActivityForResult(intent, 4132);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            shareWithChooser(activity, extraSubject,stringMessage,uri);
        }
    }

    //share direct  by other apps
    private static void shareWithChooser(Context context, String extraSubject,String stringMessage,Uri uri) {
        // The intent is wrapped in createChooser, titled with extraSubject, so the user can pick
        // any app. It is started from a plain Context, so no result comes back. The text goes into
        // EXTRA_TEXT for both image and text shares.
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, stringMessage);
        }
        else {
            intent.setType("text/plain");
        }

        intent.putExtra(Intent.EXTRA_TEXT, stringMessage);
        context.startActivity(Intent.createChooser(intent, extraSubject));
    }

    /**
     * share_msg gets a leading line break only when it is non-empty, so no empty trailing line is
     * added. Text order is description, stringMessage, share_msg, and the chooser result returns under
     * code.
     */
    public static void shareText(final Activity activity,
                                 String stringMessage,
                                 String share_msg,
                                 String description,
                                 int code) {
        if (TextUtils.isEmpty(share_msg)) {
            share_msg = "";
        } else {
            share_msg = "\r\n" + share_msg;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // For example, description "Hi", stringMessage "link" and share_msg "code" give "Hi ",
        // then CRLF, "link", CRLF, "code". With share_msg empty, the text ends after "link".
        intent.putExtra(Intent.EXTRA_TEXT, description + " \r\n" + stringMessage + share_msg);
        activity.startActivityForResult(Intent.createChooser(intent, "Share To"), code);
    }


    public static void shareApp(Activity activity, boolean mineShare, String referrer, String title) {
        ShareInfo.BaseShare mBaseShare = null;
        // Line id 3 is looked up when com.whatsapp is installed and 0 otherwise; a null result
        // selects the built-in fallback texts below.
        if (isAppInstalled(activity, "com.whatsapp"))
            mBaseShare = getShareByLineId(3, mineShare);
        else
            mBaseShare = getShareByLineId(0, mineShare);
        // This ryId, not the referrer argument, is appended to the configured link as
        // &referrer=<ryId>, which assumes the link already carries a query string. The call below
        // maps title to the subject, desc to the message, link to extraMessage and image to the
        // download URL, and it always asks for a share result.
        String userId = UserManager.getInstance().getUserInfo().ryId;
        //分享
        shareImageFromUrl(activity,
                mBaseShare != null ? mBaseShare.title : KlCore.getContext().getString(R.string.app_name_in),
                mBaseShare != null ? mBaseShare.desc : "The MEME war just begun, i made my own super funny MEMES on ChatApp. Join me now",
                mBaseShare != null ? mBaseShare.link + "&referrer=" + userId : "https://play.google.com/store/apps/details?id=com.example.app",
                mBaseShare != null ? mBaseShare.image : "http://images.example/image/app_logo.png",
                referrer, title, true);
    }

    private static ShareInfo.BaseShare getShareByLineId(int lineId, boolean mineShare) {
        // Returns the first entry whose lineId matches, searching list when mineShare is true and
        // contactList otherwise. It returns null when the share info is missing, the chosen list
        // is null or empty, or nothing matches.
        ShareInfo share = null;
        share = ConfigManager.getInstance().getShareInfo();
        if (share == null)
            return null;
        List<ShareInfo.BaseShare> list = mineShare? share.list: share.contactList;
        if (list == null || list.isEmpty())
            return null;
        for (ShareInfo.BaseShare mBaseShare : list) {
            if (mBaseShare.lineId == lineId)
                return mBaseShare;
        }
        return null;
    }

    public static void noOpShare(boolean recommend, String extraSubject, String extraTitle) {
    }
}

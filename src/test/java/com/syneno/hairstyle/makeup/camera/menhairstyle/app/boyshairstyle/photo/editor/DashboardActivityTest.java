/*
 * Robolectric tests that drive DashboardActivity through its controls and check the intents it
 * starts, the results it handles and the files it writes. A local HttpServer answers every path
 * with the reply and status fields, so each test sets its answer before calling open. The picture
 * tests chain the gallery result into CropActivity by hand and then into PhotoEditActivity and
 * MyCreationActivity, because started activities are only recorded, not run. The permission tests
 * call onRequestPermissionsResult directly in place of the system's answer.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.common.AppState;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.crop.CropActivity;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.crop.ImageCropper;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.picker.ImagePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=" + R.class.getPackage().getName();
    private HttpServer server;
    /**
     * volatile because the server thread writes it while the test thread reads it.
     */
    private volatile String request;
    private int status = 200;
    private String reply = "{\"status\":0}";
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes());
            // Answers with the test's chosen status and reply, so each test sets them before
            // opening the activity.
            exchange.sendResponseHeaders(status, reply.length());
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        server.start();
        // Points the dashboard's more-apps request at this server, and the request body check in
        // the more-apps test confirms that the request arrives here.
        System.setProperty("moreapps.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/getMoreApps");
        // FileProvider caches each authority's root, and every test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Stops at once with no delay, so each test's server is gone before the next test starts.
        server.stop(0);
    }

    private void open(boolean permitted) {
        if (permitted) {
            // The grant must come before setup so that the activity already holds the permission
            // when its controls are tapped.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
    }

    private void waitUntilAdsView(int id, int visibility) throws InterruptedException {
        // Runs up to 500 rounds of 50 ms looper time, and the 10 ms real sleep gives the network
        // thread time to answer.
        for (int i = 0; i < 500 && activity.findViewById(id).getVisibility() != visibility; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The reply is the failure message, so a failing run shows which answer was under test.
        assertEquals(reply, visibility, activity.findViewById(id).getVisibility());
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the started intent is
        // read, and null comes back if nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void addHandler(Intent intent) {
        // Registering a handler lets resolveActivity find one for an intent matching this one,
        // which switches the code under test to its other branch.
        ResolveInfo handler = ShadowResolveInfo.newResolveInfo("Handler", "handler", "Handler");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    @Test
    public void opensWithEveryControlWordedAndTheCardHidden() {
        open(false);
        for (int id : new int[]{R.id.ivgallery, R.id.ivcamera, R.id.ivmycreation, R.id.img_share, R.id.img_shareapp, R.id.tvprivacy}) {
            // Each control must be a TextView with some text.
            assertTrue(((TextView) activity.findViewById(id)).getText().length() > 0);
        }
        // The card starts hidden.
        assertEquals(View.GONE, activity.adsCard.getVisibility());
    }

    @Test
    public void moreAppsFillTheGridAndATapOpensTheLink() throws Exception {
        // ads_data is a JSON string that holds the array with single quotes, which org.json's
        // lenient parser accepts. Only the names are checked here, not the icons.
        reply = "{\"status\":1,\"ads_data\":\"[{'name':'One','icon_url':'http://127.0.0.1:1/1.png','link':'https://apps.example/1'},"
                + "{'name':'Two','icon_url':'http://127.0.0.1:1/2.png','link':'https://apps.example/2'}]\"}";
        open(false);
        waitUntilAdsView(R.id.lv_card_view, View.VISIBLE);
        // The activity posts its package name as pkg_name in the request body.
        assertEquals("pkg_name=" + activity.getPackageName(), request);
        RecyclerView grid = activity.findViewById(R.id.recyclerview_main_list);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Idling lays out the grid's children before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("One", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_appname)).getText().toString());
        assertEquals("Two", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_appname)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Tapping an item opens a view intent for its link.
        assertEquals(Uri.parse("https://apps.example/2"), intent.getData());
    }

    @Test
    public void moreAppsHideWhenTheAnswerBringsNoItems() throws Exception {
        // Status 0, an empty list, broken JSON and a server error must each hide both the ads
        // layout and the card.
        String[] answers = {"{\"status\":0}", "{\"status\":1,\"ads_data\":\"[]\"}", "{\"status\":1,\"ads_data\":\"[{\"}", "{\"error\":\"down\"}"};
        for (String answer : answers) {
            // Only the error answer is sent with HTTP 500.
            status = answer.contains("down") ? 500 : 200;
            reply = answer;
            open(false);
            waitUntilAdsView(R.id.lnr_ads, View.GONE);
            assertEquals(View.GONE, activity.adsCard.getVisibility());
        }
    }

    @Test
    public void galleryOpensTheDocumentPickerIfThereIsOneElseTheGalleryPicker() {
        open(true);
        // No activity handles the document intent yet, so the gallery control falls back to
        // ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, click(R.id.ivgallery).getAction());
        // This intent matches the one that ImagePicker.isDocumentPickerAvailable resolves, so the
        // next tap takes the document picker.
        addHandler(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, click(R.id.ivgallery).getAction());
    }

    @Test
    public void cameraWritesToAKeptFileThatACancelDeletesAndClosingForgets() throws Exception {
        open(true);
        Intent intent = click(R.id.ivcamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".provider", output.getAuthority());
        // createNewFile returning true shows that the kept path names a file not yet written,
        // which here stands for the camera's output.
        assertTrue(ImagePicker.getCameraFile(activity).createNewFile());
        shadowOf(activity).receiveResult(intent, DashboardActivity.RESULT_CANCELED, null);
        // A cancelled capture deletes the kept file.
        assertFalse(ImagePicker.getCameraFile(activity).exists());
        controller.pause().stop().destroy();
        // Destroying the activity clears the kept path.
        assertNull(ImagePicker.getCameraFile(activity));
    }

    @Test
    public void rateOpensTheMarketOrElseTheStorePage() {
        open(false);
        Intent market = click(R.id.img_share);
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // Only these three flags are compared, so other flags may also be set.
        assertEquals(flags, market.getFlags() & flags);
        // From here on, startActivity throws for intents that no activity handles, so the market
        // intent fails and the store page, which has a handler, is opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
        assertEquals(Uri.parse(STORE_PAGE), click(R.id.img_share).getData());
    }

    @Test
    public void privacyOpensThePolicyPage() {
        open(false);
        Intent intent = click(R.id.tvprivacy);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://privacy.example/policy"), intent.getData());
    }

    @Test
    public void shareOpensAChooserWithTheAppNameAndLink() {
        open(false);
        Intent chooser = click(R.id.img_shareapp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps a plain-text send whose text names the app and links its store page.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.app_name)));
        assertTrue(text.contains(STORE_PAGE));
    }

    @Test
    public void aGrantResumesThePendingActionAndADenialDoesNothing() {
        open(false);
        String[] permissions = {WRITE_EXTERNAL_STORAGE};
        int[] controls = {R.id.ivgallery, R.id.ivcamera, R.id.ivmycreation};
        String[] started = {Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE, MyCreationActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            click(controls[i]);
            assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // -1 is PERMISSION_DENIED and an empty array is an interrupted request, and neither
            // may start anything.
            activity.onRequestPermissionsResult(BaseActivity.REQUEST_STORAGE_PERMISSION, permissions, new int[]{-1});
            activity.onRequestPermissionsResult(BaseActivity.REQUEST_STORAGE_PERMISSION, permissions, new int[0]);
            assertNull(shadowOf(activity).getNextStartedActivity());
            // 0 is PERMISSION_GRANTED, which resumes the action the tap had left pending.
            activity.onRequestPermissionsResult(BaseActivity.REQUEST_STORAGE_PERMISSION, permissions, new int[]{0});
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The first two actions are checked by intent action, and My Creation by the started
            // class.
            assertEquals(started[i], i < 2 ? intent.getAction() : intent.getComponent().getClassName());
        }
    }

    @Test
    public void theRationaleDialogAsksOnlyOnOkAndCloses() {
        // With a rationale due, a tap shows the dialog before any request is made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        open(false);
        click(R.id.ivcamera);
        assertTrue(activity.rationaleDialog.isShowing());
        // The negative button only closes the dialog.
        activity.rationaleDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.rationaleDialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        click(R.id.ivcamera);
        // The positive button requests the permission under REQUEST_STORAGE_PERMISSION.
        activity.rationaleDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseActivity.REQUEST_STORAGE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        click(R.id.ivcamera);
        // Stopping the activity must close a dialog that was left showing.
        controller.pause().stop();
        assertFalse(activity.rationaleDialog.isShowing());
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap compressed at quality 90 gives a decodable JPEG of the given size.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Walks one picture from the gallery result through CropActivity and back into the dashboard,
     * and returns CropActivity's shadow so its result can be checked.
     */
    private ShadowActivity pickAndCrop(byte[] picture) {
        open(true);
        activity.findViewById(R.id.ivgallery).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves these bytes for the picked Uri, as a gallery would.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(activity).receiveResult(picker, DashboardActivity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageCropper.REQUEST_CROP, request.requestCode);
        // The crop must write to cropped.jpg in the cache folder.
        assertEquals(Uri.fromFile(new File(activity.getCacheDir(), AppState.CROPPED_FILE_NAME)), ImageCropper.getOutput(request.intent));
        // Clearing the recorded starts leaves only what follows the crop result for the tests to
        // read.
        shadowOf(activity).clearNextStartedActivities();
        // CropActivity is built by hand from the recorded request, and its Done tap runs the crop
        // at once and finishes.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        crop.findViewById(R.id.tv_action).performClick();
        ShadowActivity result = shadowOf(crop);
        // Feeds the crop's result code and intent back into the dashboard as the system would.
        shadowOf(activity).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        return result;
    }

    private static int creationsListed() {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // The adapter count equals the number of files in the My Creation folder.
        return ((RecyclerView) activity.findViewById(R.id.recyclerview_creations)).getAdapter().getItemCount();
    }

    @Test
    public void aPickedPictureIsCroppedToTheMaxSizeInItsShapeAndOpensTheEditor() {
        // 3000x2000 keeps its 3:2 shape and is scaled by 0.48 to the 1440x960 asserted below.
        pickAndCrop(jpeg(3000, 2000));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        // Only the bounds and MIME type are decoded, not the pixels.
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(editor.getData().getPath(), cropped);
        assertEquals("image/jpeg", cropped.outMimeType);
        assertEquals(1440, cropped.outWidth);
        assertEquals(960, cropped.outHeight);
    }

    @Test
    public void aCropThatFailsEndsInTheErrorResultAndOpensNothing() {
        // Three bytes cannot be decoded, so the crop ends in RESULT_ERROR.
        ShadowActivity result = pickAndCrop(new byte[]{1, 2, 3});
        assertEquals(ImageCropper.RESULT_ERROR, result.getResultCode());
        // The dashboard shows the error's message as a toast and starts nothing.
        assertEquals(ImageCropper.getError(result.getResultIntent()).getMessage(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theEditorSavesNewPicturesThatMyCreationLists() throws Exception {
        // The folder starts empty in each test.
        assertEquals(0, creationsListed());
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), jpeg(30, 20));
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, new Intent().setData(Uri.fromFile(picture))).setup().get();
        editor.findViewById(R.id.tv_action).performClick();
        // Two taps must give two files, since each save makes a new name.
        editor.findViewById(R.id.tv_action).performClick();
        assertEquals(2, creationsListed());
    }
}

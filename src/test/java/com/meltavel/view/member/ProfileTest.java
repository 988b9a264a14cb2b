/*
 * Tests the member profile screen. The screen opens with the details from the server's
 * member_index reply, changes the avatar through a gallery pick and a crop, clears the cache and
 * signs out. Pictures reach the content resolver through byte suppliers registered for their
 * addresses. Gallery and crop results are delivered back by hand. A second test covers cancelled
 * or failing steps and the account safety entry, and checks that none of them changes the avatar,
 * the login or the member's key.
 */
package com.meltavel.view.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.config.Config;
import com.entity.MenberDetailEntity;
import com.google.gson.Gson;
import com.meltavel.view.R;
import com.meltavel.view.activity.menber.MenberManagerActivity;
import com.meltavel.view.service.MsgService;
import com.utils.CommonUtils;
import com.utils.MenberUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends MemberTest {
    /**
     * The address the gallery hands back; gallery() serves a picture for it.
     */
    static final Uri PHOTO = Uri.parse("content://com.android.providers.media.documents/document/image%3A405");

    /** The profile as the account tab opens it, with the details member_index gave it. */
    private MenberManagerActivity openProfile() throws Exception {
        // Asks the server for member_index with the member's key, as the account tab would, so the
        // profile shows the details the server holds at that moment.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/mobile/index.php?act=member_index&key=" + field("key")).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            // The whole reply is parsed into the entity and passed as a single extra under
            // MENBERKEY.
            MenberDetailEntity detail = new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), MenberDetailEntity.class);
            return open(MenberManagerActivity.class, new Intent().putExtra(MenberManagerActivity.MENBERKEY, detail));
        }
    }

    private static Bitmap shown(Activity profile) {
        Drawable d = ((ImageView) profile.findViewById(R.id.menber_manager_CircularImage_img)).getDrawable();
        // Returns null while the view shows no bitmap, so callers can poll until the downloaded
        // avatar appears.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** A photo of w×h random pixels, as a PNG. */
    private static byte[] picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Seeded with the width, so pictures of the same size always have the same pixels; OR-ing
        // 0xff000000 keeps every pixel opaque.
        Random r = new Random(w);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xff000000 | r.nextInt(0xffffff);
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Picks a photo in the gallery, which hands back its address. */
    private static void pickFromGallery(MenberManagerActivity profile, int galleryResult) {
        // Registers an 800×600 picture for PHOTO before the pick, so the address has something to
        // read.
        gallery(PHOTO, picture(800, 600));
        tap(profile, R.id.menber_manager_RelativeLayout_logo);
        // Chooses the photo option in the dialog the logo tap opens, which starts a GET_CONTENT
        // request for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_TextView_phonto).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers the pick with PHOTO as data and the given result code; a cancelled code must
        // start nothing, as the second test checks.
        shadowOf(profile).receiveResult(gallery, galleryResult, new Intent().setData(PHOTO));
    }

    /** The picture the address now gives. */
    private static void gallery(Uri address, byte[] picture) {
        // Each open of the address gets a new stream over the same bytes, so the picture can be
        // read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(address, () -> new ByteArrayInputStream(picture));
    }

    @Test
    public void showsTheMemberChangesTheAvatarClearsTheCacheAndLogsOut() throws Exception {
        logIn("405");
        // A running message service, so that sign-out can be seen stopping it.
        ServiceController<MsgService> chat = Robolectric.buildService(MsgService.class).create();
        MenberManagerActivity profile = openProfile();
        assertEquals("wangshi", text(profile, R.id.menber_manager_TextView_username));
        assertEquals("66", text(profile, R.id.menber_manager_TextView_integral));

        pickFromGallery(profile, Activity.RESULT_OK);
        // the crop cuts a 500×500 square and writes it where it was asked to: a file of the app's, not the photo
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(PHOTO, crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Config.LOGOPATH, "crop.jpg").getPath(), out.getPath());
        // The crop writes nothing here, so the test places a 500×500 picture at the requested
        // output before returning OK.
        gallery(out, picture(500, 500));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> mall.find("avatars", "member_id", "405") != null);
        // The saved logo.png must be exactly the uploaded bytes, base64-encoded in the avatar
        // record, and 500 pixels wide.
        byte[] logo = Files.readAllBytes(new File(Config.LOGOPATH, "logo.png").toPath());
        assertArrayEquals(logo, Base64.getDecoder().decode(mall.find("avatars", "member_id", "405").get("data").getAsString()));
        assertEquals(500, BitmapFactory.decodeByteArray(logo, 0, logo.length).getWidth());

        // the next visit shows the avatar the server now serves; the one after shows what the cache holds
        MenberManagerActivity next = openProfile();
        waitFor(() -> shown(next) != null && shown(next).getWidth() == 500);
        MenberManagerActivity profile3 = openProfile();
        // After the earlier visits the cache no longer reads 0.00M.
        assertNotEquals("0.00M", text(profile3, R.id.menber_manager_cache_num));
        waitFor(() -> shown(profile3) != null && shown(profile3).getWidth() == 500);
        tap(profile3, R.id.menber_manager_RelativeLayout_cache);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the clear empties the cache; the label and CommonUtils both report zero.
        waitFor(() -> text(profile3, R.id.menber_manager_cache_num).equals("0.00M"));
        assertEquals("0.00", CommonUtils.getCacheSize());

        tap(profile3, R.id.menber_manager_RelativeLayout_signOut);
        assertEquals("确定要退出当前账号吗？", alertMessage());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(profile3::isFinishing);
        // Signing out removes the member's key on the server, logs the app out and stops the
        // message service.
        assertNull(mall.find("members", "key", "k-wangshi-0405"));
        assertFalse(MenberUtils.init().CheckLogin());
        assertTrue(shadowOf(chat.get()).isStoppedBySelf());
        chat.destroy();
    }

    @Test
    public void cancelledStepsChangeNothingAndAccountSafetyGetsThePhone() throws Exception {
        logIn("401");
        MenberManagerActivity profile = openProfile();
        // A cancelled gallery pick must not start the crop.
        pickFromGallery(profile, Activity.RESULT_CANCELED);
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
        // a crop that wrote no picture is told, and nothing is sent
        pickFromGallery(profile, Activity.RESULT_OK);
        // Nothing is registered at the crop's output, so the returned picture cannot be read.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("无法读取裁剪后的图片，请重新选择", readAlert());
        // an upload the server refuses (the key no longer valid) is told, not shown as the new avatar
        pickFromGallery(profile, Activity.RESULT_OK);
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        gallery(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture(500, 500));
        String key = field("key");
        // Changing the key in the member record makes the server refuse the upload; the real key
        // is put back right after the alert.
        member.addProperty("key", "k-elsewhere");
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("请登录", readAlert());
        member.addProperty("key", key);
        tap(profile, R.id.menber_manager_RelativeLayout_signOut);
        // The negative button keeps the member signed in.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tap(profile, R.id.menber_manager_RelativeLayout_accountSafe);
        Intent safe = started(profile);
        assertEquals("1", safe.getStringExtra("member_mobile_bind"));
        assertEquals("13900000401", safe.getStringExtra("member_mobile"));
        assertFalse(profile.isFinishing());
        // None of the steps stored an avatar, and the app's token still matches the member's
        // unchanged key.
        assertNull(mall.find("avatars", "member_id", "401"));
        assertTrue(MenberUtils.init().CheckLogin());
        assertEquals(field("key"), MenberUtils.init().getAuthToken());
        assertNotNull(mall.find("members", "key", field("key")));
    }
}

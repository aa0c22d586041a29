/*
 * Tests EditUserActivity, the profile editor that a QQ registration opens, against accounts stored
 * by the harness server. Each field edit takes the same path: a click starts a form for a result,
 * form builds that form from the pending intent, the test fills and confirms it, and back hands
 * the form's result to the editor. The test then waits until the server's stored account shows the
 * change. The pending field links form to back, so the two must be called in that order for each
 * form. Further tests cover a long QQ nickname, the web links, sharing, account deletion, and an
 * avatar taken from the album, cropped, queued, uploaded and shown.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.imageloader.ImageLoaderActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.PutongServer;
import ui.baseform.ImportContextActivity;
import ui.baseform.ImportSexActivity;
import ui.baseform.ImportThelabelActivity;
import ui.baseform.WeburlActivity;

@RunWith(RobolectricTestRunner.class)
public class EditUserActivityTest {
    /**
     * Starting the server here sets app.homepage before any activity class loads.
     */
    private final PutongServer server = AppHarness.server();
    /**
     * The editor under test, set by registerAndOpenEditor or directly in a test.
     */
    private EditUserActivity edit;
    /**
     * SysID of the signed-in account, the key into the server's stored profiles.
     */
    private String sysId;
    /**
     * The start-for-result that form takes and back answers, with its request code.
     */
    private ShadowActivity.IntentForResult pending;

    /** A new QQ account: its registration opens the profile editor, which then shows the stored profile. */
    private void registerAndOpenEditor(String qqId) {
        // SignIn.qq returns the intent the registration started, and it names the editor by the
        // action putong_EditUserInfo.
        Intent editor = SignIn.qq(qqId, "编辑同学");
        assertEquals("putong_EditUserInfo", editor.getAction());
        sysId = BaseApplication.getInstance().GetBaseAppConfig().getSysID();
        edit = Robolectric.buildActivity(EditUserActivity.class, editor).setup().get();
        // The editor loads the profile from the server, so the test waits until the nickname
        // shows.
        AppHarness.await(() -> text(R.id.tvUserNames).equals("编辑同学"));
        assertEquals("会员号:" + sysId, text(R.id.tvUserID));
    }

    private String text(int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    private String stored(String field) {
        // Null means the server holds no such account, which the delete test waits for.
        return server.account(sysId).get(field);
    }

    /** The form the editor started for a result, built. */
    private <T extends Activity> T form(Class<T> cls) {
        // Taking the next start-for-result removes it from the queue, so clicks and form calls
        // pair up in order.
        pending = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(cls.getName(), pending.intent.getComponent().getClassName());
        // The form is built from the intent the editor sent, so any extras it carries reach the
        // form.
        return Robolectric.buildActivity(cls, pending.intent).setup().get();
    }

    /** Hands the form's result back to the editor. */
    private void back(Activity form) {
        assertTrue(form.isFinishing());
        // The form's result code and data are replayed into the editor's onActivityResult under
        // the saved request code.
        shadowOf(edit).callOnActivityResult(pending.requestCode, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void editsEachFieldThroughItsForm() {
        registerAndOpenEditor("qq-edit-" + System.nanoTime());

        edit.findViewById(R.id.tvUserName).performClick();
        ImportContextActivity name = form(ImportContextActivity.class);
        EditText input = name.findViewById(com.zaldevel.baseform.R.id.edtContext);
        // The box is emptied first, so the appended text is the whole name and passes through the
        // form's length limit.
        input.setText("");
        input.append("普通话学习班的同学们大家好欢迎来到这里学习"); // 22 characters, the form keeps 20
        // tvLen reads 0 once the 20-character budget is full.
        assertEquals("0", ((TextView) name.findViewById(com.zaldevel.baseform.R.id.tvLen)).getText().toString());
        name.findViewById(com.zaldevel.baseform.R.id.btnEnter).performClick();
        back(name);
        // The stored name is the typed text without its final character, the part past the limit.
        AppHarness.await(() -> "普通话学习班的同学们大家好欢迎来到这里学".equals(stored("UserName")));
        assertEquals("普通话学习班的同学们大家好欢迎来到这里学", text(R.id.tvUserName));

        edit.findViewById(R.id.tvSignature).performClick();
        ImportContextActivity signature = form(ImportContextActivity.class);
        ((EditText) signature.findViewById(com.zaldevel.baseform.R.id.edtContext)).append("每天进步一点点");
        signature.findViewById(com.zaldevel.baseform.R.id.btnEnter).performClick();
        back(signature);
        // This text is short enough to be stored whole.
        AppHarness.await(() -> "每天进步一点点".equals(stored("Signature")));
        assertEquals("每天进步一点点", text(R.id.tvSignature));

        edit.findViewById(R.id.tvSex).performClick();
        ImportSexActivity sex = form(ImportSexActivity.class);
        sex.findViewById(com.zaldevel.baseform.R.id.ckbWoman).performClick();
        sex.findViewById(com.zaldevel.baseform.R.id.tvSave).performClick();
        back(sex);
        // The server stores 女, while the editor shows it as 美女.
        AppHarness.await(() -> "女".equals(stored("Sex")));
        assertEquals("美女", text(R.id.tvSex));

        edit.findViewById(R.id.tvTheLabel).performClick();
        ImportThelabelActivity label = form(ImportThelabelActivity.class);
        // Idling runs posted work so the grid has its children before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = label.findViewById(com.zaldevel.baseform.R.id.gvList);
        // A GridView holds children only for the items it shows, so 初二 must be among them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            RadioButton rb = grid.getChildAt(i).findViewById(com.zaldevel.baseform.R.id.rbData);
            if (rb.getText().toString().equals("初二")) rb.performClick();
        }
        label.findViewById(com.zaldevel.baseform.R.id.tvSave).performClick();
        back(label);
        AppHarness.await(() -> "初二".equals(stored("TheLabel")));
        assertEquals("初二", text(R.id.tvTheLabel));

        edit.findViewById(R.id.tvBirthday).performClick();
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, pick.getDatePicker().getYear()); // no birthday yet: the picker starts at 1990-01-01
        // DatePicker months count from 0, so month 4 is May, which appears as 2010-05-06.
        pick.updateDate(2010, 4, 6);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the confirm button posted before tvBirthday is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2010-05-06", text(R.id.tvBirthday));
        AppHarness.await(() -> "2010-05-06".equals(stored("Birthday")));
        // The birthday reaches both the server's account and the app's saved config.
        AppHarness.await(() -> "2010-05-06".equals(BaseApplication.getInstance().GetBaseAppConfig().getBirthday()));
    }

    /** A QQ name longer than the name form's budget (20) opens in the form cut to fit. */
    @Test
    public void longNameOpensCutToFit() {
        // The QQ nickname itself is over the budget, and the registration opens the editor with
        // it.
        edit = Robolectric.buildActivity(EditUserActivity.class, SignIn.qq("qq-long-" + System.nanoTime(), "普通话学习班的同学们大家好欢迎来到这里学习")).setup().get();
        AppHarness.await(() -> text(R.id.tvUserNames).startsWith("普通话"));
        edit.findViewById(R.id.tvUserName).performClick();
        EditText input = form(ImportContextActivity.class).findViewById(com.zaldevel.baseform.R.id.edtContext);
        // The form opens with the name cut to the same 20 characters that typing allows.
        assertEquals("普通话学习班的同学们大家好欢迎来到这里学", input.getText().toString());
    }

    @Test
    public void linksShareAndDeleteAccount() {
        String qqId = "qq-del-" + System.nanoTime();
        registerAndOpenEditor(qqId);
        edit.findViewById(R.id.tvXieyi).performClick();
        Intent page = shadowOf(edit).getNextStartedActivity();
        assertEquals(WeburlActivity.class.getName(), page.getComponent().getClassName());
        // This link's openurl ends with pid 12, and the tvYansi link below ends with pid 1.
        assertTrue(page.getStringExtra("openurl").endsWith("ShowNews.html&pid=12"));
        edit.findViewById(R.id.tvYansi).performClick();
        assertTrue(shadowOf(edit).getNextStartedActivity().getStringExtra("openurl").endsWith("ShowNews.html&pid=1"));

        edit.findViewById(R.id.tvShare).performClick();
        // The second element of the last share ends with pid set to this account's SysID.
        assertTrue(OnekeyShare.lastShown()[1].endsWith("pid=" + sysId));

        edit.findViewById(R.id.BtnDelUser).performClick();
        // Deletion asks first in a SweetAlert dialog, and its confirm button sends the request.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Each step of the deletion is awaited in turn: the server drops the account, the app
        // signs out, and LoginActivity is started.
        AppHarness.await(() -> server.account(sysId) == null);
        AppHarness.await(() -> !BaseApplication.getInstance().ifLogin());
        // Started intents are drained until LoginActivity appears, since other starts may come
        // first.
        AppHarness.await(() -> {
            Intent next = shadowOf(edit).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        String deleted = sysId;
        // After deletion the same QQ id is unknown, so signing in creates an account with another
        // SysID.
        SignIn.qq(qqId, "编辑同学"); // the id is no longer known: it registers anew
        assertNotEquals(deleted, BaseApplication.getInstance().GetBaseAppConfig().getSysID());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // photos decode as on a device
    public void avatarFromAlbumIsCroppedUploadedAndShown() throws Exception {
        // As on a phone, the pictures folders lie in the external storage, which the FileProvider
        // serves, with its roots looked up anew for this test.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The roots are cleared after the storage folder is changed, so the provider's paths point
        // into this test's external storage.
        AppHarness.freshFileProviderRoots();
        registerAndOpenEditor("qq-head-" + System.nanoTime());
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.jpg");
        // This 800 by 600 picture in DCIM is the one the album should list.
        writeJpeg(photo, 800, 600);

        edit.findViewById(R.id.rivHeadIcon).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Camera comes first and album second, so item 1 opens the album.
        assertArrayEquals(new CharSequence[]{"拍照", "从相册中选择"}, shadowOf(choose).getItems());
        shadowOf(choose).clickOnItem(1);
        ImageLoaderActivity album = form(ImageLoaderActivity.class);
        // The album is started with request code 20001, and the crop below with 30001.
        assertEquals(20001, pending.requestCode);
        GridView grid = album.findViewById(com.zaldevel.utils.R.id.id_gridView);
        // The album fills in the background, and one item means only photo.jpg was found.
        AppHarness.await(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        back(album);

        pending = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", pending.intent.getAction());
        assertEquals(30001, pending.requestCode);
        Uri out = pending.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs here, so the test writes the square result itself at the EXTRA_OUTPUT
        // path.
        File cropped = new File(out.getPath());
        writeJpeg(cropped, 600, 600); // what the crop app saves: orange
        BootAppCacheDBUtil queue = BootAppCacheDBUtil.getInstance(BaseApplication.getInstance());
        // The count taken before the result lets the test see one upload row added, then removed
        // once uploaded.
        int queued = queue.getCount();
        // The result intent is empty, so the picture can only come from the output file the editor
        // chose.
        shadowOf(edit).callOnActivityResult(pending.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(queued + 1, queue.getCount());

        // The expected address is the server's oss path, folder Putong/ImageHead, with the SysID
        // as the file name.
        String head = server.homePage() + "oss/Putong/ImageHead/" + sysId + ".jpg";
        AppHarness.await(() -> head.equals(BaseApplication.getInstance().GetBaseAppConfig().getHeadImgUrl()));
        AppHarness.await(() -> queue.getCount() == queued); // uploaded, so its row is gone
        ImageView headIcon = edit.findViewById(R.id.rivHeadIcon);
        AppHarness.await(() -> headIcon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) headIcon.getDrawable()).getBitmap() != null);
        // The editor shows the 600-pixel square scaled to 300 wide.
        assertEquals(300, ((BitmapDrawable) headIcon.getDrawable()).getBitmap().getWidth());

        // the Me tab fetches the address the server handed back: the uploaded picture's pixels
        int orange = BitmapFactory.decodeFile(cropped.getPath()).getPixel(300, 300);
        // A new MainActivity reads the stored head URL, and its Me tab loads the full 600-pixel
        // image from the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbTabMyself).performClick();
        ImageView meHead = main.findViewById(R.id.TabMyself).findViewById(R.id.rivHeadIcon);
        AppHarness.await(() -> meHead.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) meHead.getDrawable()).getBitmap().getWidth() == 600);
        // The centre pixel matches the one decoded from the cropped file itself.
        assertEquals(orange, ((BitmapDrawable) meHead.getDrawable()).getBitmap().getPixel(300, 300));
    }

    private static void writeJpeg(File file, int w, int h) throws Exception {
        // The parent folder, DCIM or the crop output folder, may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Solid opaque orange, so every pixel has the same colour to compare.
        picture.eraseColor(0xFFFF8000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, and the try-with-resources block closes the stream.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}

/*
 * Robolectric test of BaseImageFragment's photo flow inside a BaseFragmentActivity. SelectPhoto
 * opens a choice dialog, its second item starts the image picker for a result, and CropPhoto
 * starts a crop intent. Results are fed back through the shadow activity, and a test fragment
 * records each callback.
 */
package com.zaldevel.baseclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zaldevel.commutils.SerializableList;
import com.zaldevel.imageloader.ImageLoaderActivity;
import com.zaldevel.putong.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fragment base classes: the photo choice of BaseImageFragment. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentsTest {
    { AppHarness.server(); }

    /**
     * Records each callback as value:arg, so one list shows both calls in order.
     */
    public static class PhotoFragment extends BaseImageFragment {
        final List<String> got = new ArrayList<>();
        @Override public void onPickPhotoSuccess(List<String> uriList, int requestCode, int arg) { got.add(uriList + ":" + arg); }
        @Override public void onCropPhotoSuccess(String uriImage, int requestCode, int arg) { got.add(uriImage + ":" + arg); }
    }

    @Test
    public void imageFragmentPicksThenCropsPhotos() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        PhotoFragment fragment = new PhotoFragment();
        // commitNow attaches the fragment at once, so it can start activities through its host
        // straight away.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "photo").commitNow();

        fragment.SelectPhoto(3, 7);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 leads to the picker; the checks confirm the picker class and that the first
        // argument, 3, arrives as MaxPhotoNum.
        shadowOf(choice).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageLoaderActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(3, pick.intent.getIntExtra("MaxPhotoNum", 0));
        SerializableList chosen = new SerializableList();
        chosen.setList(Arrays.asList("/sdcard/a.jpg"));
        // The picker's answer carries the chosen paths in a SerializableList under the urlList
        // extra.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("urlList", chosen));

        AppHarness.freshFileProviderRoots();
        fragment.CropPhoto(BaseApplication.SDcardCommDir + "/a.jpg", 1, 1, 600, 600, BaseApplication.SDcardCommDir + "/b.jpg");
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A crop result with no data intent is still expected to report the output path given to
        // CropPhoto.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Expected: the pick callback with the list and arg 7, then the crop callback with the
        // output path and the same 7, although CropPhoto was given 1 and 1.
        assertEquals(Arrays.asList("[/sdcard/a.jpg]:7", BaseApplication.SDcardCommDir + "/b.jpg:7"), fragment.got);
    }
}

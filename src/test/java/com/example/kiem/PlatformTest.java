/*
 * Checks the SDK's push service, Facebook sharing, the back-button exit dialog and the
 * data-binding mapper. Push is driven through a service built by Robolectric with hand-made
 * RemoteMessages. Sharing and exit run against a launched engine activity, reading results from
 * started intents, log tags, dialogs and the activity's finishing state.
 */
package com.example.kiem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.nirvana.MainActivity;
import com.nirvana.Start;
import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.push.VGPMessagingService;
import com.ralletix.sdk.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Push, Facebook share, exit and data binding.
 */
public class PlatformTest extends AppCase {

    @Test
    public void pushTokenAndNotifications() {
        VGPMessagingService service = Robolectric.setupService(VGPMessagingService.class);
        service.onNewToken("t1");
        assertEquals("t1", AppDataManager.getInstance().getString(Constants.FIREBASE_TOKEN));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Start.push("Tin mới", "Sự kiện hôm nay");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // A data message with Title and Message must post exactly one notification, on channel 1,
        // with an immutable content intent.
        assertEquals(1, shown.size());
        assertEquals("1", shown.get(0).getChannelId());
        assertEquals("Tin mới", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sự kiện hôm nay", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());

        // After clearing, a message with empty text and a message with no data must both post
        // nothing, so the count stays 0.
        manager.cancelAll();
        Start.push("Tin mới", "");
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(0, shadowOf(manager).size());

        Bundle notification = new Bundle();
        // With only gcm.n.e and gcm.n.body set, the shown title is expected to be Kiem.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Bảo trì");
        service.onMessageReceived(new RemoteMessage(notification));
        assertEquals("Kiem", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void shareResultReachesTheAgent() {
        ActivityController<MainActivity> controller = Start.launch();
        MainAgent agent = (MainAgent) com.nirvana.channelagent.Accessor.Singleton();
        // The share opens FacebookActivity for a result. shareResult then answers it, first as
        // posted and, for the second share, as cancelled.
        agent.shareLocalImageToFB();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(controller.get()).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        Start.shareResult(controller.get(), true);
        agent.shareLocalImageToFB();
        Start.shareResult(controller.get(), false);
        // The Facebook tag must hold exactly these two messages, in order, one per answered share.
        assertEquals(List.of("share success", "share cancelled"),
                ShadowLog.getLogsForTag("Facebook").stream().map(item -> item.msg).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void exitDialogFinishesOnlyOnConfirm() {
        ActivityController<MainActivity> controller = Start.launch();
        controller.get().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rời", shadowOf(dialog).getTitle());
        // The negative button dismisses the dialog and leaves the activity running; only the
        // positive button of a second dialog finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.settle();
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void dataBindingMapper() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // BR id 2 must map to isVisible. The dependencies must be the library's base mapper and
        // then the SDK's mapper, in that order.
        assertEquals("isVisible", mapper.convertBrIdToString(2));
        assertEquals(List.of(androidx.databinding.library.baseAdapters.DataBinderMapperImpl.class, com.ralletix.sdk.DataBinderMapperImpl.class),
                mapper.collectDependencies().stream().map(Object::getClass).collect(java.util.stream.Collectors.toList()));
    }
}

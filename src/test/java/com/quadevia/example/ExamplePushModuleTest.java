/*
 * Runs ExamplePushModule on a ReactApplicationContext backed by a mocked CatalystInstance, so
 * module code works without the JS engine. Tests act as the provider and Android would, storing
 * pushes and posting their notifications, resuming activities, delivering new intents and sending
 * local broadcasts. They then read outcomes from mocked Promise calls, captured emits on the
 * mocked emitter, PushStore and the shadow NotificationManager. Each test gets its context and
 * module from setUp.
 */
package com.quadevia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.quadevia.push.Push;
import com.quadevia.push.PushStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * The example provider module on a React context whose JS side is mocked: React's native
 * Arguments maps are replaced by Java ones, and events go to a mocked RCTDeviceEventEmitter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExamplePushModuleTest.ShadowArguments.class)
public class ExamplePushModuleTest {

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            // JavaOnlyMap can be read back in plain Java, which resolved and emitted rely on.
            return new JavaOnlyMap();
        }
    }

    private ReactApplicationContext reactContext;
    private RCTDeviceEventEmitter emitter;
    private ExamplePushModule module;

    @Before
    public void setUp() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ReactQueueConfiguration queues = mock(ReactQueueConfiguration.class);
        when(queues.getUIQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getNativeModulesQueueThread()).thenReturn(mock(MessageQueueThread.class));
        // Each queue thread is a mock, so any work posted to it does not run.
        when(queues.getJSQueueThread()).thenReturn(mock(MessageQueueThread.class));
        CatalystInstance instance = mock(CatalystInstance.class);
        when(instance.getReactQueueConfiguration()).thenReturn(queues);
        emitter = mock(RCTDeviceEventEmitter.class);
        // Events sent with Utils.sendEvent land on this mocked emitter, where emitted captures
        // them.
        when(instance.getJSModule(RCTDeviceEventEmitter.class)).thenReturn(emitter);
        reactContext.initializeWithInstance(instance);
        // Creating the module through ExamplePackage also checks that the package offers it first.
        module = (ExamplePushModule) new ExamplePackage().createNativeModules(reactContext).get(0);
    }

    /** Does the provider's part: stores the push and shows its notification */
    private void receive(String messageId, long sentTime) {
        // A ttl of 60 s and one data entry, title "Hi"; the push is stored before its notification
        // is shown, in the provider's order.
        PushStore.savePush(reactContext, new Push(messageId, sentTime, 60, Collections.singletonMap("title", "Hi")));
        Notification notification = new NotificationCompat.Builder(reactContext, "push")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // The notification id is the message id's hashCode, the id the checks later use to find
        // it.
        notificationManager().notify(messageId.hashCode(), notification);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Activity openedWith(Intent intent) {
        // get() creates the activity without running its lifecycle; only its intent matters here.
        return Robolectric.buildActivity(Activity.class, intent).get();
    }

    private static String rejection(Promise promise) {
        ArgumentCaptor<Throwable> error = ArgumentCaptor.forClass(Throwable.class);
        // Verifies a single one-argument reject call and returns the error's message.
        verify(promise).reject(error.capture());
        return error.getValue().getMessage();
    }

    private static ReadableMap resolved(Promise promise) {
        ArgumentCaptor<Object> value = ArgumentCaptor.forClass(Object.class);
        verify(promise).resolve(value.capture());
        return (ReadableMap) value.getValue();
    }

    private ReadableMap emitted(String event) {
        ArgumentCaptor<Object> params = ArgumentCaptor.forClass(Object.class);
        // verify defaults to exactly one call, so a second emit of the same event fails the test.
        verify(emitter).emit(eq(event), params.capture());
        return (ReadableMap) params.getValue();
    }

    @Test
    public void permissionResolvesOneWhenNotificationsAreEnabledElseZero() {
        Promise enabled = mock(Promise.class);
        module.hasPermission(enabled);
        // Resolves with the integer 1, not a boolean.
        verify(enabled).resolve(1);

        shadowOf(notificationManager()).setNotificationsEnabled(false);
        Promise disabled = mock(Promise.class);
        module.hasPermission(disabled);
        verify(disabled).resolve(0);
    }

    @Test
    public void oldNotificationsExpireAfterTtlFlooredAtDefaultTtl() throws Exception {
        long now = System.currentTimeMillis();
        // Sent two days ago with a 60 s ttl: the effective ttl is the larger of 60 s and one day,
        // and two days exceed it, so it is removed.
        receive("expired", now - 2 * 24 * 60 * 60 * 1000L);
        // its ttl of 60 s is past, but not the one-day floor
        receive("recent", now - 120 * 1000L);
        // a four-week ttl, in seconds
        PushStore.savePush(reactContext, new Push("long", now - 2 * 24 * 60 * 60 * 1000L, 28 * 24 * 60 * 60,
                Collections.singletonMap("title", "Hi")));

        Promise promise = mock(Promise.class);
        module.clearOldStoredNotifications(promise);

        // The resolved map's content is not checked.
        verify(promise).resolve(any(WritableMap.class));
        assertNull(PushStore.readPush(reactContext, "expired"));
        // Clearing an expired push also removes its notification, found by the same hashCode id.
        assertNull(shadowOf(notificationManager()).getNotification("expired".hashCode()));
        assertNotNull(PushStore.readPush(reactContext, "recent"));
        assertNotNull(shadowOf(notificationManager()).getNotification("recent".hashCode()));
        // 28 days is 2,419,200 s; sent two days ago, it is still within its ttl and stays stored;
        // it has no notification to check.
        assertNotNull(PushStore.readPush(reactContext, "long"));
    }

    @Test
    public void initialNotificationIsTheStoredPushOfTheLaunchIntentOnce() throws Exception {
        receive("m1", System.currentTimeMillis());
        Promise detached = mock(Promise.class);
        module.getInitialNotification(detached);
        // No activity has been resumed yet, so the call is rejected.
        assertEquals("no activity attached", rejection(detached));

        Activity byPush = openedWith(new Intent().putExtra("messageId", "m1"));
        // The resumed activity's intent carries the messageId extra m1.
        reactContext.onHostResume(byPush);
        Promise first = mock(Promise.class);
        module.getInitialNotification(first);
        ReadableMap push = resolved(first);
        assertEquals("m1", push.getString("messageId"));
        assertEquals("Hi", push.getMap("data").getString("title"));
        // Returning the initial push removes it from the store.
        assertNull(PushStore.readPush(reactContext, "m1"));

        Promise again = mock(Promise.class);
        module.getInitialNotification(again);
        // A second call with the same launch intent is rejected, so the initial push is handed
        // over once.
        assertEquals("no message id found", rejection(again));

        reactContext.onHostResume(openedWith(new Intent()));
        Promise notByPush = mock(Promise.class);
        module.getInitialNotification(notByPush);
        // An activity whose intent has no messageId is rejected with a different message.
        assertEquals("app not opened by push", rejection(notByPush));
    }

    @Test
    public void openingAStoredPushWhileRunningEmitsItAndKeepsItStored() throws Exception {
        receive("m2", System.currentTimeMillis());
        Activity activity = openedWith(new Intent());
        // No push is stored under "unknown", and emitted's single-call check shows it emitted
        // nothing.
        reactContext.onNewIntent(activity, new Intent().putExtra("messageId", "unknown"));
        reactContext.onNewIntent(activity, new Intent().putExtra("messageId", "m2"));

        assertEquals("m2", emitted("push_notification_opened").getString("messageId"));
        // Opening while running leaves the push stored, unlike getInitialNotification.
        assertNotNull(PushStore.readPush(reactContext, "m2"));
    }

    @Test
    public void messageBroadcastEmitsTheStoredPush() {
        receive("m3", System.currentTimeMillis());
        // sendBroadcastSync delivers at once on this thread, so the module's receivers, registered
        // by the time it was created, have emitted before the check.
        LocalBroadcastManager.getInstance(reactContext)
                .sendBroadcastSync(new Intent("push-message").putExtra("messageId", "m3"));

        assertEquals("m3", emitted("push_notification_received").getString("messageId"));
    }

    @Test
    public void tokenBroadcastEmitsTheToken() {
        LocalBroadcastManager.getInstance(reactContext)
                .sendBroadcastSync(new Intent("push-token").putExtra("token", "t1"));

        assertEquals("t1", emitted("push_token_refreshed").getString("token"));
    }

    @Test
    public void tokenCallsRejectWithTheExceptionAndItsMap() {
        Promise promise = mock(Promise.class);
        // This module's getToken does not use the options argument, so null is passed.
        module.getToken(null, promise);

        ArgumentCaptor<Throwable> error = ArgumentCaptor.forClass(Throwable.class);
        ArgumentCaptor<WritableMap> map = ArgumentCaptor.forClass(WritableMap.class);
        // The two-argument reject form must be used; the map holds the exception's message and
        // class name.
        verify(promise).reject(error.capture(), map.capture());
        assertEquals(error.getValue().getMessage(), map.getValue().getString("message"));
        assertEquals(Exception.class.getName(), map.getValue().getString("exception"));
    }
}

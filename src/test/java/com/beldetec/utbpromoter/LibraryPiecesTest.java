/*
 * Robolectric tests of three library pieces used on their own: ClickRouter's dispatch of clicks to
 * a ClickHost, the custom-tabs service binder with its local and proxy paths, and
 * ElevationOverlayProvider's theme reads. Each test builds its piece straight from the application
 * context, with no activity, and records what the piece calls or reads.
 */
package com.beldetec.utbpromoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.support.customtabs.ICustomTabsCallback;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import b.c.b.b.y.ElevationOverlayProvider;
import c.a.a.ICustomTabsService;
import lib.ui.widget.panel.host.ClickHost;
import unnamed.ClickRouter;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clickRouterRoutesEachKindOfClick() {
        // Each routed call appends a word; a listener called with a view other than the one it
        // expects adds "other", so the list also proves which view was passed.
        List<String> calls = new ArrayList<>();
        ClickHost host = new ClickHost();
        host.labelView = new View(context);
        host.iconView = new View(context);
        host.labelClickListener = v -> calls.add(v == host.labelView ? "label" : "other");
        host.iconClickListener = v -> calls.add(v == host.iconView ? "icon" : "other");
        host.controller = new ClickHost.Controller() {
            public void open() { calls.add("open"); }
            public void close() { calls.add("close"); }
        };
        View clicked = new View(context);

        // Code 0 toggles the animator; idling the main looper for a second lets the animation
        // finish, so the first click ends expanded at 1 and the second collapsed at 0.
        new ClickRouter(0, host).onClick(clicked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.toggleAnimator.expanded);
        assertEquals(1f, host.toggleAnimator.value, 0f);
        new ClickRouter(0, host).onClick(clicked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(host.toggleAnimator.expanded);
        assertEquals(0f, host.toggleAnimator.value, 0f);

        // Code 1 calls open while isOpen is false and close once it is true; codes 2 and 3 call
        // the label and icon listeners with their own views.
        new ClickRouter(1, host).onClick(clicked);
        host.isOpen = true;
        new ClickRouter(1, host).onClick(clicked);
        new ClickRouter(2, host).onClick(clicked);
        new ClickRouter(3, host).onClick(clicked);
        assertEquals(List.of("open", "close", "label", "icon"), calls);
        // Code 4 is expected to throw NullPointerException.
        assertThrows(NullPointerException.class, () -> new ClickRouter(4, host).onClick(clicked));
    }

    @Test
    public void customTabsBinderGivesTheLocalServiceOrAProxyThatTransacts() throws Exception {
        String descriptor = "android.support.customtabs.ICustomTabsService";
        assertNull(ICustomTabsService.Stub.asInterface((IBinder) null));
        ICustomTabsService.Stub local = new ICustomTabsService.Stub() {
            { attachInterface(this, descriptor); }
            public boolean newSession(ICustomTabsCallback callback) { return false; }
            public boolean warmup(long value) { return false; }
            public IBinder asBinder() { return this; }
        };
        assertSame(local, ICustomTabsService.Stub.asInterface(local));

        // The other side: a Binder that plays the service
        List<Object> received = new ArrayList<>();
        // Checks the interface token first, then records the code and its argument: a long for
        // code 2, a binder otherwise. The reply writes no exception, then 1 for code 2 and 0
        // otherwise, which the proxy reads as true or false.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(descriptor);
                received.add(code);
                received.add(code == 2 ? (Object) data.readLong() : data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(code == 2 ? 1 : 0);
                return true;
            }
        };
        Binder callbackBinder = new Binder();
        // A binder with no local interface is wrapped in the Proxy, so each call goes through
        // transact.
        ICustomTabsService proxy = ICustomTabsService.Stub.asInterface(service);
        assertTrue(proxy instanceof ICustomTabsService.Stub.Proxy);
        assertTrue(proxy.warmup(42L));
        assertFalse(proxy.newSession(new ICustomTabsCallback.Default() {
            @Override
            public IBinder asBinder() { return callbackBinder; }
        }));
        // warmup(42) is sent as code 2, and newSession as code 3 carrying the callback's binder.
        assertEquals(List.of(2, 42L, 3, callbackBinder), received);
    }

    @Test
    public void elevationOverlayAttributesComeFromTheTheme() {
        // AppTheme turns the overlay off, with a black overlay colour and a white surface; density
        // comes from the display metrics.
        ElevationOverlayProvider light = new ElevationOverlayProvider(new ContextThemeWrapper(context, R.style.AppTheme));
        assertFalse(light.elevationOverlayEnabled);
        assertEquals(0xFF000000, light.elevationOverlayColor);
        assertEquals(0xFFFFFFFF, light.colorSurface);
        assertEquals(context.getResources().getDisplayMetrics().density, light.displayDensity, 0f);

        // The dark MaterialComponents theme turns it on, with a white overlay and a 0xFF121212
        // surface.
        ElevationOverlayProvider dark = new ElevationOverlayProvider(new ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents));
        assertTrue(dark.elevationOverlayEnabled);
        assertEquals(0xFFFFFFFF, dark.elevationOverlayColor);
        assertEquals(0xFF121212, dark.colorSurface);
    }
}

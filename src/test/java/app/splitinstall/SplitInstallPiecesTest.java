package app.splitinstall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplitInstallPiecesTest {

    @Test
    public void boundedSourceServesItsWindowClampedToTheSource() throws Exception {
        // Each byte equals its index, so a copy's contents show which offsets of the source it
        // came from.
        final byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteSource source = new ByteSource() {
            public long length() { return data.length; }
            public InputStream openStream(long start, long size) { return new ByteArrayInputStream(data, (int) start, (int) size); }
            public void close() { }
        };
        // The window starts at offset 10 and is 20 long, so it covers source bytes 10 to 29.
        BoundedByteSource window = new BoundedByteSource(source, 10, 20);
        byte[] read = new byte[20];
        assertEquals(20, window.openStream(0, window.length()).read(read));
        assertArrayEquals(Arrays.copyOfRange(data, 10, 30), read);
        // Asking for 100 bytes from offset 5 yields only the 15 left in the window (source bytes
        // 15 to 29), never bytes past its end.
        assertEquals(15, window.openStream(5, 100).read(read));
        assertArrayEquals(Arrays.copyOfRange(data, 15, 30), Arrays.copyOf(read, 15));
        // A 20-byte window at 90 over a 100-byte source is clamped to the 10 bytes that exist.
        assertEquals(10, new BoundedByteSource(source, 90, 20).length());
    }

    @Test
    public void componentEnablerEnablesADisabledComponentAndLeavesAnEnabledOne() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName service = new ComponentName(RuntimeEnvironment.getApplication(), "com.lorvivan.exportitcli.activity.DownLoaderService");
        // A component in the default state is left as it is, not set to enabled explicitly.
        ComponentEnabler.ensureComponentEnabled(pm, service, PackageManager.GET_SERVICES);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(service));
        pm.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Once disabled, the component is set explicitly to enabled.
        ComponentEnabler.ensureComponentEnabled(pm, service, PackageManager.GET_SERVICES);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(service));
    }

    @Test
    public void localeFormatterGivesLanguageOrLanguageAndCountry() {
        assertEquals("fr", LocaleFormatter.formatLocale(new Locale("fr")));
        assertEquals("pt_BR", LocaleFormatter.formatLocale(new Locale("pt", "BR")));
    }

    /**
     * Builds the parcel a binder call carries: the interface token, the optional int, then the
     * flag 1 that precedes a non-null Bundle.
     */
    private static Parcel call(String descriptor, Integer value, Bundle bundle) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        if (value != null) data.writeInt(value);
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        // Rewinds so that the stub reads the call from its start.
        data.setDataPosition(0);
        return data;
    }

    @Test
    public void callbackStubTurnsTransactionsIntoTaskResults() throws Exception {
        ServiceHolder holder = new ServiceHolder(RuntimeEnvironment.getApplication(), SplitInstallServiceClient.logger, null);
        SplitInstallServiceClient client = new SplitInstallServiceClient(holder);
        TaskCompletionSource<Integer> started = new TaskCompletionSource<>();
        // The task is registered with the holder, so the test can check that completing it removes
        // it.
        holder.tasks.add(started);
        ModeTaskCallback callback = new ModeTaskCallback(client, started, 2);
        // Transaction 2 with the int 7 must complete the task with 7.
        assertTrue(callback.transact(2, call(callback.getInterfaceDescriptor(), 7, new Bundle()), null, 0));
        assertEquals(7, (int) started.task.getResult());
        assertFalse(holder.tasks.contains(started));

        TaskCompletionSource<Void> failed = new TaskCompletionSource<>();
        Bundle error = new Bundle();
        error.putInt("error_code", -6);
        // Transaction 6 with an error bundle must fail the task with a SplitInstallException
        // carrying that code.
        new TaskCallback(client, failed).transact(6, call(callback.getInterfaceDescriptor(), null, error), null, 0);
        assertEquals(-6, ((SplitInstallException) failed.task.exception).errorCode);
    }
}
